package com.alvovan.lib.utils.youtube;

import android.content.Context;

import com.alvovan.lib.server.ConnectionManager;
import com.alvovan.lib.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Resolves a YouTube id to a playable stream. The video info names a stream URL for each quality
 * it has: {"streams": {"medium": "...", "hd720": "..."}}.
 */
public class YoutubeUtils {

    private static final String VIDEO_INFO_URL = "https://www.youtube.com/get_video_info?video_id=";

    public enum Quality {
        SMALL("small"), MEDIUM("medium"), HD720("hd720");

        private final String mName;

        Quality(String name) {
            mName = name;
        }
    }

    private static class VideoInfo {
        Map<String, String> streams;
    }

    /**
     * HD on large screens, else medium.
     */
    public static Quality getYoutubeQuality(Context context) {
        return Utils.isLargeScreen(context) || Utils.isExtraLargeScreen(context) ? Quality.HD720 : Quality.MEDIUM;
    }

    /**
     * The stream URL of the video in the given quality. With fallback, a missing quality gives the
     * nearest other one, a lower one first.
     *
     * @throws IOException when the info can't be read or has no stream to play
     */
    public static String calculateYouTubeUrl(Quality quality, boolean fallback, String videoId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                ConnectionManager.routeURL(VIDEO_INFO_URL + URLEncoder.encode(videoId, "UTF-8"))).openConnection();
        VideoInfo info;
        try {
            Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            info = new Gson().fromJson(reader, VideoInfo.class);
            reader.close();
        } catch (JsonSyntaxException e) {
            throw new IOException("unreadable video info for " + videoId, e);
        } finally {
            connection.disconnect();
        }
        if (info != null && info.streams != null) {
            Quality[] qualities = Quality.values();
            for (int step = 0; step < (fallback ? qualities.length : 1); step++) {
                for (int index : new int[]{quality.ordinal() - step, quality.ordinal() + step}) {
                    if (index >= 0 && index < qualities.length && info.streams.get(qualities[index].mName) != null) {
                        return info.streams.get(qualities[index].mName);
                    }
                }
            }
        }
        throw new IOException("no " + quality.mName + " stream for " + videoId);
    }
}
