/*
 * Records microphone audio with Android's MediaRecorder into an AMR narrowband file. onStarting
 * builds and configures a new recorder, prepares and starts it, and on either failure releases it
 * and returns false; onStopping stops and releases it. When maxDuration is positive, the
 * recorder's max-duration event is relayed to the inherited handler as message 20000.
 * calculateVolumeLevel scales the live peak amplitude.
 */
package com.lorrirex.common.audio.amr;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

public class AmrRecorder extends AudioRecorder {
	@SuppressWarnings("unused")
	private static final String TAG = "AmrRecorder";
	private MediaRecorder mMediaRecorder;
	
	public AmrRecorder() {
		super();
	}
	
	public AmrRecorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}
	
	public AmrRecorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}
	
	@Override
	public FileType getType() {
		return FileType.AMR;
	}
	@Override
	protected boolean onStarting(String audioPath, int samplingRate, int maxDuration) {
		mMediaRecorder = new MediaRecorder();
        // MediaRecorder needs the source before the output format, and the format before the
        // encoder and file; other orders throw IllegalStateException.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// From API 15 the raw AMR_NB container is selected; older releases fall back to a 3GPP
		// container, with the AMR_NB encoder either way.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        	mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		} else {
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		}
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(audioPath);
        mMediaRecorder.setMaxDuration(maxDuration);
    	mMediaRecorder.setAudioSamplingRate(samplingRate);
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
			// A stop with no audio captured throws; it is only logged so the recorder is still
			// released.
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
			// Scales a peak of 0 to 32767 into 0 to under 7; 8192 gives 7 * 8192 / 32768.0 = 1.75.
			return 7 * amp / 32768.0;
		} else {
			return 0;
		}
	}

}
