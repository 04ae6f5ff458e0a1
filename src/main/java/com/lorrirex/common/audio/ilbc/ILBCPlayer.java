/*
 * Plays iLBC files by handing decoding and output to an ILBCPlayThread. onStarting sizes the track
 * buffer, opens the file, skips the header and starts the thread on that stream. onStopping only
 * clears the thread's flag and interrupts it; the thread closes the stream and posts completion
 * itself. Pausing and resuming throw UnsupportedOperationException.
 */
package com.lorrirex.common.audio.ilbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ILBCPlayer extends AudioPlayer {
	@SuppressWarnings("unused")
	private static final String TAG = "ILBCPlayer";
    private int mSamplingRate;
    private ILBCPlayThread mThread;
    /**
     * Byte length of ILBCCodec.HEAD, shared across instances; -1 until the first constructor
     * computes it, then 9.
     */
    private static int mHeadCount = -1;
    
	public ILBCPlayer(int samplingRate) {
		super();
		mSamplingRate = samplingRate;
		if(mHeadCount == -1) {
			mHeadCount = ILBCCodec.HEAD.getBytes().length;
		}
	}
	
	public ILBCPlayer(int samplingRate, Handler handler) {
		super(handler);
		mSamplingRate = samplingRate;
		if(mHeadCount == -1) {
			mHeadCount = ILBCCodec.HEAD.getBytes().length;
		}
	}
	
	@Override
	public FileType getType() {
		return FileType.iLBC;
	}

	@Override
	protected boolean onStarting(Object dataSource) {
		final int bufferSize = AudioRecord.getMinBufferSize(mSamplingRate,
    			AudioFormat.CHANNEL_IN_MONO,
    			AudioFormat.ENCODING_PCM_16BIT);
    	// A negative size is an AudioRecord error code, for example for an unsupported rate.
    	if(bufferSize < 0) {
    		Logger.w(TAG, "Failed to AudioRecord.getMinBufferSize");
			return false;
    	}
    	boolean success = false;
    	DataInputStream dataInputStream = null;
		if(dataSource instanceof String) {
			try {
				File file = new File((String)dataSource);
				dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				dataInputStream.skipBytes(mHeadCount);
				success = true;
			} catch (Exception e) {
				Logger.e(TAG, "May not support playing: " + dataSource, e);
			}
		} else {
			Logger.w(TAG, "Unknown dataSource");
		}
		if(success) {
			mThread = new ILBCPlayThread(this, getAudioId(), dataInputStream, mSamplingRate, bufferSize);
			mThread.setPlaying(true);
			mThread.start();
		} else {
			// On failure the stream, if opened, is closed here; on success the thread owns it.
			if(dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
					Logger.d(TAG, "", e);
				}
			}
		}
		return success;
	}

	@Override
	protected void onPausing() {
		throw new UnsupportedOperationException("Does not support to pause.");
	}

	@Override
	protected boolean onResuming() {
		throw new UnsupportedOperationException("Does not support to resume.");
	}

	@Override
	protected void onStopping() {
		if (mThread != null) {
			// The thread rechecks the flag once per chunk, so playback ends after the current
			// write; this method returns without waiting.
			mThread.setPlaying(false);
			mThread.interrupt();
			mThread = null;
		}
	}
}
