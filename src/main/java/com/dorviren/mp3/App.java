package com.dorviren.mp3;

import android.app.Application;

import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.repository.Repository;

/**
 * Sets up the library's singletons: the content state first, since the others take their Context
 * from it.
 */
public class App extends Application {

    private static final String GOOGLE_ANALYTICS_KEY = "UA-00000000-1";
    private static final String FLURRY_PREFIX = "mp3_";

    @Override
    public void onCreate() {
        super.onCreate();
        ContentManager.init(this);
        AnalyticsManager.init(this, GOOGLE_ANALYTICS_KEY, FLURRY_PREFIX);
        Repository.init(this);
    }
}
