/*
 * Lays out a PlayHorizontalScrollView 600 px wide around 1000 px of content, leaving 400 px of
 * scroll, and checks its open and closed positions. It starts closed at scroll 400. openNavigation
 * animates it to 0 and animateToSide brings it back to 400, each given a second of looper time to
 * finish.
 */
package com.alvovan.lib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayHorizontalScrollViewTest {

    @Test
    public void opensToTheStripAndClosesToTheRightEnd() {
        PlayHorizontalScrollView view = new PlayHorizontalScrollView(RuntimeEnvironment.getApplication(), null);
        // The content is 400 px wider than the view: that is the navigation strip.
        View content = new View(RuntimeEnvironment.getApplication());
        content.setMinimumWidth(1000);
        view.addView(content);
        // EXACTLY specs fix the view at 600 by 400, so the scroll range is 1000 − 600 = 400.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 400);

        assertTrue(view.isScrollable());
        assertTrue(view.isClosed());
        // Right after layout the view rests closed at the right end, with no looper time needed.
        assertEquals(400, view.getScrollX());

        view.openNavigation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.isClosed());
        assertEquals(0, view.getScrollX());

        view.animateToSide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isClosed());
        assertEquals(400, view.getScrollX());
    }
}
