/*
 * Checks TcpClient against a loopback ServerSocket whose accepted socket acts as the peer. The
 * first test sends a packet and compares the bytes the peer reads with the expected wire form. A
 * writer thread then feeds frames back, split across reads and joined in one, and the test
 * collects the bodies that receivePacket hands its callback until a bad frame start makes it
 * throw. The second test has the peer close right after accepting and expects both receivePacket
 * and receive to fail with SocketException at once.
 */
package com.lorrirex.common.cc.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.core.Func;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.enums.DeviceType;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpClientTest {
    private static Packet packet(String body) {
        return PacketFactory.createPacket(CipherFactory.DEFAULT_CIPHER_TYPE, DeviceType.Android_Phone,
                new Command((byte) 3, (short) 7), body, null);
    }

    /** The wire form sendPacket writes: TcpClient keys the packet with the default key and IV. */
    private static byte[] wire(String body) throws InvalidPacketException {
        Packet packet = packet(body);
        packet.setSecretKey(CipherFactory.getDefaultSecretKey(CipherFactory.DEFAULT_CIPHER_TYPE));
        packet.setIV(CipherFactory.getDefaultIV(CipherFactory.DEFAULT_CIPHER_TYPE));
        return packet.toBytes();
    }

    private static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }

    @Test
    public void framesAreRebuiltAndSplitAndABadStartIsRefused() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // client; try-with-resources closes the listener even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort());
            client.connect();
            // accept() runs after connect() on the same thread, so the connection is already
            // queued and accept returns at once.
            final Socket peer = server.accept();
            client.sendPacket(packet("ping"));
            byte[] sent = new byte[wire("ping").length];
            // readFully collects exactly as many bytes as the expected frame, however TCP splits
            // them.
            new DataInputStream(peer.getInputStream()).readFully(sent);
            assertArrayEquals(wire("ping"), sent);

            // One frame in three reads (its flag, then past the head into the body, then the rest),
            // two frames in one read, then a frame that does not start with "LY".
            final byte[] first = wire("第一");
            // The first read holds only byte 0, the second bytes 1 to 24, and the third the
            // remainder; the last array puts 'X' and 'Y' where the frame start is checked.
            final byte[][] writes = { Arrays.copyOf(first, 1), Arrays.copyOfRange(first, 1, 25),
                    Arrays.copyOfRange(first, 25, first.length), join(wire("second"), wire("third")),
                    { 'X', 'Y', 18 } };
            new Thread() {
                @Override
                public void run() {
                    try {
                        OutputStream out = peer.getOutputStream();
                        for (byte[] data : writes) {
                            out.write(data);
                            out.flush();
                            // The 300 ms pause after each write makes it likely that each array
                            // reaches the client as its own read, so the split cases are really
                            // exercised.
                            Thread.sleep(300);
                        }
                    } catch (Exception e) {
                        // The test thread never sees this exception; a writer failure shows up
                        // only as missing bodies in the assertion below.
                        throw new IllegalStateException(e);
                    }
                }
            }.start();

            final List<String> bodies = new ArrayList<>();
            try {
                // Returning true lets receiving carry on to the next frame; the only exit expected
                // here is the InvalidPacketException raised by the bad start.
                client.receivePacket(new Func().new One<Packet, Boolean>() {
                    @Override
                    public Boolean invoke(Packet packet) {
                        bodies.add(packet.getBody().getContent());
                        return true;
                    }
                });
                fail("a bad frame start was accepted");
            } catch (InvalidPacketException expected) {
            }
            // Bodies must arrive whole and in order, including the multi-byte UTF-8 body that was
            // split across reads.
            assertEquals(Arrays.asList("第一", "second", "third"), bodies);
            client.close();
            peer.close();
        }
    }

    @Test
    public void aPeerThatClosesEndsTheReceiveAtOnce() throws Exception {
        // Two clients use this listener in turn, so the backlog is 2.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            TcpClient packets = new TcpClient("127.0.0.1", server.getLocalPort(), 3000, 5000, 1024);
            TcpClient bytes = new TcpClient("127.0.0.1", server.getLocalPort(), 3000, 5000, 1024);
            packets.connect();
            // Closing the accepted socket at once gives the client an end of stream with no data
            // before it.
            server.accept().close();
            bytes.connect();
            server.accept().close();
            long start = System.currentTimeMillis();
            try {
                packets.receivePacket(new Func().new One<Packet, Boolean>() {
                    @Override
                    public Boolean invoke(Packet packet) {
                        return true;
                    }
                });
                fail("the peer's close went unnoticed");
            } catch (SocketException expected) {
            }
            try {
                bytes.receive(new Func().new Two<byte[], Integer, Boolean>() {
                    @Override
                    public Boolean invoke(byte[] buffer, Integer length) {
                        return true;
                    }
                });
                fail("the peer's close went unnoticed");
            } catch (SocketException expected) {
            }
            // Both receives together must fail within two seconds, so the peer's close is noticed
            // as soon as it is read rather than after any wait.
            assertTrue(System.currentTimeMillis() - start < 2000);
            packets.close();
            bytes.close();
        }
    }
}
