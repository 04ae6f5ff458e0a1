/*
 * Plays a MediaPlayer supplied by a subclass on its own worker thread. The constructor starts that
 * thread, which creates the player on its first play and, between plays, waits on mLock until play
 * sets mPlayRequested and notifies. stop releases the player and ends the thread, after which play
 * starts a new one. Subclasses implement create and may override isLooping.
 */
package com.lorrirex.common.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.lorrirex.common.log.Logger;

import java.util.UUID;

public abstract class VoicePlayer implements Runnable{

	private static final String TAG = "VoicePlayer";
	private Context mContext;
	private MediaPlayer mMediaPlayer;
	private boolean mNeedVoice = true;
	private boolean mIsRunning;
	/** Set by play under mLock and cleared by the worker when it takes the request, so none is lost. */
	private boolean mPlayRequested;
	/**
	 * A fresh UUID serves only as the monitor guarding the player, the request flag and the waits.
	 */
	private final Object mLock;
	private Thread mVoicePlayerThread;
	
	/**
	 * 构造方法。
	 *
	 * @param context
	 * @param needVoice 是否立即使用语音
	 */
	public VoicePlayer(Context context, boolean needVoice) {
		mContext = context;
		mLock = UUID.randomUUID();
		setNeedVoice(needVoice);
		init();
	}
	
	public Context getContext() {
		return mContext;
	}
	
	private void init() {
		setRunning(true);
		mVoicePlayerThread = new Thread(this, "Voice_Player_Thread");
		mVoicePlayerThread.start();
	}
	
	private boolean initInner() {
		mMediaPlayer = create();
		if (mMediaPlayer == null) {
			setRunning(false);
			Log.e(TAG, "Failed to create MediaPlayer object.");
			
			return false;
		}
		mMediaPlayer.setLooping(isLooping());
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				// Rewinding on completion leaves a non-looping player ready to start again from
				// the beginning.
				player.seekTo(0);
			}
		});
		
		return true;
	}
	
	protected abstract MediaPlayer create();
	
	protected boolean isLooping() {
		return false;
	}
	
	@Override
	public void run() {
		while (isRunning()) {
			// When voice is needed this first wait is skipped, so the worker goes straight to the
			// play step.
			if (!isNeedVoice()) {
				synchronized (mLock) {
					try {
						while (!mPlayRequested) {
							mLock.wait();
						}
						mPlayRequested = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}				
			}
			
			// Under the lock that stop releases the player under, and only while still running.
			synchronized (mLock) {
				// initInner runs only while the player is null, so a player released by stop is
				// recreated by the next worker; if it fails, the loop ends with mIsRunning false.
				if (!isRunning() || mMediaPlayer == null && !initInner()) {
					break;
				}
				try {
					// A replay restarts from the beginning rather than continuing from the current
					// position.
					if (mMediaPlayer.getCurrentPosition() != 0) {
						mMediaPlayer.seekTo(0);
					}
					mMediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			synchronized (mLock) {
				try {
					while (!mPlayRequested) {
						mLock.wait();
					}
					mPlayRequested = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		}
	}

	public void play(boolean needVoice) {
		setNeedVoice(needVoice); 
		synchronized (mLock) {
			// After stop, or after the player failed to be created, the worker has ended: a new one
			// starts and plays as the constructor's does.
			if (!isRunning()) {
				init();
			} else {
				mPlayRequested = true;
				mLock.notify();
			}
		}
	}
	
	private void setRunning(boolean isRunning) {
		mIsRunning = isRunning;
	}
	
	private boolean isRunning() {
		return mIsRunning;
	}
	
	private void setNeedVoice(boolean needVoice) {
		mNeedVoice = needVoice;
	}
	
	private boolean isNeedVoice() {
		return mNeedVoice;
	}
	
	public void stop() {
		synchronized (mLock) {
			setRunning(false);
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.stop();
					mMediaPlayer.release();
				} catch (IllegalStateException e) {
					Logger.e(TAG, "", e);
				} finally {
					mMediaPlayer = null;
				}
			}
		}
		if (mVoicePlayerThread != null) {
			// The interrupt makes a waiting worker throw InterruptedException and leave its loop.
			mVoicePlayerThread.interrupt();
			mVoicePlayerThread = null;
		}
	}

}
