package com.alvovan.lib.utils;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.lib.R;

public class UiUtils {

	private static final float PRESSED_ALPHA = 0.5f;

	/**
	 * Dims the view while it is pressed. The touch is not consumed, so click listeners still run.
	 */
	public static void makeButtonSelectable(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha(PRESSED_ALPHA);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1f);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Tints the image gray while it is pressed, whichever image it shows at the time. The touch is
	 * not consumed.
	 */
	public static ImageView getDimmedImageView(ImageView imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.getDrawable().setColorFilter(v.getResources().getColor(R.color.transparentGray),
								PorterDuff.Mode.SRC_ATOP);
						view.invalidate();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.getDrawable().clearColorFilter();
						view.invalidate();
						break;
					default:
						break;
				}
				return false;
			}
		});
		return imageView;
	}

	/**
	 * Sets the typeface on every TextView (buttons included) under root.
	 */
	public static void setTypefaceToAllObject(ViewGroup root, Typeface typeface) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTypeface(typeface);
			} else if (child instanceof ViewGroup) {
				setTypefaceToAllObject((ViewGroup) child, typeface);
			}
		}
	}
}
