package com.dorviren.mp3;

import com.alvovan.lib.TestSingletons;

/**
 * Robolectric's application for the tests (found by its name, Test + App): each test's new
 * Application starts with fresh singletons.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        TestSingletons.reset();
        super.onCreate();
    }
}
