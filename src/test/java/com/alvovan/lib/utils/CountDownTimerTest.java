/*
 * Drives a 1000 ms CountDownTimer with 100 ms ticks on Robolectric's main looper, recording each
 * tick's remaining time and counting finishes. The test pauses it after 400 ms and checks that no
 * ticks come while it is paused. It then checks that a restart continues from the 600 ms left,
 * that a second start adds no second chain of ticks, and that onFinish runs once.
 */
package com.alvovan.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownTimerTest {

    private final List<Long> ticks = new ArrayList<>();
    private int finishes = 0;

    private final CountDownTimer timer = new CountDownTimer(1000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            ticks.add(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    };

    /**
     * Advances the paused main looper's clock by the given span, running the messages that fall
     * due within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void startAfterPauseContinuesWithTheTimeLeftAndFinishesOnce() {
        timer.start();
        idle(400);
        timer.pause();
        assertTrue(timer.isPaused());
        // A tick at start and one every 100 ms up to 400 ms give five entries, from 1000 down to
        // 600.
        assertEquals(Arrays.asList(1000L, 900L, 800L, 700L, 600L), ticks);

        idle(5000);
        // Five more seconds while paused add no tick.
        assertEquals(5, ticks.size());
        ticks.clear();

        // A second start on a running timer must not add a second chain of ticks.
        timer.start();
        timer.start();
        assertFalse(timer.isPaused());
        // 599 ms after the restart, the 600 ms left has not run out, so there is no finish yet;
        // the next 1 ms reaches the end.
        idle(599);
        assertEquals(0, finishes);
        idle(1);
        idle(5000);

        assertEquals(Arrays.asList(600L, 500L, 400L, 300L, 200L, 100L), ticks);
        assertEquals(1, finishes);
    }
}
