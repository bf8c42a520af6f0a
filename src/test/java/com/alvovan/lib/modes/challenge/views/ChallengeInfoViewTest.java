/*
 * Drives ChallengeInfoView through setup, showing, timer progress and lost lives, reading its
 * children by position: time text at 0, progress bar at 1, lives text at 2. The limits given to
 * setupView decide which children show: a zero time limit hides the time text and the bar, and
 * zero lives hides the lives text.
 */
package com.alvovan.lib.modes.challenge.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChallengeInfoViewTest {

    @Test
    public void showsOnlyTheLimitsThatAreOnAndTheirValues() {
        ChallengeInfoView view = new ChallengeInfoView(RuntimeEnvironment.getApplication(), null);
        TextView time = (TextView) view.getChildAt(0);
        ProgressBar bar = (ProgressBar) view.getChildAt(1);
        TextView lives = (TextView) view.getChildAt(2);
        // The view starts hidden and only show() makes it visible.
        assertEquals(View.GONE, view.getVisibility());

        view.setupView(30, 3);
        view.show();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("30", time.getText().toString());
        assertEquals("3", lives.getText().toString());

        // 12500 of 30000 ms used leaves 17.5 seconds, shown as "18"; the bar takes the used
        // milliseconds as its progress.
        view.setTimerProgress(12500, 30000);
        assertEquals("18", time.getText().toString());
        assertEquals(12500, bar.getProgress());
        // The argument is the number of lives left, shown as it is.
        view.handleHeartBreak(2);
        assertEquals("2", lives.getText().toString());

        view.setupView(0, 2);
        assertEquals(View.GONE, time.getVisibility());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, lives.getVisibility());

        view.setupView(20, 0);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.GONE, lives.getVisibility());
    }
}
