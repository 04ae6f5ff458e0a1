/*
 * Plays an AMR file with Android's MediaPlayer. onStarting opens the path, hands the file
 * descriptor to a new player, then prepares and starts it; if any step throws, the player is
 * released, the field reset to null and false returned. Completion is forwarded to the inherited
 * onCompletion with the current audio id, and pause, resume and stop each act on mMediaPlayer only
 * when it is non-null.
 */
package com.lorrirex.common.audio.amr;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AmrPlayer extends AudioPlayer {
	private static final String TAG = "AmrPlayer";
	/**
	 * Set by onStarting only when playback began; null after a failed start or resume and after
	 * stopping.
	 */
	private MediaPlayer mMediaPlayer;
	
	public AmrPlayer() {
		super();
	}
	
	public AmrPlayer(Handler handler) {
		super(handler);
	}
	
	@Override
	public FileType getType() {
		return FileType.AMR;
	}
	
	@Override
	protected boolean onStarting(Object dataSource) {
		boolean success;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				AmrPlayer.this.onCompletion(getAudioId());
			}
		});
		// Non-String sources, null included, are rejected without touching the file system.
		if(dataSource instanceof String) {
			try {
				String filePath = (String)dataSource;
				File file = new File(filePath);
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
			        FileDescriptor fd = fis.getFD();
			        mMediaPlayer.setDataSource(fd);
					success = true;
				} finally {
					// The player keeps its own reference to the descriptor, so closing the stream
					// here leaves playback intact.
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "May not support playing: " + dataSource, e);
				success = false;
			}
		} else {
			success = false;
			Logger.w(TAG, "Unknown dataSource");
		}
		if(success) {
			try {
				mMediaPlayer.prepare();
			} catch (Exception e) {
				Logger.e(TAG, "May not support playing.", e);
				success = false;
			}
		}
		if(success) {
			mMediaPlayer.start();
		} else {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		return success;
	}
	@Override
	protected void onPausing() {
		if(mMediaPlayer != null) {
			mMediaPlayer.pause();
		}
	}
	@Override
	protected boolean onResuming() {
		if(mMediaPlayer != null) {
			try {
				mMediaPlayer.start();
				return true;
			} catch(IllegalStateException e) {
				Logger.w(TAG, "May not support playing.", e);
				mMediaPlayer.release();
				mMediaPlayer = null;
				return false;
			}
		} else {
			return false;
		}
	}
	@Override
	protected void onStopping() {
		if(mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch(Exception e) {
				Logger.d(TAG, "", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
