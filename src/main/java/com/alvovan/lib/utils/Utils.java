/*
 * Static helpers: best scores kept per game path in a private shared-preferences file, a sound
 * file's length read through a throwaway MediaPlayer, screen-size checks, dp/sp/pixel conversions
 * and a one-button alert.
 */
package com.alvovan.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.Log;

public class Utils {

    /**
     * Name of the preferences file; both best-result methods must use it, with each game path as a
     * key.
     */
    private static final String BEST_RESULTS = "best_results";

    /**
     * The best result stored for the game at this path, 0 when none.
     */
    public static int bestResultForGame(Context context, String gamePath) {
        return context.getSharedPreferences(BEST_RESULTS, Context.MODE_PRIVATE).getInt(gamePath, 0);
    }

    /**
     * Stores the result as given, replacing any earlier one without comparing; apply() writes to
     * disk in the background.
     */
    public static void setBestResultForGame(Context context, String gamePath, int result) {
        context.getSharedPreferences(BEST_RESULTS, Context.MODE_PRIVATE).edit().putInt(gamePath, result).apply();
    }

    /**
     * The length of the sound file in milliseconds, 0 when there is none or it can't be read.
     */
    public static int getSoundDuration(Context context, String path) {
        if (path == null) {
            return 0;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() loads synchronously, so the duration is known when it returns; a bad path
            // throws here or in setDataSource and gives 0, and finally releases the player on
            // every path.
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            Log.w("Utils", "no duration for " + path + ": " + e);
            return 0;
        } finally {
            player.release();
        }
    }

    private static int screenSize(Context context) {
        // The mask keeps only the size bits; the size constants rise from small through normal,
        // large and xlarge, which the greater-than check below relies on.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isExtraLargeScreen(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isScreenLargerThanNormal(Context context) {
        return screenSize(context) > Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static float pixelsToSp(Context context, float px) {
        // E.g. 30 px at a scaledDensity of 1.5 gives 20 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // E.g. 10 dp at density 2 gives 20 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void showInfoAlert(String message, Context context) {
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
