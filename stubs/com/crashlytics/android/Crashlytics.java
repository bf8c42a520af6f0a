// Stand-in for the Crashlytics crash reporter (not served): log lines go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
