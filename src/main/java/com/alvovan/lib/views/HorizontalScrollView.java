package com.alvovan.lib.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A HorizontalScrollView that tells a listener about each measure pass, before it measures its
 * child, so the listener can still change the child's size in that pass.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public interface OnMeasureListener {
		/**
		 * first is true only on the first pass the listener sees.
		 */
		void measureInvoked(boolean first, int widthMeasureSpec, int heightMeasureSpec);
	}

	private OnMeasureListener mMeasureListener;
	private boolean mMeasuredOnce = false;

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMeasureListener(OnMeasureListener measureListener) {
		mMeasureListener = measureListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMeasureListener != null) {
			boolean first = !mMeasuredOnce;
			mMeasuredOnce = true;
			mMeasureListener.measureInvoked(first, widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
