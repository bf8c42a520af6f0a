/*
 * Plays the first bundled game through the AppTestCase helpers, goes to the four-piece puzzle page
 * and drags pieces with touch gestures. Wrong drops must lower the stars to 2, 2 and 1, and
 * placing all four pieces must move the player on to the next page.
 */
package com.alvovan.lib.player;

import static org.junit.Assert.assertEquals;

import com.dorviren.mp3.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GamePlayerTest extends AppTestCase {

    @Test
    public void wrongPuzzleDropsCostAStarFirstThenOncePerHalfOfThePieces() {
        playGame(0);
        player().goToPhoto(1); // four pieces: half is two
        playUntil(() -> player().isWaitingForAnswer());

        int[] results = new int[3];
        for (int i = 0; i < results.length; i++) {
            drag(160, 510, 160, 400); // not onto its place: back to where it started
            // Stars after each wrong drop: the first costs one (3 to 2), the second is free, and
            // the third costs one when half the pieces, two, is reached.
            results[i] = player().scoreCounter.currentResult();
        }
        assertEquals("[2, 2, 1]", Arrays.toString(results));

        float[][] places = {{160, 280}, {400, 280}, {640, 280}, {400, 480}};
        for (int i = 0; i < places.length; i++) {
            // Pieces wait along y = 510 at x = 800 * (i + 1) / 5, that is 160, 320, 480 and 640,
            // and each is dragged to its own place.
            drag(800 * (i + 1) / 5f, 510, places[i][0], places[i][1]);
        }
        // Idling 2000 ms lets the move to the next page finish, which is index 2.
        idle(2000);
        assertEquals(2, player().getCurrentPhotoIndex());
    }
}
