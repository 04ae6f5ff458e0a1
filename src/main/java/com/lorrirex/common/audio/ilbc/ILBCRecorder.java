/*
 * Records microphone audio to an iLBC file. onStarting opens a 16-bit mono AudioRecord, writes
 * ILBCCodec.HEAD at the start of the file, starts capture and hands the recorder and stream to an
 * ILBCRecordThread, which closes both when it ends. If a step before that fails, the recorder is
 * released, the partial file deleted and false returned. onStopping only signals the thread, and
 * calculateVolumeLevel reads the thread's latest peak.
 */
package com.lorrirex.common.audio.ilbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.lorrirex.common.audio.AudioRecorder;
import com.lorrirex.common.enums.FileType;
import com.lorrirex.common.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ILBCRecorder extends AudioRecorder {
	@SuppressWarnings("unused")
	private static final String TAG = "ILBCRecorder";
    private ILBCRecordThread mThread;
	
	public ILBCRecorder() {
		super();
	}
	
	public ILBCRecorder(int samplingRate, int maxDuration) {
		super(samplingRate, maxDuration);
	}
	
	public ILBCRecorder(int samplingRate, int maxDuration, Handler handler) {
		super(samplingRate, maxDuration, handler);
	}
	
	@Override
	public FileType getType() {
		return FileType.iLBC;
	}

	@Override
	protected boolean onStarting(String audioPath,
			int samplingRate, int maxDuration) {
		int bufferSize = AudioRecord.getMinBufferSize(samplingRate,
    			AudioFormat.CHANNEL_IN_MONO,
    			AudioFormat.ENCODING_PCM_16BIT);
    	if(bufferSize < 0) {
    		Logger.w(TAG, "Failed to AudioRecord.getMinBufferSize");
			return false;
    	}
    	// round the buffer size up to a multiple of 480 bytes
    	int block = 480;
    	// For example 3584 % 480 = 224, so 256 is added, giving 3840.
    	int remainder = bufferSize % block;
    	if(remainder != 0) {
    		bufferSize += (block - remainder);
    	}
    	// The rounded size is also the chunk the thread reads and encodes each pass.
    	AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
    			samplingRate,
    			AudioFormat.CHANNEL_IN_MONO,
    			AudioFormat.ENCODING_PCM_16BIT,
    			bufferSize);
    	FileOutputStream fileOutput;
    	File file = new File(audioPath);
    	try {
			fileOutput = new FileOutputStream(file);
			// 文件头
			fileOutput.write(ILBCCodec.HEAD.getBytes());
		} catch (FileNotFoundException e) {
			Logger.w(TAG, "Failed to create file: " + audioPath, e);
			audioRecord.release();
			if(file.exists()) {
				file.delete();
			}
			return false;
		} catch (IOException e) {
			Logger.w(TAG, "Failed to write File Header: " + audioPath, e);
			audioRecord.release();
			if(file.exists()) {
				file.delete();
			}
			return false;
		}
        try {
        	// An AudioRecord left uninitialised by its constructor throws here instead of
        	// recording.
        	audioRecord.startRecording();
        } catch(IllegalStateException e) {
        	Logger.w(TAG, "Failed to startRecording.", e);
        	audioRecord.release();
        	try {
        		fileOutput.close();
    		} catch (IOException e1) {
    			Logger.d(TAG, "", e1);
    		}
        	if(file.exists()) {
				file.delete();
			}
			return false;
        }
        mThread = new ILBCRecordThread(audioRecord, fileOutput, bufferSize, maxDuration, getHandler());
        mThread.setRecording(true);
        mThread.start();
		return true;
	}

	@Override
	protected void onStopping() {
		if (mThread != null) {
			// The thread finishes its current pass before seeing the flag; this method does not
			// wait, and the thread closes the file.
			mThread.setRecording(false);
			mThread.interrupt();
			mThread = null;
		}
	}

	@Override
	protected double calculateVolumeLevel() {
		// Read once into a local so a concurrent onStopping cannot null it between the check and
		// the call.
		ILBCRecordThread thread = mThread;
		if(thread != null) {
			return 7.0 * thread.getAmplitude() / 32768.0;
		} else {
			return 0;
		}
	}

}
