/*
 * Runs the TCP client's receivePacket on its own thread and passes each packet to a callback. The
 * callback stamps the connector's last receive time, then either handles the packet as a heartbeat
 * reply or forwards it to the connector's receive. It returns true only while the thread is
 * running, receiving is allowed and the status is Started, and that value goes back to
 * receivePacket. The timestamp is what the heartbeat thread reads to detect timeouts, and
 * heartbeat replies refresh the shared ticket.
 */
package com.lorrirex.common.cc.connector;

import com.lorrirex.common.cc.data.entity.Head;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.core.Func;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;

import java.util.Map;

public class LongConnectorRecvThread extends Thread {
    private static final String TAG = "LongConnectorRecvThread";
    private final BaseLongConnector mConnector;
    private final TicketConfig mTicketConfig;

    private volatile boolean mRunning = false;

    public LongConnectorRecvThread(String name, BaseLongConnector connector) {
        super(name);
        mConnector = connector;
        mTicketConfig = TicketConfig.getInstance(connector.getApplication());
    }

    @Override
    public void interrupt() {
        mRunning = false;
        super.interrupt();
    }

    @Override
    public void run() {
        mRunning = true;

        try {
            mConnector.getTcpClient().receivePacket(new Func().new One<Packet, Boolean>() {
                @Override
                public Boolean invoke(Packet packet) {
                    if (mRunning && mConnector.canReceiveData()
                            && mConnector.getStatus() == LongConnectorStatus.Started) {
                        // Stamped before the packet is classified, so any packet received in
                        // Started, heartbeat or not, resets the heartbeat timeout.
                        mConnector.setLastRecvTimeMillis(System.currentTimeMillis());
                        if (isHeartbeatPacket(packet)) {
                            Logger.v(TAG, "Heartbeat respond.");
                        } else {
                            mConnector.receive(packet);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            // Interruption is logged at debug level and any other failure at error level. Either
            // way the thread ends here.
            if (e instanceof InterruptedException) {
                Logger.d(TAG, "Failed to receive packet.", e);
            } else {
                Logger.e(TAG, "Failed to receive packet.", e);
            }
        }
    }

    /**
     * A packet counts as a heartbeat only with error code 0, command (0, 0) and a JSON body
     * containing Ticket. Any other packet, including a (0, 0) packet without Ticket, goes to the
     * connector's receive.
     */
    private boolean isHeartbeatPacket(Packet packet) {
        if (packet == null) {
            return false;
        }

        Head head = packet.getHead();
        if (head == null || head.getErrorCode() != 0) {
            return false;
        }

        Command c = packet.getHead().getCommand();
        if (c == null) {
            return false;
        }

        if (c.getMessageType() != 0 || c.getMessageCommand() != 0) {
            return false;
        }

        final String json = packet.getBody().getContent();
        try {
            // A body that is not a JSON object throws and is caught below, so the packet is
            // treated as ordinary data.
            Map<String, Object> map = JsonUtil.getJsonObjectMapper().readValue(json, Map.class);

            if (map.containsKey("Ticket")) {
                // Storing a new ticket makes the heartbeat thread rebuild its cached packet on its
                // next send.
                mTicketConfig.setTicket((String) map.get("Ticket"));
                return true;
            } else {
                Logger.e(TAG, "Failed to get Ticket from HeartbeatPacket, respond json: " + json);
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to parse HeartbeatPacket, respond json: " + json, e);
            return false;
        }
    }
}
