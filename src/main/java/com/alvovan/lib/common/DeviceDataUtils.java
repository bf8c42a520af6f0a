package com.alvovan.lib.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the app tells servers about the device.
 */
public class DeviceDataUtils {

    /**
     * The app's package and version, then the Android release and the device model, e.g.
     * "com.dorviren.mp3/1.0 (Android 15; Pixel)".
     */
    public static String getUserAgent(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
