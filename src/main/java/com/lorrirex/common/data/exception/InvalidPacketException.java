/*
 * Checked exception declared by BasePacket's constructors, parse and toBytes. The no-argument form
 * supplies a fixed default message; the other forms pass the message and cause to Exception.
 */
package com.lorrirex.common.data.exception;

public class InvalidPacketException extends Exception {
	private static final long serialVersionUID = 6929698900882437122L;

	public InvalidPacketException() {
		super("A InvalidPacketException has occurred.");
	}

	public InvalidPacketException(String msg) {
		super(msg);
	}

	public InvalidPacketException(String msg, Throwable t) {
		super(msg, t);
	}

	public InvalidPacketException(Throwable t) {
		super(t);
	}
}
