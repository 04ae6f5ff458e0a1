/*
 * Drains the connector's outgoing queue on its own thread, sending each packet through the TCP
 * client and reporting the result to the packet's sent callback. While sending is allowed and the
 * status is Started, an empty poll sleeps WAIT_INTERVAL before polling again. Each successful send
 * stamps the last send time that the heartbeat thread reads. When the loop ends, every packet
 * still queued fails through its callback.
 */
package com.lorrirex.common.cc.connector;

import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.log.Logger;

import java.io.IOException;

public class LongConnectorSendThread extends Thread {
    private static final String TAG = "LongConnectorSendThread";

    private static final int WAIT_INTERVAL = 1000;

    private final BaseLongConnector mConnector;

    private volatile boolean mRunning = false;

    public LongConnectorSendThread(String name, BaseLongConnector connector) {
        super(name);
        mConnector = connector;
    }

    @Override
    public void interrupt() {
        mRunning = false;
        super.interrupt();
    }

    @Override
    public void run() {
        mRunning = true;
        while (mRunning && mConnector.canSendData() && mConnector.getStatus() == LongConnectorStatus.Started) {
            Packet p = mConnector.poll(true);
            if (p != null) {
                // Stays null on success, so the callback gets (packet, true, null) on success and
                // (packet, false, exception) on failure. The loop carries on after a failed send.
                Exception e = null;
                try {
                    send(p);
                } catch (Exception ex) {
                    e = ex;
                    Logger.e(TAG, "Socket may be disconnected. Send packet failed.", e);
                }
                final Action.Three<Packet, Boolean, Throwable> callback = p.getSentAction();
                if (callback != null) {
                    callback.invoke(p, e == null, e);
                }
            } else {
                try {
                    Thread.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each leftover packet's callback receives false with an IOException, so no caller is left
        // without an answer.
        for (Packet p : mConnector.pollAll(true)) {
            final Action.Three<Packet, Boolean, Throwable> callback = p.getSentAction();
            if (callback != null) {
                callback.invoke(p, false, new IOException("Connector disconnected."));
            }
        }
    }

    private void send(Packet packet) throws IOException, InvalidPacketException {
        mConnector.getTcpClient().sendPacket(packet);
        // Stamped only after sendPacket returns without throwing.
        mConnector.setLastSendTimeMillis(System.currentTimeMillis());
    }
}
