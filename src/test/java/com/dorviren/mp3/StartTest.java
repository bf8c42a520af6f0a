package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start as ./run makes it: the launcher, Play, the first bundled game on its first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartTest extends AppTestCase {

    @Test
    public void playShowsTheFirstPageOfTheFirstGame() {
        playGame(0);
        assertEquals("Shapes and sounds", player().getGame().getName());
        assertEquals(0, player().getCurrentPhotoIndex());

        // The game view draws the page's photo.
        Canvas canvas = new Canvas();
        gameView().draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains(player().getCurrentPhoto().getImagePath()));
    }
}
