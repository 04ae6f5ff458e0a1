package com.lorrirex.common.okhttp;

/**
 * Listen for requests's progress
 */
public interface ProgressRequestListener {

	void onRequestProgress(long bytesWritten, long contentLength, boolean done);

}
