/*
 * Records microphone audio with Android's MediaRecorder into an MPEG-4 file using the AAC encoder.
 * onStarting configures a new recorder for the given path, rate and maximum duration, then
 * prepares and starts it, releasing it and returning false if either step throws. onStopping stops
 * and releases it. calculateVolumeLevel reads the recorder's peak amplitude while it exists.
 */
package com.lorrirex.common.audio.aac;

import android.media.MediaRecorder;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

public class AACRecorder extends AudioRecorder {
	private static final String TAG = "AACRecorder";
	private MediaRecorder mMediaRecorder;
	
	public AACRecorder() {
		super();
	}
	
	public AACRecorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}
	
	public AACRecorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}
	
	@Override
	public FileType getType() {
		return FileType.AAC_M4A;
	}
	@Override
	protected boolean onStarting(String audioPath, int samplingRate, int maxDuration) {
		mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(audioPath);
        mMediaRecorder.setMaxDuration(maxDuration);
    	mMediaRecorder.setAudioSamplingRate(samplingRate);
    	// With maxDuration zero or less no listener is installed, and no 20000 message is sent
    	// from here.
    	if(maxDuration > 0) {
			mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						final Handler handler = getHandler();
						if(handler != null) {
							// max duration reached
							handler.sendEmptyMessage(20000);
						}
					}
				}
			});
    	}
        try {
        	mMediaRecorder.prepare();
        } catch (Exception e) {
        	Logger.e(TAG, "May not support recording.", e);
        	mMediaRecorder.release();
        	mMediaRecorder = null;
        	return false;
        }
        try {
        	mMediaRecorder.start();
		} catch (IllegalStateException e) {
			Logger.e(TAG, "May not support recording.", e);
        	mMediaRecorder.release();
        	mMediaRecorder = null;
        	return false;
		}
        return true;
	}

	@Override
	protected void onStopping() {
        try {
			// stop throws when no valid audio was captured, such as right after start; it is only
			// logged so release still runs.
			mMediaRecorder.stop();
		} catch (Exception e) {
			Logger.d(TAG, "", e);
		}
        mMediaRecorder.release();
        mMediaRecorder = null;
	}

	@Override
	protected double calculateVolumeLevel() {
		if(mMediaRecorder != null) {
			int amp;
			try {
				amp = mMediaRecorder.getMaxAmplitude();
			} catch (IllegalStateException e) {
				Logger.d(TAG, "", e);
				return 0;
			}
			// getMaxAmplitude gives the peak since the last call, from 0 to 32767, so results run
			// from 0 to just under 7; 16384 gives 7 * 16384 / 32768.0 = 3.5.
			return 7 * amp / 32768.0;
		} else {
			return 0;
		}
	}

}
