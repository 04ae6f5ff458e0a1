/*
 * Plays an AAC/M4A file with Android's MediaPlayer. onStarting builds a new player on the file's
 * descriptor, prepares and starts it, and on any failure releases it and returns false. Completion
 * is forwarded to the inherited onCompletion with the current audio id. The pause, resume and stop
 * hooks all work on mMediaPlayer, which is null whenever no player is set up.
 */
package com.lorrirex.common.audio.aac;

import android.media.MediaPlayer;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AACPlayer extends AudioPlayer {
	private static final String TAG = "AACPlayer";
	private MediaPlayer mMediaPlayer;
	
	public AACPlayer() {
	}
	
	public AACPlayer(Handler handler) {
		super(handler);
	}
	
	@Override
	public FileType getType() {
		return FileType.AAC_M4A;
	}
	
	@Override
	protected boolean onStarting(Object dataSource) {
		boolean success;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				AACPlayer.this.onCompletion(getAudioId());
			}
		});
		// Only a String path is accepted; any other value, null included, fails at once.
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
					// The stream can be closed once setDataSource returns, since the player keeps
					// its own reference to the descriptor.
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
				// A player whose start throws is released and nulled, so later pause and stop
				// calls do nothing.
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
				// A failing stop is only logged, so release still runs.
				mMediaPlayer.stop();
			} catch(Exception e) {
				Logger.d(TAG, "", e);
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

}
