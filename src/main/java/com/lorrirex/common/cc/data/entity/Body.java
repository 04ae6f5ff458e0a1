/*
 * Holds a packet body as text: the constructors decode a byte range as UTF-8, and toBytes encodes
 * the text back as UTF-8, so valid UTF-8 input round-trips to the same bytes.
 */
package com.lorrirex.common.cc.data.entity;

import java.io.UnsupportedEncodingException;

public class Body {
	private String mContent;

	public Body() {
		super();
	}

	public Body(byte[] data) {
		this(data, 0, data == null ? 0 : data.length);
	}

	public Body(byte[] data, int start, int count) {
		if (start < 0)
			throw new IllegalArgumentException("start should not be less than 0");
		if (count < 0)
			throw new IllegalArgumentException("count should not be less than 0");

		// A null array is accepted only when start and count are both 0, which leaves the content
		// null. Packet.parse relies on this when a packet has no body.
		if (data == null) {
			if (start > 0)
				throw new IllegalArgumentException("data is null, and start greater than 0");
			if (count > 0)
				throw new IllegalArgumentException("data is null, and count greater than 0");
		}
		if (data != null) {
			if (data.length < start + count)
				throw new IllegalArgumentException("the length(" + data.length + ") of data should not be less than " + (start + count));
			try {
				mContent = new String(data, start, count, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException("data is invalid");
			}
		}
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public byte[] toBytes() {
		if (mContent == null)
			return null;

		try {
			return mContent.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e ) {
			throw new IllegalArgumentException("content is invalid: " + mContent);
		}
	}
}
