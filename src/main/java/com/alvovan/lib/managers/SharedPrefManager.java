package com.alvovan.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, keyed by sharedPrefKey values. Its Context comes from ContentManager,
 * so ContentManager.init must run first.
 */
public class SharedPrefManager {

    private static SharedPrefManager msInstance;
    private final SharedPreferences mPreferences;

    private SharedPrefManager(Context context) {
        mPreferences = context.getSharedPreferences("alvovan", Context.MODE_PRIVATE);
    }

    public static SharedPrefManager getInstance() {
        if (msInstance == null) {
            msInstance = new SharedPrefManager(ContentManager.getInstance().getContext());
        }
        return msInstance;
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The stored text, or null when there is none.
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /**
     * Stores the text; null removes it.
     */
    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
