// Stand-in for the Flurry analytics SDK (the served Flurry has no onEvent nor onPageView).
// It keeps only the calls the app makes and writes each event to the Android log, tag FlurryAgent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, eventId + " " + parameters);
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, eventId);
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }
}
