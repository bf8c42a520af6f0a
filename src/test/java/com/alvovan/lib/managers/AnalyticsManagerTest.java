/*
 * Tests AnalyticsManager's init and event routing: a repeated init keeps the first instance and
 * settings, screen events go only to the Google Analytics tracker, and other events reach Flurry
 * as the prefix plus the event's name, read back from the log under the FlurryAgent tag.
 */
package com.alvovan.lib.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.Log;

import com.alvovan.lib.ServerTestCase;
import com.alvovan.lib.TestSingletons;
import com.alvovan.lib.enums.AnalyticsEvent;
import com.google.android.gms.analytics.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    private AnalyticsManager manager;

    @Before
    public void setUp() {
        // Clearing all singletons first makes this init build a new manager with key UA-1-1 and
        // prefix x_; clearing the log leaves only this test's entries.
        TestSingletons.reset();
        manager = AnalyticsManager.init(RuntimeEnvironment.getApplication(), "UA-1-1", "x_");
        ShadowLog.clear();
    }

    private static List<String> flurryEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Reads the private mTracker field by reflection to check what the tracker was set to.
     */
    private Tracker tracker() throws Exception {
        Field field = AnalyticsManager.class.getDeclaredField("mTracker");
        field.setAccessible(true);
        return (Tracker) field.get(manager);
    }

    @Test
    public void initKeepsTheFirstKeyAndPrefix() throws Exception {
        assertSame(manager, AnalyticsManager.init(RuntimeEnvironment.getApplication(), "UA-2-2", "y_"));
        assertSame(manager, AnalyticsManager.getInstance());

        manager.sendEvent(AnalyticsEvent.OPEN_ARTIST);

        // &tid holds the tracker's tracking id, so the second key was ignored.
        assertEquals("UA-1-1", tracker().get("&tid"));
        assertEquals(List.of("x_open_artist"), flurryEvents());
    }

    @Test
    public void screenEventSetsTheTrackerScreenAndSkipsFlurry() throws Exception {
        manager.sendScreenEvent(AnalyticsEvent.PLAY_ACTIVITY);

        // &cd is the tracker's screen name field.
        assertEquals("play_activity", tracker().get("&cd"));
        assertEquals(List.of(), flurryEvents());
    }

    @Test
    public void buttonAndAppEventsReachFlurryAsPrefixPlusName() {
        // Verbose logging for the GAv4 tag lets the hit logs be captured below.
        ShadowLog.setLoggable("GAv4", Log.VERBOSE);
        manager.sendButtonPressedEvent(AnalyticsEvent.ARTIST_DONE_PRESSED);
        manager.sendEvent(AnalyticsEvent.SA_PLAY_STARTED);
        manager.sendEventWithValue(AnalyticsEvent.RATE_APP_PRESSED, 3);

        // SA_PLAY_STARTED's name is StartScreen_PlayStarted, not its constant in lower case, and a
        // valued event adds {value=3} after the name.
        assertEquals(List.of("x_artist_done_pressed", "x_StartScreen_PlayStarted", "x_rate_app_pressed {value=3}"),
                flurryEvents());
        // Google Analytics logs the hit it is asked to deliver: the event carries its value.
        ServerTestCase.await(() -> ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(item -> item.msg.startsWith("Hit delivery requested") && item.msg.contains("el=rate_app_pressed, ev=3,")));
    }
}
