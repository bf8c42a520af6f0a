package com.dorviren.mp3;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start as ./run makes it: the launcher, Play, the first bundled game on its first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void playShowsTheFirstPageOfTheFirstGame() {
        playGame(0);
        assertEquals("Shapes and sounds", player().getGame().getName());
        assertEquals(0, player().getCurrentPhotoIndex());

        // The game view draws the page's photo: inside its red square, the photo's own colour.
        View view = gameView();
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        Bitmap photo = BitmapFactory.decodeFile(player().getCurrentPhoto().getImagePath());
        float scale = gameView().getPathScale();
        assertEquals(photo.getPixel(200, 250), drawn.getPixel(Math.round(200 * scale), Math.round(250 * scale)));
    }
}
