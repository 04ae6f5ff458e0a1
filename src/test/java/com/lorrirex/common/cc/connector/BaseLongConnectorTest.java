/*
 * Tests BaseLongConnector end to end against a PacketPort on loopback. Sent packets report their
 * outcome through their sent action. Replies go through Dispatcher, which records every command it
 * parses, and only ORDER replies reach OrderCenter, which records their body. The static queues
 * are shared by the nested classes and the test, and each wait polls with a timeout so a missing
 * event fails instead of hanging. The test then waits for a heartbeat to store the server's ticket
 * in TicketConfig, restarts the port, and expects a disconnect followed by a reconnection as the
 * same user.
 */
package com.lorrirex.common.cc.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.cc.center.BaseCenter;
import com.lorrirex.common.cc.center.BaseCenterDispatcher;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.enums.DeviceType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mpserver.PacketPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseLongConnectorTest {
    private static final Command ORDER = new Command((byte) 5, (short) 1);
    private static final Command UNHANDLED = new Command((byte) 6, (short) 1);
    /**
     * Static, because the dispatcher creates OrderCenter from its class name and cannot hand it a
     * reference to the test.
     */
    private static final BlockingQueue<Command> sDispatched = new LinkedBlockingQueue<>();
    private static final BlockingQueue<String> sExecuted = new LinkedBlockingQueue<>();

    /** A caller's center for ORDER replies; the dispatcher loads it by class name. */
    public static class OrderCenter extends BaseCenter {
        public OrderCenter(Context context) {
            super(context);
        }

        @Override
        public byte getMessageType() {
            return 5;
        }

        @Override
        public short[] getMessageCommands() {
            // Type 5 with commands 1 and 2 covers ORDER (5, 1); UNHANDLED has type 6, so its reply
            // reaches no center.
            return new short[] { 1, 2 };
        }

        @Override
        public <T> void execute(T data) {
            sExecuted.add(((Packet) data).getBody().getContent());
        }
    }

    static class Dispatcher extends BaseCenterDispatcher {
        Dispatcher(Context context) {
            super(context);
        }

        @Override
        protected <T> Command parseCenterCommand(T data) {
            // Records the reply's head command and returns it unchanged, so routing follows the
            // command the server sent.
            Command command = ((Packet) data).getHead().getCommand();
            sDispatched.add(command);
            return command;
        }

        @Override
        protected List<String> getCenterClassNames() {
            return Collections.singletonList(OrderCenter.class.getName());
        }
    }

    static class Connector extends BaseLongConnector {
        final BlockingQueue<String> mEvents = new LinkedBlockingQueue<>();

        Connector(Context context) {
            super(context, new Dispatcher(context));
        }

        @Override
        protected void onDisconnected() {
            mEvents.add("disconnected");
        }

        @Override
        protected boolean onBeforeReconnect(String oldUserId) {
            // Both reconnect hooks answer true in every case.
            return true;
        }

        @Override
        protected boolean onReconnecting(TcpClient newTcpClient, String oldUserId) {
            return true;
        }

        @Override
        protected void onReconnectSuccessful(String oldUserId) {
            // Includes the old user id, so the event text shows which user the reconnect restored.
            mEvents.add("reconnected " + oldUserId);
        }
    }

    private static Packet packet(Command command, String body, final BlockingQueue<Boolean> sent) {
        Packet packet = PacketFactory.createPacket(CipherFactory.DEFAULT_CIPHER_TYPE, DeviceType.Android_Phone, command, body, null);
        // Three is an inner class of Action, so it needs an Action instance to be created.
        packet.setSentAction(new Action().new Three<Packet, Boolean, Throwable>() {
            @Override
            public void invoke(Packet p, Boolean success, Throwable error) {
                sent.add(success);
            }
        });
        return packet;
    }

    @Test
    public void repliesReachTheirCenterTheHeartbeatStoresTheTicketAndReconnectRestores() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The user id set here is the one the reconnect event must report.
        app.setUserId("u-1");
        PacketPort port = new PacketPort();
        // Port 0 picks a free port, and the number returned is reused when the port restarts.
        int portNumber = port.start(0);
        Connector connector = new Connector(app);
        BlockingQueue<Boolean> sent = new LinkedBlockingQueue<>();
        try {
            connector.connect("127.0.0.1", portNumber);
            connector.start();
            assertTrue(connector.send(packet(ORDER, "order-1", sent)));
            assertTrue(connector.send(packet(UNHANDLED, "other", sent)));
            assertEquals(Boolean.TRUE, sent.poll(5, TimeUnit.SECONDS));
            assertEquals(Boolean.TRUE, sent.poll(5, TimeUnit.SECONDS));
            assertEquals(ORDER, sDispatched.poll(5, TimeUnit.SECONDS));
            assertEquals(UNHANDLED, sDispatched.poll(5, TimeUnit.SECONDS));
            assertEquals("order-1", sExecuted.poll(5, TimeUnit.SECONDS));
            // Only one body may reach the center; the UNHANDLED reply must not be executed.
            assertNull(sExecuted.poll());

            // After 40 s with no traffic the heartbeat asks for a ticket, and its reply is not dispatched.
            TicketConfig tickets = TicketConfig.getInstance(app);
            // The heartbeat fires after 40 s of silence, so a 60 s deadline leaves room for its
            // round trip.
            long deadline = System.currentTimeMillis() + 60000;
            while (port.getTicket() == null || !port.getTicket().equals(tickets.getTicket())) {
                assertTrue("no ticket stored", System.currentTimeMillis() < deadline);
                Thread.sleep(500);
            }
            // The ticket reply must not have gone through the dispatcher.
            assertNull(sDispatched.poll());

            // The server goes away and comes back: the next heartbeat goes unanswered, and the
            // connector reconnects.
            port.stop();
            // The port restarts on the same number so that the reconnect finds it at the old
            // address.
            assertEquals(portNumber, port.start(portNumber));
            // Allows up to 70 s for the unanswered heartbeat to be noticed.
            assertEquals("disconnected", connector.mEvents.poll(70, TimeUnit.SECONDS));
            assertEquals("reconnected u-1", connector.mEvents.poll(30, TimeUnit.SECONDS));
            assertEquals(LongConnectorStatus.Started, connector.getStatus());
            assertTrue(connector.send(packet(ORDER, "order-2", sent)));
            assertEquals("order-2", sExecuted.poll(5, TimeUnit.SECONDS));
        } finally {
            // Stops both in every case so a failed assertion leaves no thread or socket for the
            // next test.
            connector.stop();
            port.stop();
        }
    }
}
