/*
 * Builds a card flip for a ViewFlipper from two half-turns about the vertical axis: the outgoing
 * child turns from flat to edge-on, then the incoming child turns from the opposite edge back to
 * flat, so a flip takes twice the half duration.
 */
package com.alvovan.lib.views.popups;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	private static final int HALF_FLIP_DURATION = 300;

	/**
	 * Flips the flipper to its next child like a card: the shown child turns edge-on, then the
	 * next one turns in from the other edge.
	 */
	public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
		// RIGHT_LEFT turns the other way: out goes 0 to -90, in comes from 90 to 0.
		float degrees = direction == FlipDirection.RIGHT_LEFT ? -90 : 90;

		Animation outAnimation = new FlipAnimation(0, degrees);
		outAnimation.setDuration(HALF_FLIP_DURATION);
		outAnimation.setInterpolator(new AccelerateInterpolator());

		Animation inAnimation = new FlipAnimation(-degrees, 0);
		inAnimation.setDuration(HALF_FLIP_DURATION);
		// Starting the in half only when the out half ends keeps both children from showing at
		// once.
		inAnimation.setStartOffset(HALF_FLIP_DURATION);
		inAnimation.setInterpolator(new DecelerateInterpolator());

		viewFlipper.setOutAnimation(outAnimation);
		viewFlipper.setInAnimation(inAnimation);
		viewFlipper.showNext();
	}

	/**
	 * Turns a view about its vertical centre line.
	 */
	private static class FlipAnimation extends Animation {
		private final float mFromDegrees;
		private final float mToDegrees;
		private final Camera mCamera = new Camera();
		private float mCenterX;
		private float mCenterY;

		FlipAnimation(float fromDegrees, float toDegrees) {
			mFromDegrees = fromDegrees;
			mToDegrees = toDegrees;
			// Fill-after keeps the outgoing child edge-on at the end instead of snapping back
			// flat.
			setFillAfter(true);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCenterX = width / 2f;
			mCenterY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
			Matrix matrix = t.getMatrix();
			// save/restore keeps each frame's rotation from adding to the last; e.g. 0 to 90 at
			// time 0.5 gives 45 degrees.
			mCamera.save();
			mCamera.rotateY(degrees);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			// Moving the centre to the origin before the camera transform and back after turns the
			// view about its centre, not its left edge.
			matrix.preTranslate(-mCenterX, -mCenterY);
			matrix.postTranslate(mCenterX, mCenterY);
		}
	}
}
