/*
 * Checks Packet's wire form. Each CipherType must survive toBytes and parse with every head field,
 * the body and the reserved bytes intact. Damaged or short input must be refused: framing faults
 * are expected as IllegalArgumentException, while bad counts and cipher text that cannot be
 * decrypted are expected as InvalidPacketException. Building and parsing both need the type's
 * default key and IV set on the packet first.
 */
package com.lorrirex.common.cc.data.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.enums.DeviceType;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    /**
     * Returns the same packet it was given, so it can wrap a createPacket call or a new Packet
     * inline.
     */
    private static Packet keyed(Packet packet, CipherType type) {
        packet.setSecretKey(CipherFactory.getDefaultSecretKey(type));
        packet.setIV(CipherFactory.getDefaultIV(type));
        return packet;
    }

    /**
     * An AES packet with a zeroed Command, returned as wire bytes; every corruption case starts
     * from this output.
     */
    private static byte[] aesBytes(String body, byte[] reserved) throws InvalidPacketException {
        return keyed(PacketFactory.createPacket(CipherType.AES, DeviceType.Android_Phone,
                new Command((byte) 0, (short) 0), body, reserved), CipherType.AES).toBytes();
    }

    @Test
    public void everyCipherTypeRoundTripsThroughTheWireForm() throws Exception {
        // -32768 is the smallest short, so a sign error in writing or reading the command would
        // show up.
        Command command = new Command((byte) 12, (short) -32768);
        for (CipherType type : CipherType.values()) {
            byte[] wire = keyed(PacketFactory.createPacket(type, DeviceType.Android_Pad, command,
                    "{\"ticket\":\"票据-1\"}", new byte[] { 7, 9 }), type).toBytes();
            // The frame starts with 'L', and its third byte is the head length.
            assertEquals('L', wire[0]);
            assertEquals(Packet.HEAD_LENGTH, wire[2]);

            // Copying the frame to offset 5 of a larger array checks that parse starts at the
            // given offset and ignores the bytes before it.
            byte[] framed = new byte[wire.length + 5];
            System.arraycopy(wire, 0, framed, 5, wire.length);
            Packet parsed = keyed(new Packet(), type);
            parsed.parse(framed, 5);

            Head head = parsed.getHead();
            assertEquals(type, head.getCipherType());
            assertEquals(Packet.VERSION, head.getVersion());
            assertEquals(DeviceType.Android_Pad, head.getDeviceType());
            assertEquals(command, head.getCommand());
            // Two reserved bytes were passed in, so the head's reserved count must be 2.
            assertEquals(2, head.getReservedAreaCount());
            assertEquals("{\"ticket\":\"票据-1\"}", parsed.getBody().getContent());
            assertArrayEquals(new byte[] { 7, 9 }, parsed.getReservedArea().getData());
        }
        // No body under None sends nothing; under AES an empty body is sent with its length prefix.
        Packet none = new Packet(keyed(PacketFactory.createPacket(CipherType.None, DeviceType.Android_Phone,
                new Command(), null, null), CipherType.None).toBytes());
        assertNull(none.getBody().getContent());
        assertEquals(0, none.getHead().getBodyCount());
        Packet empty = keyed(new Packet(), CipherType.AES);
        empty.parse(aesBytes(null, null), 0);
        assertEquals("", empty.getBody().getContent());
    }

    @Test
    public void framingErrorsAreRejected() throws Exception {
        byte[] good = aesBytes("hello", null);
        // Each variant copies the good frame and breaks one thing; here it is the second start
        // byte, then the head-length byte.
        byte[] badFlag = good.clone();
        badFlag[1] = 'X';
        byte[] badHeadLength = good.clone();
        badHeadLength[2] = 17;
        byte[] negativeBody = good.clone();
        // Offsets count from the 3-byte start; setting the top bit at 3 + 10 and at 3 + 14 is
        // expected to make the body count and the reserved count negative.
        negativeBody[3 + 10] = (byte) 0x80;
        byte[] negativeReserved = good.clone();
        negativeReserved[3 + 14] = (byte) 0x80;
        // Keeps the head and a single body byte, fewer than the body's length prefix needs, while
        // the byte at 3 + 11 makes the head declare a body.
        byte[] bodyShorterThanPrefix = Arrays.copyOf(good, 3 + 18 + 1);
        bodyShorterThanPrefix[3 + 11] = 1;
        // Drops the last byte and lowers the byte at 3 + 11 by one; this case is expected to fail
        // only once the shortened cipher text is decrypted, hence InvalidPacketException.
        byte[] cutCipherText = Arrays.copyOf(good, good.length - 1);
        cutCipherText[3 + 11]--;
        // A null array, a bare start, a head cut to 3 + 17 bytes and a frame missing its last byte
        // must all fail the framing checks.
        byte[][] invalid = { null, { 'L', 'Y' }, badFlag, badHeadLength, Arrays.copyOf(good, 3 + 17),
                Arrays.copyOf(good, good.length - 1), bodyShorterThanPrefix };
        for (byte[] data : invalid) {
            try {
                keyed(new Packet(), CipherType.AES).parse(data, 0);
                fail("accepted " + Arrays.toString(data));
            } catch (IllegalArgumentException expected) {
            }
        }
        for (byte[] data : new byte[][] { negativeBody, negativeReserved, cutCipherText }) {
            try {
                keyed(new Packet(), CipherType.AES).parse(data, 0);
                fail("accepted " + Arrays.toString(data));
            } catch (InvalidPacketException expected) {
            }
        }
    }
}
