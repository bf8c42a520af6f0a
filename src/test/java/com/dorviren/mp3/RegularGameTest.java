/*
 * Plays the first game through its four pages by touch, checking after each page that the player
 * has moved to the next photo index, then checks the result popup and the stored best result. Page
 * 0 takes two right taps around a miss, page 1 takes four drags, page 2 takes two taps and the
 * next-slide button, and page 3 takes one answer once the player waits for it.
 */
package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegularGameTest extends AppTestCase {

    @Test
    public void theSampleGamePlaysToItsEnd() {
        playGame(0);
        assertEquals(0, player().getCurrentPhotoIndex());

        tap(200, 250); // the red square: right
        idle(1500);
        tap(20, 20); // a mistake
        idle(500);
        tap(600, 300); // the blue triangle: right
        idle(2000);
        assertEquals(1, player().getCurrentPhotoIndex());

        // Each piece starts in a row along the bottom; it goes onto its place.
        float[][] places = {{160, 280}, {400, 280}, {640, 280}, {400, 480}};
        for (int i = 0; i < places.length; i++) {
            // The pieces sit at x = 800·(i+1)/5 along y 510, which is 160, 320, 480 and 640 for i
            // = 0 to 3, and each is dragged to the matching entry of places.
            drag(800 * (i + 1) / 5f, 510, places[i][0], places[i][1]);
        }
        idle(2000);
        assertEquals(2, player().getCurrentPhotoIndex());

        tap(250, 300);
        idle(300);
        tap(550, 330);
        idle(300);
        View next = view(R.id.next_slide_button);
        // The next-slide button has to be visible after the two taps, and the page then moves on
        // through its click.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        idle(2000);
        assertEquals(3, player().getCurrentPhotoIndex());

        playUntil(() -> player().isWaitingForAnswer());
        tap(400, 300);
        idle(2000);

        View popup = view(R.id.popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("92%", ((TextView) popup.findViewById(R.id.resultTextView)).getText().toString());
        // Two stars of three: the third fades.
        assertTrue(popup.findViewById(R.id.star3ImageView).getAnimation() != null);
        assertTrue(popup.findViewById(R.id.star2ImageView).getAnimation() == null);
        assertEquals("Best score ever!", ((TextView) popup.findViewById(R.id.wellDoneTextView)).getText().toString());
        assertEquals(11, Utils.bestResultForGame(play, player().getGame().getPath()));
    }
}
