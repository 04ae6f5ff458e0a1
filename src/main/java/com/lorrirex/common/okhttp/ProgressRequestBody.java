/*
 * Wraps a RequestBody so uploads report progress. Content type and length come from the wrapped
 * body. writeTo routes the bytes through a counting sink that calls the listener after each chunk
 * it passes on.
 */
package com.lorrirex.common.okhttp;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 上传进度: 写出请求体时回调 ProgressRequestListener
 */
public class ProgressRequestBody extends RequestBody {

	private final RequestBody mRequestBody;

	private final ProgressRequestListener mListener;

	public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
		mRequestBody = requestBody;
		mListener = listener;
	}

	@Override
	public MediaType contentType() {
		return mRequestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return mRequestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		final long contentLength = contentLength();
		// Each writeTo call builds a new counter, so a repeated write starts again from zero.
		BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
			private long mBytesWritten = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				mBytesWritten += byteCount;
				// done is true when the running total reaches the length, for example 4096 of
				// 4096; an unknown length of -1 never matches.
				mListener.onRequestProgress(mBytesWritten, contentLength, mBytesWritten == contentLength);
			}
		});
		mRequestBody.writeTo(progressSink);
		// Pushes bytes still buffered in progressSink through to the real sink before returning.
		progressSink.flush();
	}
}
