/*
 * Value key pairing a one-byte message type with a short message command. equals and hashCode both
 * use exactly these two fields, so a Command can key hash-based collections. toString prints the
 * pair as [MessageType: t, MessageCommand: c].
 */
package com.lorrirex.common.data.entity;

public class Command {
	private byte mMessageType;
	private short mMessageCommand;

	public byte getMessageType() {
		return mMessageType;
	}

	public void setMessageType(byte messageType) {
		this.mMessageType = messageType;
	}

	public short getMessageCommand() {
		return mMessageCommand;
	}

	public void setMessageCommand(short messageCommand) {
		this.mMessageCommand = messageCommand;
	}

	public Command() {
	}

	public Command(byte type, short command) {
		this.mMessageType = type;
		this.mMessageCommand = command;
	}

	@Override
	public int hashCode() {
		// Both fields are widened to int with their sign kept, so type 1 and command 2 give
		// 31*(31*1+2)+1 = 1024.
		final int prime = 31;
		int result = 1;
		result = prime * result + mMessageCommand;
		result = prime * result + mMessageType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact-class test means a subclass instance never equals a plain Command, even when
		// both fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		Command other = (Command) obj;
		if (mMessageCommand != other.mMessageCommand) {
			return false;
		}
		return mMessageType == other.mMessageType;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append('[')
				.append("MessageType: ")
				.append(mMessageType)
				.append(", MessageCommand: ")
				.append(mMessageCommand)
				.append(']');
		return sb.toString();
	}
}
