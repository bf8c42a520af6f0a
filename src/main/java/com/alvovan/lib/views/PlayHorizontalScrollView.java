package com.alvovan.lib.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The play screen's scroll view. Its content is wider than the screen by the navigation strip on
 * its left: closed, the view is scrolled fully right and the strip is hidden; open, it is scrolled
 * to 0 and the strip shows. The activity opens and closes it on swipes, so the view itself takes
 * no touches and its children (the game) get every drag.
 */
public class PlayHorizontalScrollView extends HorizontalScrollView {

	private static final int ANIMATION_DURATION = 300;

	private boolean mClosed = true;
	private ObjectAnimator mAnimator;

	public PlayHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void closeNavigation() {
		mClosed = true;
		animateScrollTo(maxScrollX());
	}

	public void openNavigation() {
		mClosed = false;
		animateScrollTo(0);
	}

	/**
	 * Animates to the other side: opens a closed navigation and closes an open one.
	 */
	public void animateToSide() {
		if (mClosed) {
			openNavigation();
		} else {
			closeNavigation();
		}
	}

	public boolean isClosed() {
		return mClosed;
	}

	/**
	 * True when the content is wider than the view, so there is a strip to open.
	 */
	public boolean isScrollable() {
		return maxScrollX() > 0;
	}

	/**
	 * Stops any animation and drops the measure listener. Safe to call more than once.
	 */
	public void finilize() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		setMeasureListener(null);
	}

	private int maxScrollX() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		return Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void animateScrollTo(int x) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.start();
	}

	/**
	 * A new layout (the content is sized after the first measure) keeps the side the navigation is
	 * on, unless it is moving there.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAnimator == null || !mAnimator.isRunning()) {
			scrollTo(mClosed ? maxScrollX() : 0, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
