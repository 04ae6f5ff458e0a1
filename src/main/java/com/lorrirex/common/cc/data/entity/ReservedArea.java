/*
 * Carries a packet's reserved bytes unchanged. The range constructor copies the slice into a new
 * array, but setData, getData and toBytes pass the held array by reference, so later changes to it
 * show up in the serialized output.
 */
package com.lorrirex.common.cc.data.entity;

public class ReservedArea {
	private byte[] mData;

	public ReservedArea() {
		super();
	}

	public ReservedArea(byte[] data) {
		this(data, 0, data == null ? 0 : data.length);
	}

	public ReservedArea(byte[] data, int start, int count) {
		if (start < 0)
			throw new IllegalArgumentException("start should not be less than 0");
		if (count < 0)
			throw new IllegalArgumentException("count should not be less than 0");

		// A null array is accepted only with start and count 0, which leaves the data null so that
		// Packet.toBytes writes no reserved area.
		if (data == null) {
			if (start > 0)
				throw new IllegalArgumentException("data is null, and start greater than 0");
			if (count > 0)
				throw new IllegalArgumentException("data is null, and count greater than 0");
		}
		if (data != null) {
			if (data.length < start + count)
				throw new IllegalArgumentException("the length(" + data.length + ") of data should not be less than " + (start + count));
			mData = new byte[count];
			System.arraycopy(data, start, mData, 0, count);
		}
	}

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] data) {
		mData = data;
	}

	public byte[] toBytes() {
		return mData;
	}
}
