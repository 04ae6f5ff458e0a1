/*
 * Tests BaseShortConnector's request and reply send. First it makes one round trip through a
 * PacketPort, whose reply must keep the command and body and carry error code 0. Then it runs
 * twice against a bare ServerSocket whose accept thread reads one request, switches the
 * application's user id, on the second run also connects through the same connector as the new
 * user, and finally writes a reply. In both runs send must throw UserChangedException. wire()
 * gives the exact bytes of a packet, used both to size the server's read and as its reply.
 */
package com.lorrirex.common.cc.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.exception.UserChangedException;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.enums.DeviceType;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import mpserver.PacketPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseShortConnectorTest {
    private static final Command COMMAND = new Command((byte) 4, (short) 2);

    /** A caller's connector: the server is named by its subclass. */
    static class Connector extends BaseShortConnector {
        private final int mPort;

        Connector(Context context, int port) {
            super(context);
            mPort = port;
        }

        @Override
        public String getServerIP() {
            return "127.0.0.1";
        }

        @Override
        public int getServerPort() {
            return mPort;
        }

        @Override
        public byte getConnectorType() {
            // A fixed connector type of 1, which this connector reports.
            return 1;
        }
    }

    private static Packet packet(String body) {
        return PacketFactory.createPacket(CipherFactory.DEFAULT_CIPHER_TYPE, DeviceType.Android_Phone, COMMAND, body, null);
    }

    /** The wire form: both ends key packets with the default key and IV. */
    private static byte[] wire(String body) throws InvalidPacketException {
        Packet packet = packet(body);
        packet.setSecretKey(CipherFactory.getDefaultSecretKey(CipherFactory.DEFAULT_CIPHER_TYPE));
        packet.setIV(CipherFactory.getDefaultIV(CipherFactory.DEFAULT_CIPHER_TYPE));
        return packet.toBytes();
    }

    @Test
    public void sendReturnsTheRepliesAndAUserChangeDuringTheCallThrows() throws Exception {
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setUserId("u-1");
        PacketPort port = new PacketPort();
        try {
            // The body holds non-ASCII text, so the echo also checks that it survives encoding
            // both ways.
            Packet reply = new Connector(app, port.start(0)).send(packet("{\"Plate\":\"粤A12345\"}"));
            assertEquals(COMMAND, reply.getHead().getCommand());
            assertEquals(0, reply.getHead().getErrorCode());
            assertEquals("{\"Plate\":\"粤A12345\"}", reply.getBody().getContent());
        } finally {
            port.stop();
        }

        // The user signs in as someone else while the request is on its way; the second time,
        // another thread then connects through the same connector as the new user.
        for (final boolean otherConnects : new boolean[] { false, true }) {
            // Reset on each pass, because the server thread moves the user to u-2.
            app.setUserId("u-1");
            // A backlog of 1 on the loopback address, since only the connector connects.
            try (final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                final Connector connector = new Connector(app, server.getLocalPort());
                new Thread() {
                    @Override
                    public void run() {
                        try (Socket peer = server.accept()) {
                            // Reads exactly the length of the wire form of "{}", so the request
                            // must encode to that many bytes for the read to finish.
                            new DataInputStream(peer.getInputStream()).readFully(new byte[wire("{}").length]);
                            // The user changes after the request arrives and before the reply is
                            // written, so the change falls inside send's call.
                            app.setUserId("u-2");
                            // On the second pass a new connection is opened as u-2 through the
                            // same connector before the old request's reply is sent.
                            TcpClient other = otherConnects ? connector.connect(new ArrayList<String>()) : null;
                            peer.getOutputStream().write(wire("{}"));
                            if (other != null) {
                                // Blocks until the connector's first socket sends a byte or
                                // closes, so the second connection stays open while send handles
                                // the reply.
                                peer.getInputStream().read();
                                other.close();
                            }
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }.start();
                try {
                    // Both passes must end in UserChangedException, whether or not another
                    // connection was made as the new user.
                    connector.send(packet("{}"));
                    fail("the user change went unnoticed");
                } catch (UserChangedException expected) {
                }
            }
        }
    }
}
