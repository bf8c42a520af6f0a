package com.alvovan.lib.views.popups;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * A popup that sits in the layout, hidden until show(). Its content is built by prepare(), not
 * by the constructor, so a subclass can be configured after inflation and before its content is
 * made.
 */
public abstract class BasePopup extends RelativeLayout {

	private static final int SHOW_ANIMATION_DURATION = 300;

	protected View popupView;
	private boolean mShown = false;

	public BasePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	/**
	 * The popup's content; it may still sit in the layout it was inflated from.
	 */
	protected abstract View getViewForPopup();

	public void prepare() {
		popupView = getViewForPopup();
		ViewGroup parent = (ViewGroup) popupView.getParent();
		if (parent != null) {
			parent.removeView(popupView);
		}
		addView(popupView);
		onViewInitialized();
	}

	public void show() {
		willBeShown();
		mShown = true;
		setVisibility(VISIBLE);

		AnimationSet animation = new AnimationSet(true);
		animation.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
		animation.addAnimation(new AlphaAnimation(0f, 1f));
		animation.setDuration(SHOW_ANIMATION_DURATION);
		viewToAnimate().startAnimation(animation);

		onShown();
	}

	public void hide() {
		mShown = false;
		setVisibility(GONE);
	}

	public boolean isPopupShown() {
		return mShown;
	}

	protected void onViewInitialized() {
	}

	protected void willBeShown() {
	}

	protected void onShown() {
	}

	protected View viewToAnimate() {
		return popupView;
	}
}
