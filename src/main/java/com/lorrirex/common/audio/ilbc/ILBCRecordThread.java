/*
 * Reads 16-bit mono PCM from an already-started AudioRecord, encodes each chunk with ILBCCodec and
 * appends it to an open file. It keeps the peak sample of the last written chunk for volume
 * display. ILBCRecorder writes the file header, sets mRecording and starts the thread; clearing
 * the flag ends the loop. The loop also stops on max duration (message 20000), a read or encode
 * failure (20001) or a write failure (20002). On every exit the file is closed and the recorder
 * stopped and released.
 */
package com.lorrirex.common.audio.ilbc;

import android.media.AudioRecord;
import android.os.Handler;

import com.lorrirex.common.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/** The thread of writing iLBC file. */
class ILBCRecordThread extends Thread {
	@SuppressWarnings("unused")
	private static final String TAG = "ILBCRecordThread";
	
	private volatile boolean mRecording = false;
	/**
	 * Volatile because ILBCRecorder reads it from another thread.
	 */
	private volatile double mAmplitude;
	private AudioRecord mAudioRecord;
	private FileOutputStream mFileOutput;
	private int mMinBufferSize;
	private int mMaxDuration;
	private Handler mHandler;
	
	public ILBCRecordThread(AudioRecord audioRecord,
			FileOutputStream fileOutputStream, int minBufferSize, int maxDuration, Handler handler) {
		super("iLBC Record Thread");
		this.mAudioRecord = audioRecord;
		this.mFileOutput = fileOutputStream;
		this.mMinBufferSize = minBufferSize;
		this.mMaxDuration = maxDuration;
		this.mHandler = handler;
		this.mAmplitude = 0;
	}
	
	public boolean isRecording() { return mRecording; }
	public void setRecording(boolean recording) { this.mRecording = recording; }
	
	public double getAmplitude() { return mAmplitude; }

	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		int read = 0, length = 0;
		byte[] audioData = new byte[mMinBufferSize];
		byte[] output = new byte[mMinBufferSize];
		// Wall-clock milliseconds; with maxDuration 60000, recording ends at the first check past
		// 60000 ms.
		long previousTime = new Date().getTime();
		while(mRecording) {
			if(mMaxDuration > 0) {
				if(new Date().getTime() - previousTime > mMaxDuration) {
					if(mHandler != null) {
						// max duration reached
						mHandler.sendEmptyMessage(20000);
					}
					break;
				}
			}
			read = mAudioRecord.read(audioData, 0, audioData.length);// AudioRecord.ERROR_INVALID_OPERATION
			
			if (read < 0) {
				if(mHandler != null) {
					// recording or encoding failed
					mHandler.sendEmptyMessage(20001);
				}
				Logger.w(TAG, "Failed to mAudioRecord.read");
				break;
			}
			// Rechecking mRecording after the blocking read keeps a chunk read during stopping out
			// of the file.
			if(read > 0 && mRecording) {
				length = ILBCCodec.encode(audioData, 0, read, output, 0);
				if(length < 0) {
					if(mHandler != null) {
						mHandler.sendEmptyMessage(20001);
					}
					Logger.w(TAG, "Failed to ILBCCodec.encode");
					break;
				} else if(length > 0 && mRecording) {
					try {
						mFileOutput.write(output, 0, length);
					} catch (IOException e) {
						if(mHandler != null) {
							// writing the file failed
							mHandler.sendEmptyMessage(20002);
						}
						Logger.w(TAG, "Failed to write file.", e);
						break;
					}
					mAmplitude = calculateAmplitude(audioData, read);
				}
			}
		}
		try {
			mFileOutput.close();
		} catch (IOException e) {
			Logger.d(TAG, "", e);
		}
        try {
        	mAudioRecord.stop();
        } catch(IllegalStateException e) {
        	Logger.d(TAG, "", e);
        }
        mAudioRecord.release();
	}
	
	/**
	 * Returns the largest little-endian 16-bit sample, or 0 if none is positive; an odd trailing
	 * byte is ignored. Bytes 0x34, 0x12 give 4660, and 0x00, 0xFF give -256 because the high byte
	 * is sign-extended.
	 */
	private double calculateAmplitude(byte[] audioData, int len) {
		int i, count, j, value;
		// 最高音量
		double max = 0;
		count = len / 2;
		for (i = 0; i < count; i++) {
			j = i * 2;
			value = (audioData[j] & 0xFF) | (audioData[j + 1] << 8);
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

}
