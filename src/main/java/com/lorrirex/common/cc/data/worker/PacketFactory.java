package com.lorrirex.common.cc.data.worker;

import com.lorrirex.common.cc.data.entity.Body;
import com.lorrirex.common.cc.data.entity.Head;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.entity.ReservedArea;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.DeviceType;

public class PacketFactory {
	/**
	 * A packet of the current version with session id and error code 0; the counts in its head
	 * are set by toBytes, and its key and IV by whoever sends it.
	 */
	public static Packet createPacket(CipherType cipherType, DeviceType deviceType, Command command, String body,
			byte[] reservedArea) {
		Head head = new Head();
		head.setVersion(Packet.VERSION);
		head.setCipherType(cipherType);
		head.setDeviceType(deviceType);
		head.setCommand(command);

		Body packetBody = new Body();
		packetBody.setContent(body);
		return new Packet(head, packetBody, new ReservedArea(reservedArea));
	}
}
