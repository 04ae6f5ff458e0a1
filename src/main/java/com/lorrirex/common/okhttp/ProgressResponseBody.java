/*
 * Wraps a ResponseBody so downloads report progress. Reads go through a counting source that tells
 * the listener the running byte total after every read.
 */
package com.lorrirex.common.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 下载进度: 读取响应体时回调 ProgressResponseListener
 */
public class ProgressResponseBody extends ResponseBody {

	private final ResponseBody mResponseBody;

	private final ProgressResponseListener mListener;

	private BufferedSource mSource;

	public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
		mResponseBody = responseBody;
		mListener = listener;
	}

	@Override
	public MediaType contentType() {
		return mResponseBody.contentType();
	}

	@Override
	public long contentLength() {
		return mResponseBody.contentLength();
	}

	@Override
	public BufferedSource source() {
		// The counting source is built once and cached, so repeated source() calls share one
		// running total.
		if (mSource == null) {
			mSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
				private long mBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long read = super.read(sink, byteCount);
					// At end of stream read returns -1, which adds nothing to the total but sets
					// done to true.
					mBytesRead += read != -1 ? read : 0;
					mListener.onResponseProgress(mBytesRead, contentLength(), read == -1);
					return read;
				}
			});
		}
		return mSource;
	}
}
