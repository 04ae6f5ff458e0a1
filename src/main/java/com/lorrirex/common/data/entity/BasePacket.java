/*
 * Base for packets that convert between a byte array and typed fields. The byte-array constructors
 * hand the bytes to the subclass's parse at the given offset, and toBytes serializes the fields
 * back.
 */
package com.lorrirex.common.data.entity;

import com.lorrirex.common.data.exception.InvalidPacketException;

/**
 * 发送报文/响应报文基本实体
 * 
 */
public abstract class BasePacket {
	public BasePacket() {
	}

	public BasePacket(byte[] bytes) throws InvalidPacketException {
		this(bytes, 0);
	}

	/**
	 * parse runs inside this super constructor, before subclass field initializers run, so any
	 * value an initializer assigns replaces what parse stored.
	 */
	public BasePacket(byte[] bytes, int offset) throws InvalidPacketException {
		this.parse(bytes, offset);
	}

	public abstract void parse(byte[] bytes, int offset)
			throws InvalidPacketException;

	public abstract byte[] toBytes() throws InvalidPacketException;
}
