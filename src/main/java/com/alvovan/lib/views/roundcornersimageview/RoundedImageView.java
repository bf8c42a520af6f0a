/*
 * Clips the ImageView's drawing to a rounded rectangle the size of the view, with a 10 dp corner
 * radius turned into pixels once at construction.
 */
package com.alvovan.lib.views.roundcornersimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners.
 */
public class RoundedImageView extends ImageView {

	private static final float CORNER_RADIUS_DP = 10;

	private final float mCornerRadius;
	private final Path mClipPath = new Path();
	private final RectF mBounds = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the radius is 20 px.
		mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CORNER_RADIUS_DP, getResources()
				.getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw, so a change of size is picked up.
		mBounds.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip before anything else draws on this canvas.
		canvas.restoreToCount(saveCount);
	}
}
