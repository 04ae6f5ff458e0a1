/*
 * Reads and writes the fixed 18-byte packet head in Packet.BYTE_ORDER (big-endian). The array
 * constructor decodes the fields at fixed offsets, and toBytes writes them back in the same order,
 * so the two must change together. Packet.parse builds a Head from the bytes just after the 3-byte
 * front. Packet.toBytes overwrites the body and reserved counts before serializing it.
 */
package com.lorrirex.common.cc.data.entity;

import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.DeviceType;
import com.lorrirex.common.util.NumberConvert;

import java.nio.ByteBuffer;

public class Head {
	private byte mVersion;
	private CipherType mCipherType;
	private DeviceType mDeviceType;
	private Command mCommand;
	private int mSessionId;
	private short mBodyCount;
	private short mErrorCode;
	private int mReservedAreaCount;

	public Head() {
		super();
	}

	public Head(byte[] data) throws InvalidPacketException {
		this(data, 0);
	}

	public Head(byte[] data, int start) throws InvalidPacketException {
		if (start < 0)
			throw new IllegalArgumentException("start should not be less than 0");

		// Only the 18 head bytes from start are checked here; Packet.parse checks the body and
		// reserved area that follow.
		int length = Packet.HEAD_LENGTH;
		if (data == null || data.length < start + length)
			throw new IllegalArgumentException("the length(" + (data == null ? 0 : data.length)
					+ ") of data should not be less than " + (start + length));

		// Offsets from start: version 0, cipher 1, device 2, message type 3, command 4-5, session
		// id 6-9, body count 10-11, error code 12-13, reserved count 14-17.
		int bias = start;
		mVersion = data[bias];
		mCipherType = CipherType.valueOf(data[++bias]);
		mDeviceType = DeviceType.valueOf(data[++bias]);
		
		mCommand = new Command(data[++bias], NumberConvert.convertShort(data, ++bias, Packet.BYTE_ORDER));
		// bias still points at the start of the command short, so adding 2 steps to offset 6. Each
		// later += skips the width of the field just read.
		mSessionId = NumberConvert.convertInt(data, bias += 2, Packet.BYTE_ORDER);
		mBodyCount = NumberConvert.convertShort(data, bias += 4, Packet.BYTE_ORDER);
		mErrorCode = NumberConvert.convertShort(data, bias += 2, Packet.BYTE_ORDER);
		mReservedAreaCount = NumberConvert.convertInt(data, bias += 2, Packet.BYTE_ORDER);

		// Counts are read as signed values, so a set top bit in the count bytes gives a negative
		// number and the head is rejected.
		if (mBodyCount < 0)
			throw new InvalidPacketException("BodyCount should not be less than 0");
		if (mReservedAreaCount < 0)
			throw new InvalidPacketException("ReservedAreaCount should not be less than 0");
	}

	public byte getVersion() {
		return mVersion;
	}

	public void setVersion(byte version) {
		mVersion = version;
	}

	public CipherType getCipherType() {
		return mCipherType;
	}

	public void setCipherType(CipherType cipherType) {
		mCipherType = cipherType;
	}

	public DeviceType getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		mDeviceType = deviceType;
	}

	public Command getCommand() {
		return mCommand;
	}

	public void setCommand(Command command) {
		mCommand = command;
	}

	public int getSessionId() {
		return mSessionId;
	}

	public void setSessionId(int sessionId) {
		mSessionId = sessionId;
	}

	public short getBodyCount() {
		return mBodyCount;
	}

	public void setBodyCount(short bodyCount) {
		mBodyCount = bodyCount;
	}

	public short getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(short errorCode) {
		mErrorCode = errorCode;
	}

	public int getReservedAreaCount() {
		return mReservedAreaCount;
	}

	public void setReservedAreaCount(int reservedAreaCount) {
		mReservedAreaCount = reservedAreaCount;
	}

	@SuppressWarnings("boxing")
	public byte[] toBytes() {
		ByteBuffer buffer = ByteBuffer.allocate(Packet.HEAD_LENGTH);
		buffer.order(Packet.BYTE_ORDER);
		
		buffer.put(mVersion);
		buffer.put(mCipherType.value());
		buffer.put(mDeviceType.value());
		buffer.put(mCommand.getMessageType());
		buffer.putShort(mCommand.getMessageCommand());
		buffer.putInt(mSessionId);
		buffer.putShort(mBodyCount);
		buffer.putShort(mErrorCode);
		buffer.putInt(mReservedAreaCount);
		
		return buffer.array();
	}
}
