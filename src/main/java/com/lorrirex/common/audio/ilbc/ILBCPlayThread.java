/*
 * Decodes an iLBC byte stream chunk by chunk and plays the PCM through a streaming 16-bit mono
 * AudioTrack. ILBCPlayer passes a stream already past the file header and sets mPlaying before
 * start; clearing the flag ends the loop after the current chunk. Every exit posts MSG_COMPLETION
 * with the audio id to the player's handler when one is set. If the track was created, the stream
 * is closed and the track released first.
 */
package com.lorrirex.common.audio.ilbc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.lorrirex.common.audio.AudioPlayer;
import com.lorrirex.common.log.Logger;

import java.io.DataInputStream;
import java.io.IOException;

/** The thread of playing iLBC. */
class ILBCPlayThread extends Thread {
	@SuppressWarnings("unused")
	private static final String TAG = "ILBCPlayThread";
	/** Sample length read each time.*/
	private static final int DEFAULT_SAMPLE_LENGTH = 160 * 10;
	
	private volatile boolean mPlaying = false;
	private ILBCPlayer mPlayer;
	private String mAudioId;
	private DataInputStream mDataInputStream;
	private int mSamplingRate;
	private int mMinBufferSize;
	
	public ILBCPlayThread(ILBCPlayer player,
			String audioId,
			DataInputStream dataInputStream, int samplingRate, int minBufferSize) {
		super("iLBC Play Thread");
		this.mPlayer = player;
		this.mAudioId = audioId;
		this.mDataInputStream = dataInputStream;
		this.mSamplingRate = samplingRate;
		this.mMinBufferSize = minBufferSize;
	}
	
	public boolean isPlaying() { return mPlaying; }
	public void setPlaying(boolean playing) { this.mPlaying = playing; }
	
	@Override
	public void run() {
		int read = 0, length = 0;
		AudioTrack audioTrack = null;
		try {
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					mSamplingRate,
					AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					mMinBufferSize,
					AudioTrack.MODE_STREAM);
		} catch(IllegalArgumentException e) {
			Logger.e(TAG, "", e);
			audioTrack = null;
		}
		final Handler handler = mPlayer.getHandler();
		// A track that cannot be built still ends with a completion message, with nothing played.
		if(audioTrack == null) {
			if(handler != null) {
				// playback completed
				handler.obtainMessage(AudioPlayer.MSG_COMPLETION, mAudioId).sendToTarget();
			}
			return;
		}
		byte sampleBuffer[] = new byte[DEFAULT_SAMPLE_LENGTH];
		// Decoded PCM for one read goes here: 1600 * 15 = 24000 bytes.
		byte decodeBuffer[] = new byte[DEFAULT_SAMPLE_LENGTH * 15];
		audioTrack.play();
		while (mPlaying) {
			try {
				read = mDataInputStream.read(sampleBuffer, 0, sampleBuffer.length);
			} catch (IOException e) {
				read = 0;
				Logger.e(TAG, "Failed to read data.", e);
			}
			// End of stream (-1), or a read error mapped to 0, ends playback.
			if (read <= 0) {
				break;
			}
			try {
				length = ILBCCodec.decode(sampleBuffer, 0, read, decodeBuffer, 0);
			} catch(Exception e) {
				length = 0;
				Logger.e(TAG, "Failed to decode.", e);
			}
			if(length <= 0) {
				break;
			}
			// In streaming mode write blocks until the PCM is queued, which paces the loop to
			// playback speed.
			audioTrack.write(decodeBuffer, 0, length);
		}
		if (mDataInputStream != null) {
			try {
				mDataInputStream.close();
			} catch (IOException e) {
				Logger.d(TAG, "", e);
			}
		}
		try {
			audioTrack.stop();
		} catch(IllegalStateException e) {
			Logger.d(TAG, "", e);
		}
		audioTrack.release();
        if(handler != null) {
        	handler.obtainMessage(AudioPlayer.MSG_COMPLETION, mAudioId).sendToTarget();
        }
	}
}
