/*
 * Clears by reflection the static instance fields of the library's singleton classes, either all
 * those listed or the classes passed in, so each test starts from uninitialised managers.
 */
package com.alvovan.lib;

import com.alvovan.lib.managers.AnalyticsManager;
import com.alvovan.lib.managers.ContentManager;
import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.managers.InAppPurchaseManager;
import com.alvovan.lib.managers.LoginManager;
import com.alvovan.lib.managers.RequestsManager;
import com.alvovan.lib.managers.SharedPrefManager;
import com.alvovan.lib.managers.UiManager;
import com.alvovan.lib.repository.Repository;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Singletons keep their instance across tests in one JVM while Robolectric makes a new Application
 * for each test. reset() drops each instance, so the next init or getInstance builds it anew.
 */
public final class TestSingletons {

    /**
     * Classes the no-argument reset() clears; a singleton not listed here keeps its instance
     * between tests.
     */
    private static final Class<?>[] SINGLETONS = {
            ContentManager.class, SharedPrefManager.class, Repository.class, AnalyticsManager.class,
            LoginManager.class, RequestsManager.class, ImageManager.class, UiManager.class, DeepLinksManager.class,
            InAppPurchaseManager.class,
    };

    private TestSingletons() {
    }

    public static void reset() {
        reset(SINGLETONS);
    }

    public static void reset(Class<?>... singletons) {
        try {
            for (Class<?> singleton : singletons) {
                for (Field field : singleton.getDeclaredFields()) {
                    // A field counts as the instance only when static and of the class's own type,
                    // e.g. a static Repository inside Repository; constants and other statics
                    // stay.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // A field that can't be written, such as a static final one, fails the test.
            throw new AssertionError(e);
        }
    }
}
