/*
 * Frames a packet as the flag bytes 'L','Y', a head-length byte of 18, the Head, an encrypted body
 * area and an optional reserved area. parse checks the front and reads the Head. It then decrypts
 * the body with the cipher named in the head, using the key and IV currently set on this packet,
 * and copies the reserved bytes. toBytes does the reverse and rewrites the head's counts to match
 * what it writes. For AES, DES and DESede the body area starts with a 2-byte plain length, which
 * is used to cut the decrypted bytes to the real body length.
 */
package com.lorrirex.common.cc.data.entity;

import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cipher.BaseCipher;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.entity.BasePacket;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.util.NumberConvert;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Packet extends BasePacket {
	public static final byte FRONT_LENGTH = 3;
	public static final byte HEAD_LENGTH = 18;

	public static final byte VERSION = 1;
	public static final ByteOrder BYTE_ORDER = ByteOrder.BIG_ENDIAN;
	public static final byte[] HEAD_FLAG = { 'L', 'Y' };

	private Head mHead;
	private Body mBody;
	private ReservedArea mReservedArea;

	private byte[] mSecretKey;
	private byte[] mIV;

	/**
	 * Callback slot that this class only stores; transient keeps it out of Java serialization.
	 */
	private transient Action.Three<Packet, Boolean, Throwable> mSentAction;

	public Packet() {
		super();
	}

	public Packet(byte[] data) throws InvalidPacketException {
		super(data);
	}

	public Packet(byte[] data, int start) throws InvalidPacketException {
		super(data, start);
	}

	public Packet(Head head, Body body, ReservedArea reservedArea) {
		mHead = head;
		mBody = body;
		mReservedArea = reservedArea;
	}

	public Head getHead() {
		return mHead;
	}

	public void setHead(Head head) {
		mHead = head;
	}

	public Body getBody() {
		return mBody;
	}

	public void setBody(Body body) {
		mBody = body;
	}

	public ReservedArea getReservedArea() {
		return mReservedArea;
	}

	public void setReservedArea(ReservedArea reservedArea) {
		mReservedArea = reservedArea;
	}

	
	public byte[] getSecretKey() {
		return mSecretKey;
	}

	public void setSecretKey(byte[] secretKey) {
		mSecretKey = secretKey;
	}

	public byte[] getIV() {
		return mIV;
	}

	public void setIV(byte[] iv) {
		mIV = iv;
	}

	public Action.Three<Packet, Boolean, Throwable> getSentAction() {
		return mSentAction;
	}

	public void setSentAction(Action.Three<Packet, Boolean, Throwable> action) {
		mSentAction = action;
	}

	/**
	 * Length of the plain body length field that precedes the encrypted body.
	 * @return 2 for block ciphers, otherwise 0
	 */
	public short getLengthAheadOfRealBody() {
		// This dereferences mHead, so the head must be set before this is called.
		switch (mHead.getCipherType()) {
		case AES:
		case DES:
		case DESede:
			return 2;

		default:
			return 0;
		}
	}

	@Override
	public void parse(byte[] data, int start) throws InvalidPacketException {
		if (data == null || data.length < start + FRONT_LENGTH)
			throw new IllegalArgumentException("data is invalid");

		int bias = start;
		if (data[bias] != HEAD_FLAG[0] || data[bias + 1] != HEAD_FLAG[1]) 
			throw new IllegalArgumentException("the flag of data is not 'LY'");
		bias += 2;
		if (data[bias] != HEAD_LENGTH)
			throw new IllegalArgumentException("data is invalid, the length of head is not " + HEAD_LENGTH + ": " + data[bias]);
		bias += 1;
		
		mHead = new Head(data, bias);
		short bodyCount = mHead.getBodyCount();
		int reservedAreaCount = mHead.getReservedAreaCount();
		if (bodyCount < 0)
			throw new IllegalArgumentException("The count of body is negative: " + bodyCount);
		if (reservedAreaCount < 0)
			throw new IllegalArgumentException("The count of reserved area is negative: " + reservedAreaCount);
		// The sum is taken as a long so that a large reserved count cannot overflow int and slip
		// past the length check.
		long packetEnd = (long)bias + Packet.HEAD_LENGTH + bodyCount + reservedAreaCount;
		if (data.length < packetEnd)
			throw new IllegalArgumentException("the length(" + data.length + ") of data should not be less than " + packetEnd);

		byte[] body = null;
		byte[] reservedArea = null;
		short bodyLength = 0;

		if (bodyCount > 0) {
			short lengthAheadOfRealBody = this.getLengthAheadOfRealBody();
			if (bodyCount < lengthAheadOfRealBody)
				throw new IllegalArgumentException("The count of body is less than 'lengthAheadOfRealBody': "
						+ bodyCount + ", " + lengthAheadOfRealBody);

			// A body area that holds only the 2-byte prefix becomes an empty body without running
			// the cipher.
			if (bodyCount > lengthAheadOfRealBody) {
				try {
					BaseCipher cipher = CipherFactory.createCipher(mHead.getCipherType(), mSecretKey, mIV);
					body = cipher.decrypt(data, bias + Packet.HEAD_LENGTH + lengthAheadOfRealBody, bodyCount - lengthAheadOfRealBody);
				} catch (Exception e) {
					throw new InvalidPacketException("Failed to decrypt the body of packet.", e);
				}

				// With no prefix, the decrypted length is the body length. Otherwise the prefix,
				// read from the first two bytes of the body area, gives the length. Body then
				// keeps only that many decrypted bytes and throws if the prefix exceeds them.
				bodyLength = lengthAheadOfRealBody == 0 ? (short)body.length : NumberConvert.convertShort(data, bias + Packet.HEAD_LENGTH, Packet.BYTE_ORDER);
			} else {
				body = new byte[0];
				bodyLength = 0;
			}
		}
		if (reservedAreaCount > 0) {
			reservedArea = new byte[reservedAreaCount];
			// The reserved area starts right after the whole body area, prefix included.
			System.arraycopy(data, bias + Packet.HEAD_LENGTH + bodyCount, reservedArea, 0, reservedAreaCount);
		}
		
		mBody = new Body(body, 0, bodyLength);
		mReservedArea = new ReservedArea(reservedArea);
	}

	@Override
	@SuppressWarnings("boxing")
	public byte[] toBytes() throws InvalidPacketException {
		if (mHead == null)
			throw new NullPointerException("Head is null");

		short lengthAheadOfRealBody = this.getLengthAheadOfRealBody();
		// Both mBody and mReservedArea are dereferenced, so they must be non-null even when empty.
		byte[] body = mBody.toBytes();
		// A block cipher always gets a body, so a null body is still encrypted and framed with a
		// prefix of 0.
		if (lengthAheadOfRealBody != 0 && body == null)
			body = new byte[0];
		byte[] realBody = null;
		short bodyLength = 0;
		short realBodyLength = 0;
		short bodyCount = 0;
		if (body != null) {
			try {
				BaseCipher cipher =	CipherFactory.createCipher(mHead.getCipherType(), mSecretKey, mIV);
				realBody = cipher.encrypt(body);
			} catch (Exception e) {
				throw new InvalidPacketException("Failed to encrypt the packet.", e);
			}

			bodyLength = (short)body.length;
			realBodyLength = (short)realBody.length;
			// Example: a 5-byte body whose ciphertext is 16 bytes gives bodyLength 5,
			// realBodyLength 16 and, with a 2-byte prefix, bodyCount 18.
			bodyCount = (short)(lengthAheadOfRealBody + realBodyLength);
		}

		byte[] reservedArea = mReservedArea.toBytes();
		int reservedAreaCount = reservedArea == null ? 0 : reservedArea.length;

		mHead.setBodyCount(bodyCount);
		mHead.setReservedAreaCount(reservedAreaCount);

		ByteBuffer buffer = ByteBuffer.allocate(FRONT_LENGTH + HEAD_LENGTH + bodyCount + reservedAreaCount);
		buffer.order(Packet.BYTE_ORDER);

		buffer.put(Packet.HEAD_FLAG);
		buffer.put(Packet.HEAD_LENGTH);
		buffer.put(mHead.toBytes());
		// bodyCount differs from realBodyLength only when a prefix is counted, so this writes the
		// plain length just before the ciphertext.
		if (bodyCount != realBodyLength)
			buffer.putShort(bodyLength);
		if (realBody != null)
			buffer.put(realBody);
		if (reservedArea != null)
			buffer.put(reservedArea);

		return buffer.array();
	}
}
