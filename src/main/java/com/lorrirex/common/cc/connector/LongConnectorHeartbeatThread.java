/*
 * Runs a watchdog loop that compares the connector's last send and receive times, sends a
 * heartbeat packet carrying the current ticket when the link has been quiet, and declares a
 * timeout when no reply follows. The send and receive threads update those timestamps, and this
 * loop checks them once per CHECK_INTERVAL. On timeout, or when the connector is already
 * Reconnecting, it starts a separate thread that calls disconnect(true) and then reconnect.
 * interrupt stops the loop and also interrupts any reconnect thread it has started.
 */
package com.lorrirex.common.cc.connector;

import com.fasterxml.jackson.core.JsonGenerator;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.json.JsonUtil;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.Util;

import java.io.IOException;
import java.io.StringWriter;

/* 负责处理长连接的心跳 */
public class LongConnectorHeartbeatThread extends Thread {
    private static final String TAG = "LongConnectorHeartbeatThread";

    private static final int CHECK_INTERVAL = 1000; // 检查一次心跳的时长
    private static final int HEARTBEAT_INTERVAL = 40000; // 发送一次心跳包的时长(如果在这段时间内没有数据包处理，就会发送心跳包)
    private static final int HEARTBEAT_WAITING_TIME = 1000 * 10; // 等待接收心跳回复包的时长

    private final BaseLongConnector mConnector;
    private final TicketConfig mTicketConfig;

    private volatile boolean mRunning = false;

    /**
     * Guarded by synchronized (this) in both interrupt and run, so at most one reconnect thread is
     * tracked, and a newer one replaces and interrupts the older.
     */
    private Thread mReconnectThread = null;

    /**
     * Cached heartbeat packet and the ticket it was built for. It is rebuilt only when the ticket
     * changes, compared ignoring case.
     */
    private Packet mHeartbeatPacket = null;
    private String mTicket = null;

    public LongConnectorHeartbeatThread(String name, BaseLongConnector connector) {
        super(name);
        mConnector = connector;
        mTicketConfig = TicketConfig.getInstance(connector.getApplication());
    }

    @Override
    public void interrupt() {
        mRunning = false;
        synchronized (this) {
            if (mReconnectThread != null) {
                mReconnectThread.interrupt();
                mReconnectThread = null;
            }
        }
        super.interrupt();
    }

    @Override
    public void run() {
        boolean timeout = false;
        mRunning = true;
        // Any of these conditions failing ends the loop without a timeout. A reconnect thread is
        // then started only if the status already reads Reconnecting.
        while (mRunning && mConnector.canSendHeartbeat() && mConnector.getStatus() == LongConnectorStatus.Started) {
            try {
                Thread.sleep(CHECK_INTERVAL);

                long current = System.currentTimeMillis();

                // 发送心跳包条件：1、超过设定的发送心跳包的时间 2、超过设定的接收心跳包的时间
                if (current - mConnector.getLastSendTimeMillis() > HEARTBEAT_INTERVAL
                        && current - mConnector.getLastRecvTimeMillis() > HEARTBEAT_INTERVAL) {
                    Logger.v(TAG, "Send heartbeat packet.");
                    mConnector.send(createHeartPacket());
                    Thread.sleep(HEARTBEAT_WAITING_TIME);
                    current += HEARTBEAT_WAITING_TIME;
                }

                // This also fires when no heartbeat was sent. If a send happened recently but
                // nothing has been received for over 40 s, the loop times out at once without
                // probing.
                if (current - mConnector.getLastRecvTimeMillis() > HEARTBEAT_INTERVAL) {
                    Logger.w(TAG, "Heartbeat timeout.");
                    timeout = true;
                    break;
                }
            } catch (InterruptedException e) {
                break;
            }
        }

        if (timeout || mConnector.getStatus() == LongConnectorStatus.Reconnecting) {
            Thread t = new Thread("Reconnect Thread") {
                @Override
                public void run() {
                    // Runs the disconnect only if this heartbeat thread was not interrupted or the
                    // connector is Reconnecting. reconnect is called only if the status still
                    // reads Reconnecting after disconnect(true).
                    if (mRunning || mConnector.getStatus() == LongConnectorStatus.Reconnecting) {
                        mConnector.disconnect(true);
                        if (mConnector.getStatus() == LongConnectorStatus.Reconnecting) {
                            Logger.w(TAG, "Heartbeat timeout and connector will re-connect.");
                            mConnector.reconnect();
                        }
                    }
                }
            };

            // Holds the same lock as interrupt, so the thread cannot be replaced while interrupt
            // is clearing it.
            synchronized (this) {
                if (mReconnectThread != null) {
                    mReconnectThread.interrupt();
                }
                mReconnectThread = t;
                mReconnectThread.start();
            }
        }
    }

    private Packet createHeartPacket() {
        final String ticket = mTicketConfig.getTicket();

        // Reuses the cached packet while the stored ticket matches, so the JSON body is built only
        // once per ticket.
        if (mHeartbeatPacket != null && Util.equalsIgnoreCase(ticket, mTicket)) {
            return mHeartbeatPacket;
        }

        StringWriter sw = null;
        JsonGenerator jg = null;
        String body = null;

        try {
            sw = new StringWriter();
            jg = JsonUtil.createJsonGenerator(sw);

            jg.writeStartObject();
            // The body is a single JSON object with the Ticket field, which the receive thread
            // looks for in the reply.
            jg.writeStringField("Ticket", ticket);
            jg.writeEndObject();
            jg.flush();

            body = sw.toString();
        } catch (IOException e) {
            Logger.e(TAG, "Failed to create the body in createHeartPacket.", e);
            // Returns null without touching the cache, so the next call tries again.
            return null;
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (jg != null) {
                try {
                    jg.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The cache is updated only after the body was built successfully.
        mTicket = ticket;
        // Command (0, 0) is the pair LongConnectorRecvThread.isHeartbeatPacket checks to recognise
        // the reply.
        mHeartbeatPacket = PacketFactory.createPacket(CipherFactory.DEFAULT_CIPHER_TYPE,
                mConnector.getApplication().getDeviceType(), new Command((byte) 0, (short) 0), body, null);
        return mHeartbeatPacket;
    }
}
