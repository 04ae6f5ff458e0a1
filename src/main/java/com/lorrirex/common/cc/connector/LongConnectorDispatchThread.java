/*
 * Takes received packets off the long connector's receive queue on its own thread and hands each
 * to the connector's dispatch method. It loops while its own running flag, the connector's
 * dispatch flag and the Started status all hold. Once the loop ends, it dispatches whatever
 * packets are still queued at that moment.
 */
package com.lorrirex.common.cc.connector;

import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.log.Logger;

/**
 * Distributes received data thread. <br/><br/>
 * In this thread, received packets are taken from the connector's receiving queue and passed to
 * {@link BaseLongConnector#dispatch(Object)}.
 */
public class LongConnectorDispatchThread extends Thread {
    private static final String TAG = "LongConnectorDispatchThread";
    private static final int WAIT_INTERVAL = 1000;

    private final BaseLongConnector mConnector;
    private volatile boolean mRunning = false;

    public LongConnectorDispatchThread(String name, BaseLongConnector connector) {
        super(name);
        this.mConnector = connector;
    }

    @Override
    public void interrupt() {
        // Clearing the flag first lets the loop end even when the interrupt arrives outside the
        // sleep.
        mRunning = false;
        super.interrupt();
    }

    @Override
    public void run() {
        mRunning = true;
        while(mRunning && mConnector.canDispatchData()
                && (mConnector.getStatus() == LongConnectorStatus.Started)) {
            Packet p = mConnector.poll(false /* Query data from the mRecvQueue */);
            if(p != null) {
                try {
                    // A failing packet is logged and skipped, so the loop keeps running.
                    mConnector.dispatch(p);
                } catch (Exception e) {
                    Logger.e(TAG, "Dispatch packet failed.", e);
                }
            } else {
                // poll does not block, so an empty queue waits a second here; an interrupt only
                // wakes the loop, which then rechecks its conditions.
                try { Thread.sleep(WAIT_INTERVAL); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
        // Dispatch the remaining packets
        for(Packet p : mConnector.pollAll(false)) {
            try {
                mConnector.dispatch(p);
            } catch (Exception e) {
                Logger.e(TAG, "Dispatch packet failed.", e);
            }
        }
    }
}
