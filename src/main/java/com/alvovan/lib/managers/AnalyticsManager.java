/*
 * Sends analytics to Google Analytics through one Tracker and, for most events, also to Flurry
 * under a configured name prefix. init builds the single instance once, and getInstance only
 * returns it, so init must run first or callers get null. Screen events go only to Google
 * Analytics; button and app events go to both.
 */
package com.alvovan.lib.managers;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.alvovan.lib.enums.AnalyticsEvent;

import java.util.Collections;

public class AnalyticsManager {

    private static AnalyticsManager msInstance;
    /**
     * Static so init can set it before the constructor runs; initAnalyticsTracker reads it to
     * create the tracker, so the assignment order in init matters.
     */
    private static String mGoogleAnalyticsKey;
    private static String mFlurryPrefix;

    private Tracker mTracker;
    private Context mContext;

    private static final String UI_ACTION = "ui_action";
    private static final String BUTTON_PRESSED = "button_pressed";
    private static final String APP_EVENT = "app_event";

    /**
     * constructor - prevent direct instantiation
     *
     * @param context
     */
    private AnalyticsManager(Context context) {
        mContext = context;
        initAnalyticsTracker();
    }

    /**
     * initialize the instance
     *
     * @param context
     * @param googleAnalyticsKey
     * @param flurryPrefix
     * @return
     */
    public static AnalyticsManager init(Context context, String googleAnalyticsKey, String flurryPrefix) {
        // Only the first call takes effect; later calls keep the first context, key and prefix and
        // return the existing instance.
        if (msInstance == null) {
            mGoogleAnalyticsKey = googleAnalyticsKey;
            mFlurryPrefix = flurryPrefix;
            msInstance = new AnalyticsManager(context);
        }
        return msInstance;
    }

    /**
     * get instance
     *
     * @return
     */
    public static AnalyticsManager getInstance() {
        return msInstance;
    }

    /**
     * initiate GA Tracker
     */
    private void initAnalyticsTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        mTracker = analytics.newTracker(mGoogleAnalyticsKey);
        // Turns on advertising ID collection for every hit this tracker sends.
        mTracker.enableAdvertisingIdCollection(true);
    }

    /**
     * sending event
     *
     * @param analyticsEvent
     */
    public void sendScreenEvent(AnalyticsEvent analyticsEvent) {
        // The screen name stays set on the tracker, so later hits from it also carry this screen
        // name until another screen event changes it.
        mTracker.setScreenName(analyticsEvent.getName());
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * send button pressed event
     *
     * @param analyticsEvent
     */
    public void sendButtonPressedEvent(AnalyticsEvent analyticsEvent) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(UI_ACTION)
                .setAction(BUTTON_PRESSED)
                .setLabel(analyticsEvent.getName())
                .build());
        // Flurry gets the prefix joined to the name; for example, prefix lib_ with
        // SHARE_GAME_BY_SMS_PRESSED logs lib_share_game_by_sms_pressed.
        FlurryAgent.logEvent(mFlurryPrefix + analyticsEvent.getName());
    }

    /**
     * send event
     *
     * @param analyticsEvent
     */
    public void sendEvent(AnalyticsEvent analyticsEvent) {
        // Unlike button events, no action is set; only the app_event category and the event name
        // as label are sent.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(APP_EVENT)
                .setLabel(analyticsEvent.getName())
                .build());
        FlurryAgent.logEvent(mFlurryPrefix + analyticsEvent.getName());
    }

    public void sendEventWithValue(AnalyticsEvent analyticsEvent, int value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(APP_EVENT)
                .setLabel(analyticsEvent.getName())
                .setValue(value)
                .build());
        // The value goes to Google Analytics as the event value and to Flurry as a one-entry
        // parameter map, so 3 is sent as "value" -> "3".
        FlurryAgent.logEvent(mFlurryPrefix + analyticsEvent.getName(), Collections.singletonMap("value", String.valueOf(value)));
    }
}
