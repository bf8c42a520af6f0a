/*
 * Shows a challenge's remaining time and lives in a dark horizontal strip whose three children (a
 * clock label, a fill bar and a heart label) are built in code rather than inflated. Callers
 * configure it with setupView, then update it with setTimerProgress or setTimerText as time passes
 * and with handleHeartBreak as lives are lost. The two pulse animations only scale the labels and
 * change no values.
 */
package com.alvovan.lib.modes.challenge.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.lib.R;

/**
 * The challenge panel: the seconds left with a progress bar for the time limit, and the lives
 * left. It builds its own children and starts hidden; show() makes it visible.
 */
public class ChallengeInfoView extends LinearLayout {

	/**
	 * Black with alpha 0xCC (204 of 255), so the strip is roughly 80% opaque and the board shows
	 * faintly through it.
	 */
	private static final int PANEL_COLOR = 0xCC000000;

	private final TextView mTimeTextView;
	private final ProgressBar mTimerProgressBar;
	private final TextView mLivesTextView;

	public ChallengeInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(PANEL_COLOR);
		// The same 8 dp value pads the panel and spaces the bar from its neighbours.
		int padding = dp(8);
		setPadding(padding, padding, padding, padding);

		mTimeTextView = createLabel(R.drawable.end_screen_clock);
		// The horizontal style attribute makes this a fill bar; the default ProgressBar style is
		// an indeterminate spinner.
		mTimerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mLivesTextView = createLabel(R.drawable.end_screen_heart);

		addView(mTimeTextView);
		// The bar has a fixed 120 dp width, while the two labels wrap their text.
		LayoutParams progressParams = new LayoutParams(dp(120), LayoutParams.WRAP_CONTENT);
		progressParams.setMargins(padding, 0, padding, 0);
		addView(mTimerProgressBar, progressParams);
		addView(mLivesTextView);

		setVisibility(GONE);
	}

	private TextView createLabel(int iconRes) {
		TextView label = new TextView(getContext());
		label.setTextColor(Color.WHITE);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		label.setGravity(Gravity.CENTER_VERTICAL);
		// setCompoundDrawables draws the icon at the drawable's own bounds, so those bounds are
		// first set to a 24 dp square.
		Drawable icon = getResources().getDrawable(iconRes);
		icon.setBounds(0, 0, dp(24), dp(24));
		label.setCompoundDrawables(icon, null, null, null);
		label.setCompoundDrawablePadding(dp(4));
		return label;
	}

	private int dp(float dp) {
		// Converts density-independent pixels to whole pixels, truncating; at density 2, dp(8)
		// gives 16 and dp(24) gives 48.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	/**
	 * A limit of 0 is off, and its part of the panel is hidden.
	 */
	public void setupView(int timeSeconds, int lives) {
		// A positive limit shows both the clock label and the bar; 0 or less hides both.
		int timeVisibility = timeSeconds > 0 ? VISIBLE : GONE;
		mTimeTextView.setVisibility(timeVisibility);
		mTimerProgressBar.setVisibility(timeVisibility);
		// Empties the bar and shows the full limit: 30 seconds gives max 30000, progress 0 and
		// "30".
		setTimerProgress(0, timeSeconds * 1000L);

		mLivesTextView.setVisibility(lives > 0 ? VISIBLE : GONE);
		// The count is written even when the label is hidden.
		mLivesTextView.setText(Integer.toString(lives));
	}

	/**
	 * Fills the bar with the elapsed part and shows the whole seconds left, rounded up.
	 */
	public void setTimerProgress(long elapsedMs, long totalMs) {
		// Both times are milliseconds cast to int, so the bar's maximum is the total in ms.
		mTimerProgressBar.setMax((int) totalMs);
		mTimerProgressBar.setProgress((int) elapsedMs);
		// Clamped at 0, so an overrun reads "0" rather than a negative number.
		long millisLeft = Math.max(totalMs - elapsedMs, 0);
		// Adding 999 before dividing rounds up: 1500 ms left gives 2, 1000 gives 1, 1 gives 1, and
		// only 0 gives 0.
		setTimerText(Long.toString((millisLeft + 999) / 1000));
	}

	public void setTimerText(String text) {
		mTimeTextView.setText(text);
	}

	public void playStartTimerAnimation() {
		// Grows the clock label to 140% and back.
		mTimeTextView.startAnimation(pulse(1.4f));
	}

	public void handleHeartBreak(int livesLeft) {
		mLivesTextView.setText(Integer.toString(livesLeft));
		// The new count is set first, then the label shrinks to 60% and back.
		mLivesTextView.startAnimation(pulse(0.6f));
	}

	/**
	 * Scales about the view's centre over 200 ms and then plays once in reverse, so a pulse lasts
	 * 400 ms and ends at normal size.
	 */
	private static Animation pulse(float scale) {
		ScaleAnimation animation = new ScaleAnimation(1f, scale, 1f, scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(200);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		return animation;
	}
}
