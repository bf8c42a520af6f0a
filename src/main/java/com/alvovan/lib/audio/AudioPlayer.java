package com.alvovan.lib.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one sound at a time, from a file or a raw resource. A new sound replaces the one playing.
 * The listener is told only when a sound plays to its end: not after stop(), and never for a
 * looping player.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

	public interface AudioPlayerListener {
		void onMediaPlayerFinishPaying(AudioPlayer audioPlayer);
	}

	private static final String LOG_TAG = AudioPlayer.class.getSimpleName();

	private final Context mContext;
	private final AudioPlayerListener mListener;
	private MediaPlayer mMediaPlayer;
	private boolean mLooping = false;
	private boolean mPaused = false;

	public AudioPlayer(Context context, AudioPlayerListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * The challenge mode's background music: it loops until stopped.
	 */
	public static AudioPlayer createChallengePlayer(Context context, AudioPlayerListener listener) {
		AudioPlayer player = new AudioPlayer(context, listener);
		player.mLooping = true;
		return player;
	}

	/**
	 * Plays the file at the absolute path. Returns false, and plays nothing, when the file is
	 * missing or cannot be played.
	 */
	public boolean playSound(String path) {
		stop();
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot play " + path + ": " + e);
			mediaPlayer.release();
			return false;
		}
		return start(mediaPlayer);
	}

	public boolean playSoundResourse(int rawResId) {
		stop();
		// create() returns an already prepared player, or null when the resource cannot be played.
		MediaPlayer mediaPlayer = MediaPlayer.create(mContext, rawResId);
		if (mediaPlayer == null) {
			Log.e(LOG_TAG, "Cannot play resource " + rawResId);
			return false;
		}
		return start(mediaPlayer);
	}

	private boolean start(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
		mMediaPlayer.setLooping(mLooping);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.start();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (mediaPlayer != mMediaPlayer) {
			return;
		}
		stop();
		if (mListener != null) {
			mListener.onMediaPlayerFinishPaying(this);
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public void pause() {
		if (isPlaying()) {
			mMediaPlayer.pause();
			mPaused = true;
		}
	}

	/**
	 * Continues a sound paused by pause(); does nothing otherwise.
	 */
	public void resume() {
		if (mMediaPlayer != null && mPaused) {
			mMediaPlayer.start();
			mPaused = false;
		}
	}

	/**
	 * Stops the sound and frees its MediaPlayer, without telling the listener. The player can
	 * play again afterwards.
	 */
	public void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPaused = false;
	}
}
