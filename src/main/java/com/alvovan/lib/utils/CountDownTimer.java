package com.alvovan.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down timer like android.os.CountDownTimer that can also pause. Callbacks run on the
 * main looper. start() after pause() continues with the time that was left; start() after
 * cancel() or after the end starts again from the full time; start() on a running timer does
 * nothing.
 */
public abstract class CountDownTimer {

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private long mMillisLeft;
	private long mStopTimeInFuture;
	private boolean mRunning = false;
	private boolean mPaused = false;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (millisLeft <= 0) {
				mRunning = false;
				mMillisLeft = 0;
				onFinish();
				return;
			}

			long tickStart = SystemClock.elapsedRealtime();
			onTick(millisLeft);
			// onTick may have cancelled or paused the timer.
			if (!mRunning) {
				return;
			}
			// The time onTick took is taken off the next delay, and the last delay ends exactly
			// at the finish time.
			long delay = Math.min(millisLeft, mCountdownInterval) - (SystemClock.elapsedRealtime() - tickStart);
			mHandler.postDelayed(this, Math.max(delay, 0));
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		mMillisLeft = millisInFuture;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized void start() {
		if (mRunning) {
			return;
		}
		if (!mPaused) {
			mMillisLeft = mMillisInFuture;
		}
		mPaused = false;
		mRunning = true;
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
		mHandler.post(mTick);
	}

	public synchronized void cancel() {
		mHandler.removeCallbacks(mTick);
		mRunning = false;
		mPaused = false;
	}

	/**
	 * Stops a running timer and keeps the time left for the next start(). A timer that is not
	 * running is left as it is.
	 */
	public synchronized void pause() {
		if (!mRunning) {
			return;
		}
		mHandler.removeCallbacks(mTick);
		mMillisLeft = Math.max(mStopTimeInFuture - SystemClock.elapsedRealtime(), 0);
		mRunning = false;
		mPaused = true;
	}

	public synchronized boolean isPaused() {
		return mPaused;
	}
}
