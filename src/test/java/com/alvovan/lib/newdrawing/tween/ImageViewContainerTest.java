/*
 * Checks how ImageViewContainer turns scale, position and rotation into the values its getters
 * report, using a 101 x 61 bitmap in a 300 x 200 ImageView. A fresh view and container are built
 * before each test, so no transform carries over.
 */
package com.alvovan.lib.newdrawing.tween;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageViewContainerTest {

    private ImageViewContainer container;

    @Before
    public void setUp() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // MATRIX scale type leaves the placement of the bitmap to the container.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        // Odd sizes make the rounding of the centre show in the results below.
        view.setImageBitmap(Bitmap.createBitmap(101, 61, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 300, 200);
        container = new ImageViewContainer();
        container.setImageView(view);
    }

    @Test
    public void scalesAboutTheBitmapCentreThenOffsets() {
        container.setScaleAndPosition(0.5f, 10, 4);

        assertEquals(0.5f, container.getScaleX(), 0.0001f);
        assertEquals(0.5f, container.getScaleY(), 0.0001f);
        // x = 50 - 0.5 * 50 + 10 = 35 and y = 30 - 0.5 * 30 + 4 = 19, so the centre uses the whole
        // halves 50 and 30 of 101 and 61.
        assertEquals(35f, container.getX(), 0.0001f);
        assertEquals(19f, container.getY(), 0.0001f);
    }

    @Test
    public void translationReplacesEarlierScale() {
        container.setScaleAndPosition(2f, 0, 0);
        // setXY sets the translation and resets the scale to 1.
        container.setXY(12, 7);

        assertEquals(12f, container.getX(), 0.0001f);
        assertEquals(7f, container.getY(), 0.0001f);
        assertEquals(1f, container.getScaleX(), 0.0001f);
    }

    @Test
    public void angleIsRoundedToWholeDegrees() {
        container.setXYandRotation(5, 6, 29.6f);
        float angle = container.getAngle();

        // 29.6 degrees reads back as exactly 30, with no tolerance.
        assertEquals(30f, angle, 0f);
        assertEquals(5f, container.getX(), 0.0001f);
    }
}
