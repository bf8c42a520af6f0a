package com.alvovan.lib.repository;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvovan.lib.enums.sharedPrefKey;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.repository.model.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xmlwise.Plist;

/**
 * The installed games: each is a folder under the app's files/games holding a game.plist. The
 * games bundled in assets/games are copied there once. getInstance returns null until init has
 * run.
 */
public class Repository {

    private static final String LOG_TAG = "Repository";
    private static final String GAMES_FOLDER = "games";
    private static final String GAME_FILE = "game.plist";

    private static Repository msInstance;
    private final List<Game> mItems = new ArrayList<>();

    private Repository(Context context) {
        File gamesFolder = new File(context.getFilesDir(), GAMES_FOLDER);
        String cacheExists = sharedPrefKey.CACHE_EXISTS.getValue();
        if (!SharedPrefManager.getInstance().getBoolean(cacheExists)) {
            try {
                copyAssets(context.getAssets(), GAMES_FOLDER, gamesFolder);
                SharedPrefManager.getInstance().putBoolean(cacheExists, true);
            } catch (IOException e) {
                Log.e(LOG_TAG, "could not copy the bundled games", e);
            }
        }
        File[] folders = gamesFolder.listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                File plist = new File(folder, GAME_FILE);
                try {
                    if (plist.isFile()) {
                        mItems.add(new Game(folder.getAbsolutePath(), Plist.load(plist)));
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "skipping the broken game " + folder, e);
                }
            }
        }
    }

    public static Repository init(Context context) {
        if (msInstance == null) {
            msInstance = new Repository(context);
        }
        return msInstance;
    }

    public static Repository getInstance() {
        return msInstance;
    }

    private static void copyAssets(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        if (children != null && children.length > 0) {
            for (String child : children) {
                copyAssets(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        // Android lists a folder's children; Robolectric lists every file below it, as a relative
        // path. Making the file's folder here serves both.
        target.getParentFile().mkdirs();
        InputStream in = assets.open(assetPath);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public List<Game> getItems() {
        return mItems;
    }

    /**
     * The game in this folder, or null.
     */
    public Game getItem(String path) {
        for (Game game : mItems) {
            if (game.getPath().equals(path)) {
                return game;
            }
        }
        return null;
    }

    /**
     * The game after the one at this path; after the last comes the first.
     */
    public Game getNextItem(String path) {
        Game game = getItem(path);
        return mItems.get((mItems.indexOf(game) + 1) % mItems.size());
    }

    /**
     * Saves the game's meta info into its game.plist; the saved game replaces the one at its path.
     */
    public void updateGame(Game game) {
        try {
            Plist.store(game.toPlist(), new File(game.getPath(), GAME_FILE));
        } catch (IOException e) {
            Log.e(LOG_TAG, "could not save " + game.getPath(), e);
        }
        Game old = getItem(game.getPath());
        if (old != null) {
            mItems.set(mItems.indexOf(old), game);
        }
    }

    /**
     * The store ids of the installed games that have one, comma separated, with no quote in them
     * (the web page receives them inside a quoted script string).
     */
    public String getInstalledGamesStoreIds() {
        StringBuilder ids = new StringBuilder();
        for (Game game : mItems) {
            String storePk = game.metaInfo.storePk;
            if (storePk != null && !storePk.isEmpty()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(storePk.replace("'", ""));
            }
        }
        return ids.toString();
    }
}
