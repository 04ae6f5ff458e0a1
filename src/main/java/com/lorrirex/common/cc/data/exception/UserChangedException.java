package com.lorrirex.common.cc.data.exception;

/**
 * Thrown when the signed-in user changes while a connection is being made.
 */
public class UserChangedException extends Exception {
	private static final long serialVersionUID = -3409285126703951850L;

	public UserChangedException(String msg) {
		super(msg);
	}
}
