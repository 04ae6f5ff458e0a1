package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;

/**
 * Base of the players: keeps the audio id and the playing state and calls the subclass's
 * onStarting, onPausing, onResuming and onStopping only when the state allows it. The end of
 * playback goes to the callback Handler as message 10000 whose obj is the audio id.
 */
public abstract class AudioPlayer {
	/** 播放完成，obj 为音频 id */
	public static final int MSG_COMPLETION = 10000;

	private Handler mHandler;
	private volatile String mAudioId;
	private volatile boolean mPlaying = false;
	private volatile boolean mPaused = false;

	public AudioPlayer() {
		this(null);
	}

	public AudioPlayer(Handler callbackHandler) {
		mHandler = callbackHandler;
	}

	public abstract FileType getType();

	/** @return true when playback began */
	protected abstract boolean onStarting(Object dataSource);

	protected abstract void onPausing();

	/** @return true when playback went on */
	protected abstract boolean onResuming();

	protected abstract void onStopping();

	public Handler getHandler() {
		return mHandler;
	}

	/** The path given to the latest start. */
	public String getAudioId() {
		return mAudioId;
	}

	public boolean isPlaying() {
		return mPlaying && !mPaused;
	}

	/**
	 * Plays the file at path, stopping what is playing first; its path becomes the audio id.
	 * @return true when playback began
	 */
	public synchronized boolean start(String path) {
		stop();
		mAudioId = path;
		mPlaying = onStarting(path);
		return mPlaying;
	}

	public synchronized void pause() {
		if (mPlaying && !mPaused) {
			onPausing();
			mPaused = true;
		}
	}

	/** @return true when playback went on */
	public synchronized boolean resume() {
		if (!mPlaying) {
			return false;
		}
		mPaused = false;
		// the subclass has released its player when resuming failed
		mPlaying = onResuming();
		return mPlaying;
	}

	public synchronized void stop() {
		if (mPlaying) {
			mPlaying = false;
			mPaused = false;
			onStopping();
		}
	}

	/** Ends the playing state when audioId is the current one and tells the callback Handler. */
	protected void onCompletion(String audioId) {
		if (audioId != null && audioId.equals(mAudioId)) {
			mPlaying = false;
			mPaused = false;
		}
		if (mHandler != null) {
			mHandler.obtainMessage(MSG_COMPLETION, audioId).sendToTarget();
		}
	}
}
