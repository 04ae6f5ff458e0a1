package com.lorrirex.common.audio;

import android.os.Handler;

import com.lorrirex.common.enums.FileType;

/**
 * Base of the recorders: keeps the sampling rate, the time limit and the recording state, and
 * calls the subclass's onStopping only after a start that succeeded. Subclasses tell the Handler
 * when the time limit is reached (message 20000).
 */
public abstract class AudioRecorder {
	/** 默认采样率 */
	private static final int DEFAULT_SAMPLING_RATE = 8000;
	/** 默认不限时长 */
	private static final int DEFAULT_MAX_DURATION = 0;

	private int mSamplingRate;
	private int mMaxDuration;
	private Handler mHandler;
	private volatile boolean mRecording = false;

	public AudioRecorder() {
		this(DEFAULT_SAMPLING_RATE, DEFAULT_MAX_DURATION);
	}

	/** @param maxDuration 最长录音时间（毫秒），0 为不限 */
	public AudioRecorder(int samplingRate, int maxDuration) {
		this(samplingRate, maxDuration, null);
	}

	public AudioRecorder(int samplingRate, int maxDuration, Handler handler) {
		mSamplingRate = samplingRate;
		mMaxDuration = maxDuration;
		mHandler = handler;
	}

	public abstract FileType getType();

	/** @return true when recording began */
	protected abstract boolean onStarting(String path, int samplingRate, int maxDuration);

	protected abstract void onStopping();

	/** @return the latest volume, about 0 to 7 */
	protected abstract double calculateVolumeLevel();

	public Handler getHandler() {
		return mHandler;
	}

	public boolean isRecording() {
		return mRecording;
	}

	/**
	 * Records to the file at path, stopping a running recording first.
	 * @return true when recording began
	 */
	public synchronized boolean start(String path) {
		stop();
		mRecording = onStarting(path, mSamplingRate, mMaxDuration);
		return mRecording;
	}

	public synchronized void stop() {
		if (mRecording) {
			mRecording = false;
			onStopping();
		}
	}

	/** @return the volume, about 0 to 7; 0 when not recording */
	public double getVolumeLevel() {
		return mRecording ? calculateVolumeLevel() : 0;
	}
}
