package com.alvovan.lib.managers;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.alvovan.lib.server.ConnectionManager;
import com.android.volley.toolbox.ImageLoader;

/**
 * Loads images from the network into views. Each image is downloaded once and kept in memory, up
 * to an eighth of the heap. It loads through RequestsManager's queue.
 */
public class ImageManager {

    private static ImageManager msInstance;
    private final ImageLoader mImageLoader;

    private ImageManager() {
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        mImageLoader = new ImageLoader(RequestsManager.getInstance().getRequestQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                return cache.get(key);
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
                cache.put(key, bitmap);
            }
        });
    }

    public static ImageManager getInstance() {
        if (msInstance == null) {
            msInstance = new ImageManager();
        }
        return msInstance;
    }

    /**
     * Shows the image at url in the target, from memory when it was loaded before. Must be called on
     * the main thread. Without a url (e.g. a user with no picture) the target is left as it is.
     */
    public void loadImageWithMemoryCache(String url, ImageView target) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mImageLoader.get(ConnectionManager.routeURL(url), ImageLoader.getImageListener(target, 0, 0));
    }
}
