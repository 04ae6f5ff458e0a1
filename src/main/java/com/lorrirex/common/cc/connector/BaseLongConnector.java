package com.lorrirex.common.cc.connector;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.cc.center.BaseCenterDispatcher;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.core.Action;
import com.lorrirex.common.log.Logger;
import com.lorrirex.common.util.Util;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Long-lived connection with four worker threads sharing two bounded queues. Status moves Default
 * → Connected (connect) → Started (start); stop gives Stopped, disconnect gives Stopped or
 * Reconnecting, and reset returns to Default so connect can run again.
 */
public abstract class BaseLongConnector {
    /** Log tag */
    private final static String TAG = "BaseLongConnector";
    /** Default capacity of the SendQueue */
    private final static int SEND_QUEUE_DEFAULT_CAPACITY = 10;
    /** Default capacity of the RecvQueue */
    private final static int RECV_QUEUE_DEFAULT_CAPACITY = 20;
    /** Timeout of the held blocking queue */
    private final static int QUEUE_TIMEOUT = 1000;
    /** The application that holds the current connector */
    private BaseApplication mApp;
    /** TCP Client */
    private TcpClient mTcpClient;
    /** Data receiving thread */
    private LongConnectorRecvThread mRecvThread;
    /** Data sending thread */
    private LongConnectorSendThread mSendThread;
    /** Heartbeat thread */
    private LongConnectorHeartbeatThread mHeartbeatThread;
    /** Data distribution thread */
    private LongConnectorDispatchThread mDispatchThread;
    /** Center dispatcher that receives the dispatched packets */
    private final BaseCenterDispatcher mCenterDispatcher;
    /** A blocking queue which is waiting for sending  */
    private final ArrayBlockingQueue<Packet> mSendQueue;
    /** A blocking queue for receiving data */
    private final ArrayBlockingQueue<Packet> mRecvQueue;

    /** The remote server end point: hostname */
    private String mRemoteHostname;
    /** The remote server end point: port */
    private int mRemotePort;
    /** Connection status (default: Default) */
    private volatile LongConnectorStatus mStatus = LongConnectorStatus.Default;
    /** Whether the heartbeat thread can send data (default: false) */
    private volatile boolean mCanSendHeartbeat = false;
    /** Whether the data receiving thread can receive data (default: false) */
    private volatile boolean mCanReceiveData = false;
    /** Whether the data sending thread can send data (default: false) */
    private volatile boolean mCanSendData = false;
    /** Whether the data distribution thread can distribute data (default: false) */
    private volatile boolean mCanDispatchData = false;
    /** The last time packet is sent */
    private volatile long mLastSendTimeMillis = 0;
    /** The last time packet is received */
    private volatile long mLastRecvTimeMillis = 0;
    /** SO_TIMEOUT */
    private volatile int mSoTimeout = TcpClient.DEFAULT_SO_TIMEOUT;
    /** CONNECT_TIMEOUT */
    private volatile int mConnectTimeout = TcpClient.DEFAULT_CONNECT_TIMEOUT;
    /** InputStream's buffer size */
    private volatile int mRecvBufferSize = TcpClient.DEFAULT_RECV_BUFFER_SIZE;

    /**
     * Constructor
     *
     * <p>
     *     Default sending queue's capacity is {@link #SEND_QUEUE_DEFAULT_CAPACITY}.
     *     Defaults receiving queue's capacity is {@link #RECV_QUEUE_DEFAULT_CAPACITY}.
     * </p>
     *
     * @param context the context of the current application
     * @param centerDispatcher instance of center dispatcher of the subclass
     */
    protected BaseLongConnector(Context context, BaseCenterDispatcher centerDispatcher) {
        this(context, centerDispatcher, SEND_QUEUE_DEFAULT_CAPACITY, RECV_QUEUE_DEFAULT_CAPACITY);
    }

    /**
     * Constructor
     *
     * @param context the context of the current application
     * @param centerDispatcher instance of center dispatcher of the subclass
     * @param sendQueueCapacity capacity of the sending queue
     * @param recvQueueCapacity capacity of the receiving queue
     */
    protected BaseLongConnector(Context context, BaseCenterDispatcher centerDispatcher, int sendQueueCapacity,
                                int recvQueueCapacity) {
        // The application context must be a BaseApplication, or this cast throws
        // ClassCastException.
        mApp = (BaseApplication) context.getApplicationContext();
        mCenterDispatcher = centerDispatcher;
        // Both capacities must be at least 1, or ArrayBlockingQueue throws
        // IllegalArgumentException.
        mSendQueue = new ArrayBlockingQueue<>(sendQueueCapacity);
        mRecvQueue = new ArrayBlockingQueue<>(recvQueueCapacity);
    }

    /**
     * Returns the application that holds the current connector.
     *
     * <p>
     *     <b>Example: </b>
     *         Gets the application instance that is stored in the BaseLongConnector:
     *         <pre>
     *             {@code
     *                 SunApplication app = getApplication();
     *             }
     *         </pre>
     *     <b>Note: </b>
     *         <pre>
     *             The requested type must match the application class actually in use,
     *             otherwise a ClassCastException is thrown.
     *         </pre>
     * </p>
     *
     * @param <T> the specific application that holds the current connector
     * @return the application instance that stored in the BaseLongConnector
     */
    public  <T extends BaseApplication> T getApplication() {
        return (T) mApp;
    }

    /**
     * Adds the server end point to be connected.
     *
     * @param hostname the server's hostname
     * @param port the server's port
     */
    public synchronized void setRemoteEndPoint(String hostname, int port) {
        mRemoteHostname = hostname;
        mRemotePort = port;
    }

    /**
     * Sets the SO_TIMEOUT to be used.
     *
     * @param soTimeout
     *          SO_TIMEOUT with milliseconds
     *
     * @throws IllegalArgumentException
     *              soTimeout &lt; 0
     */
    public void setSoTimeout(int soTimeout) {
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }

        mSoTimeout = soTimeout;
    }

    /**
     * Sets the CONNECT_TIMEOUT to be used.
     *
     * @param connectTimeout
     *          CONNECT_TIMEOUT with milliseconds
     *
     * @throws IllegalArgumentException
     *              connectTimeout &lt; 0
     */
    public void setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }

        mConnectTimeout = connectTimeout;
    }

    /**
     * Sets the InputStream's buffer size to be used.
     *
     * @param recvBufferSize
     *          InputStream's buffer size
     *
     * @throws IllegalArgumentException
     *              recvBufferSize &le; 0
     */
    public void setRecvBufferSize(int recvBufferSize) {
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }

        mRecvBufferSize = recvBufferSize;
    }

    /**
     * Makes the connecting to the server
     *
     * <p><b>Prerequisites: </b><br/>
     *     {@link #mStatus} must be {@link LongConnectorStatus#Default}
     * </p>
     *
     * @throws IOException the connecting or communication process has error
     * @throws IllegalStateException {@link #mStatus} is not {@link LongConnectorStatus#Default}
     * @throws IllegalArgumentException
     *             <br/>
     *              1. the hostname is null or empty<br/>
     *              2. the port &lt; 0<br/>
     *              3. the port &gt; 65535
     */
    public synchronized void connect() throws IOException {
        connect(mRemoteHostname, mRemotePort);
    }

    /**
     * Makes the connecting to the server
     *
     * <p><b>Prerequisites: </b><br/>
     *     {@link #mStatus} must be {@link LongConnectorStatus#Default}
     * </p>
     *
     * @param hostname the server's hostname
     * @param port the server's port
     *
     * @throws IOException the connecting or communication process has error
     * @throws IllegalStateException {@link #mStatus} is not {@link LongConnectorStatus#Default}
     * @throws IllegalArgumentException
     *             <br/>
     *              1. the hostname is null or empty<br/>
     *              2. the port &lt; 0<br/>
     *              3. the port &gt; 65535
     */
    public synchronized void connect(String hostname, int port) throws IOException {
        if (mStatus != LongConnectorStatus.Default) {
            throw new IllegalStateException("Connector need to reset.");
        }

        if (Util.isNullOrEmpty(hostname)) {
            throw new IllegalArgumentException("Remote hostname is null or empty.");
        }

        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("Remote port is invalid: " + port);
        }

        mRemoteHostname = hostname;
        mRemotePort = port;
        // Timeouts and buffer size are copied in here, so setter calls after this only affect the
        // next TcpClient.
        mTcpClient = new TcpClient(mRemoteHostname, mRemotePort, mSoTimeout, mConnectTimeout, mRecvBufferSize);
        // If connect throws, the status stays Default, so connect can simply be called again.
        mTcpClient.connect();
        // Connected is set only after the socket connect returned without an exception.
        mStatus = LongConnectorStatus.Connected;
    }

    /**
     * Disconnects from the server.
     *
     * <ul>
     *     <li>Set mStatus to Reconnecting or Stopped (unless already Stopped)</li>
     *     <li>Disconnect the TcpClient</li>
     *     <li>{@code mSendThread.interrupt();}</li>
     *     <li>{@code mRecvThread.interrupt();}</li>
     *     <li>{@code mHeartbeatThread.interrupt();}</li>
     *     <li>{@code mDispatchThread.interrupt();}</li>
     *     <li>Invoke {@link #onDisconnected()}</li>
     * </ul>
     */
    public synchronized void disconnect(boolean needReconnect) {
        Logger.v(TAG, "Connector disconnect: " + needReconnect);
        // Stopped is sticky. disconnect(true) after stop keeps Stopped, so reconnect() returns at
        // once; only changeToReconnect leaves Stopped for Reconnecting.
        if(mStatus != LongConnectorStatus.Stopped) {
            mStatus = needReconnect ? LongConnectorStatus.Reconnecting : LongConnectorStatus.Stopped;
        }

        disconnectInner();
        onDisconnected();
    }

    /**
     * Invokes when {@link #disconnect(boolean)} is completed.
     */
    protected abstract void onDisconnected();

    /**
     * Resets the {@link #mStatus} to {@link LongConnectorStatus#Default} for {@link #connect(String, int)}.
     */
    public synchronized void reset() {
        Logger.v(TAG, "Connector reset.");
        // The previous status is kept so onDisconnected fires only when the worker threads were
        // actually running.
        LongConnectorStatus status = mStatus;
        mStatus = LongConnectorStatus.Default;
        // With no client, reset only changes the status and does not call onDisconnected.
        if(mTcpClient != null) {
            disconnectInner();
            if(status == LongConnectorStatus.Started) {
                onDisconnected();
            }
        }
    }

    /**
     * Starts data receiving thread and data sending thread and heartbeat thread and data dispatching thread.
     *
     * <ul>
     *     <li>Starts data receiving thread</li>
     *     <li>Starts data sending thread</li>
     *     <li>Starts heartbeat thread</li>
     *     <li>Starts data dispatching thread</li>
     *     <li>Set {@link #mStatus} to {@link LongConnectorStatus#Started}</li>
     * </ul>
     *
     * <p><b>Prerequisites: </b><br/>
     *     {@link #mStatus} must be {@link LongConnectorStatus#Connected}
     * </p>
     */
    public synchronized void start() {
        if(mStatus == LongConnectorStatus.Started || mStatus == LongConnectorStatus.Reconnecting) {
            Logger.d(TAG, "Connector started or reconnecting: " + mStatus);
            return;
        }

        if(mStatus != LongConnectorStatus.Connected) {
            throw new IllegalStateException("Connector need to connect.");
        }

        try {
            // A timeout of 0 lets the receiving thread block on reads indefinitely; mSoTimeout
            // only governs the connect phase.
            mTcpClient.setSoTimeout(0);
        } catch (SocketException e) {
            Logger.e(TAG, "Connector failed to set SoTimeout.", e);
            throw new RuntimeException(e);
        }

        // Start data receiving thread
        setLastSendTimeMillis(System.currentTimeMillis());
        setLastRecvTimeMillis(System.currentTimeMillis());
        // Each flag is set before its thread starts, because the threads check these flags to keep
        // running.
        mCanReceiveData = true;
        mRecvThread = new LongConnectorRecvThread("Long Connector Recv Thread", this);
        mRecvThread.start();
        // Start data sending thread
        mCanSendData = true;
        mSendThread = new LongConnectorSendThread("Long Connector Send Thread", this);
        mSendThread.start();
        // Start heartbeat thread
        mCanSendHeartbeat = true;
        mHeartbeatThread = new LongConnectorHeartbeatThread("Long Connector Heart Thread", this);
        mHeartbeatThread.start();
        // Start data dispatching thread
        mCanDispatchData = true;
        mDispatchThread = new LongConnectorDispatchThread("Long Connector Dispatch Thread", this);
        mDispatchThread.start();

        // Started is set last. The threads read the status through synchronized getStatus, which
        // waits until start releases the lock, so they cannot see Connected and exit early.
        mStatus = LongConnectorStatus.Started;
    }

    /**
     * Stops data receiving thread and data sending thread and heartbeat thread and data dispatching thread.
     *
     * <ul>
     *     <li>Reset {@link #mStatus} to {@link LongConnectorStatus#Stopped}</li>
     *     <li>{@code mSendThread.interrupt();}</li>
     *     <li>{@code mRecvThread.interrupt();}</li>
     *     <li>{@code mHeartbeatThread.interrupt();}</li>
     *     <li>{@code mDispatchThread.interrupt();}</li>
     * </ul>
     */
    public synchronized void stop() {
        Logger.v(TAG, "Connector stop.");
        mStatus = LongConnectorStatus.Stopped;
        disconnectInner();
    }

    /**
     * Changes the {@link #mStatus} to {@link LongConnectorStatus#Reconnecting}.
     * This method <b>exactly should</b> invoked after the {@link #stop()} method.
     */
    public synchronized void changeToReconnect() {
        Logger.v(TAG, "Connector stop.");
        if(mStatus != LongConnectorStatus.Stopped) {
            Logger.i(TAG, "Connector need to invoked after stop method, mStatus: " + mStatus);
            return;
        }
        mStatus = LongConnectorStatus.Reconnecting;
        disconnectInner();
    }

    /**
     * Does re-connect the server. This method will <b>block</b> until one of the followings is satisfied:<br/>
     *
     * <ul>
     *     <li>Connection is <b>successful</b></li>
     *     <li>{@link #mStatus} is not {@link LongConnectorStatus#Reconnecting}</li>
     *     <li>User changed</li>
     * </ul>
     *
     * Failed attempts are retried every 10 seconds.
     *
     * <p>Each attempt:</p>
     * <ul>
     *     <li>
     *         {@link #onBeforeReconnect(String)} method will be invoked. If it returns false,
     *         the attempt is abandoned
     *     </li>
     *     <li>
     *         The new TcpClient connects and {@link #onReconnecting(TcpClient, String)} method will be invoked.
     *         If it returns false, the attempt is abandoned
     *     </li>
     *     <li>
     *         If the user has not changed, sets the {@link #mTcpClient}, sets {@link #mStatus} to
     *         {@link LongConnectorStatus#Connected} and calls the {@link #start()} method
     *     </li>
     *     <li>
     *         A new thread invokes the {@link #onReconnectSuccessful(String)} method if the user
     *         is still not changed
     *     </li>
     * </ul>
     *
     * @throws IllegalArgumentException the hostname is null or empty, or the port is invalid
     */
    public void reconnect() {
        // The endpoint is checked before the lock; an invalid endpoint throws even when no
        // reconnect is pending.
        if (Util.isNullOrEmpty(mRemoteHostname)) {
            throw new IllegalArgumentException("Remote hostname is null or empty.");
        }

        if (mRemotePort < 0 || mRemotePort > 65535) {
            throw new IllegalArgumentException("Remote port is invalid: " + mRemotePort);
        }

        String oldUserId;
        synchronized (BaseLongConnector.this) {
            if(mStatus != LongConnectorStatus.Reconnecting) {
                Logger.i(TAG, "Connector does not need to re-connect: " + mStatus);
                return;
            }

            // The user id is captured once; any later mismatch (case-insensitive, null only
            // matches null) ends the attempt.
            oldUserId = mApp.getUserId_2();
        }
        Logger.i(TAG, "Connector start to re-connect");

        TcpClient tcpClient;
        // mStatus is volatile, so stop, reset or disconnect(false) on another thread ends this
        // loop at the next check.
        while (mStatus == LongConnectorStatus.Reconnecting) {
            tcpClient = null;
            try {
                tcpClient = new TcpClient(mRemoteHostname, mRemotePort, mSoTimeout, mConnectTimeout, mRecvBufferSize);
                if(reconnectInner(tcpClient, oldUserId)) {
                    return;
                } else {
                    // Only a successful attempt keeps the client; every abandoned attempt closes
                    // its own socket.
                    if(tcpClient != null) {
                        tcpClient.close();
                    }
                }
            } catch (Exception ex) {
                Logger.e(TAG, "Connector failed to re-connect.", ex);

                if (tcpClient != null) {
                    tcpClient.close();
                }
            }

            // A user change ends reconnecting without changing the status, which stays
            // Reconnecting.
            String curUserId = mApp.getUserId_2();
            if(!checkUserId(oldUserId, curUserId)) {
                Logger.i(TAG, "User changed, old userId: " + oldUserId + ", current userId: " + curUserId);
                return;
            }

            if(mStatus == LongConnectorStatus.Reconnecting) {
                // Attempts are 10 000 ms apart. An interrupt only cuts the wait short; the loop
                // condition decides whether to continue.
                try { Thread.sleep(10 * 1000); } catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Returns the tcp client to be used.
     *
     * @return the Tcp client
     */
    public synchronized TcpClient getTcpClient() {
        // Before connect or after stop there is no usable client, so other states throw instead of
        // returning null.
        if(mStatus != LongConnectorStatus.Connected && mStatus != LongConnectorStatus.Started) {
            throw new IllegalStateException("Connector's status is invalid: " + mStatus);
        }

        return mTcpClient;
    }

    /**
     * Returns the status of the current connector.
     *
     * @return the connector status
     */
    public synchronized LongConnectorStatus getStatus() {
        return mStatus;
    }

    /**
     * Returns whether the heartbeat thread can send data or not.
     *
     * @return true of the heartbeat thread can send data, else false
     */
    public synchronized boolean canSendHeartbeat() {
        return mCanSendHeartbeat;
    }

    /**
     * Sets whether the heartbeat thread can send data or not.
     *
     * @param canSendHeartbeat true of the heartbeat thread can send data, else false
     */
    public synchronized void setCanSendHeartbeat(boolean canSendHeartbeat) {
        mCanSendHeartbeat = canSendHeartbeat;
    }

    /**
     * Returns whether the data receiving thread can receive data or not.
     *
     * @return true of the data receiving thread can receive data, else false
     */
    public synchronized boolean canReceiveData() {
        return mCanReceiveData;
    }

    /**
     * Sets whether the data receiving thread can receive data or not.
     *
     * @param canReceiveData true of the data receiving thread can receive data, else false
     */
    public synchronized void setCanReceiveData(boolean canReceiveData) {
        mCanReceiveData = canReceiveData;
    }

    /**
     * Returns whether the data sending thread can send data or not.
     *
     * @return true of the data sending thread can send data, else false
     */
    public synchronized boolean canSendData() {
        return mCanSendData;
    }

    /**
     * Sets whether the data sending thread can send data or not.
     *
     * @param canSendData true of the data sending thread can send data, else false
     */
    public synchronized void setCanSendData(boolean canSendData) {
        mCanSendData = canSendData;
    }

    /**
     * Returns whether the data dispatch thread can distribute data or not.
     *
     * @return true of the data distribution thread can distribute data, else false
     */
    public synchronized boolean canDispatchData() {
        return mCanDispatchData;
    }

    /**
     * Sets whether the data distribution thread can distribute data or not.
     *
     * @param canDispatchData true of the data distribution thread can distribute data, else false
     */
    public synchronized void setCanDispatchData(boolean canDispatchData) {
        mCanDispatchData = canDispatchData;
    }

    /**
     * Syncs method - returns the last time data sent
     *
     * @return the last time data sent
     */
    public synchronized long getLastSendTimeMillis() {
        return mLastSendTimeMillis;
    }

    /**
     * Syncs method - sets the last time data sent
     *
     * @param lastSendTimeMillis The last time data sent
     */
    public synchronized void setLastSendTimeMillis(long lastSendTimeMillis) {
        mLastSendTimeMillis = lastSendTimeMillis;
    }

    /**
     * Syncs method - returns the last time data received
     *
     * @return the last time data received.
     */
    public synchronized long getLastRecvTimeMillis() {
        return mLastRecvTimeMillis;
    }

    /**
     * Syncs method - sets the last time data received
     *
     * @param lastRecvTimeMillis The last time data received
     */
    public synchronized void setLastRecvTimeMillis(long lastRecvTimeMillis) {
        mLastRecvTimeMillis = lastRecvTimeMillis;
    }

    /**
     * Inserts into the {@link #mSendQueue} with 1 seconds
     *
     * @param p the packet to be inserted into the blocking queue
     * @return true if packet was added to this blocking queue, else false
     */
    public boolean send(Packet p) {
        try {
            // Waits up to QUEUE_TIMEOUT (1000 ms) for space and returns false when the queue is
            // still full. On interrupt it also returns false and the thread's interrupt flag stays
            // cleared.
            return mSendQueue.offer(p, QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.v(TAG, "Inserted into the SendQueue is interrupted.", e);
        }
        return false;
    }

    /**
     * Inserts into the {@link #mRecvQueue} with 1 seconds
     *
     * @param p the packet to be inserted into the blocking queue
     * @return true if packet was added to this blocking queue, else false
     */
    public boolean receive(Packet p) {
        try {
            // Same 1000 ms bounded wait as send; a false return means the received packet was not
            // queued.
            return mRecvQueue.offer(p, QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.v(TAG, "Inserted into the RecvQueue is interrupted.", e);
        }
        return false;
    }

    /**
     * Retrieves and removes the head of this queue without waiting
     *
     * <pre>
     *     When param 'isSendQueue' equals to true, it will use {@link #mSendQueue}, else will use {@link #mRecvQueue}
     * </pre>
     *
     * @param isSendQueue Use the {@link #mSendQueue} when true, else use the {@link #mRecvQueue}
     * @return the head packet, or null if the queue is empty
     */
    public Packet poll(boolean isSendQueue) {
        // Never blocks; returns null when the chosen queue is empty.
        return (isSendQueue ? mSendQueue : mRecvQueue).poll();
    }

    /**
     * Retrieves and removes all available elements of this queue into a {@linkplain java.util.List}
     *
     * <pre>
     *     When param 'isSendQueue' equals to true, it will use {@link #mSendQueue}, else will use {@link #mRecvQueue}
     * </pre>
     *
     * @return the removed packets
     */
    public List<Packet> pollAll(boolean isSendQueue) {
        List<Packet> list = new ArrayList<>();
        if (isSendQueue) {
            // drainTo removes everything present at that moment, so each packet is returned to
            // only one caller.
            mSendQueue.drainTo(list);
        } else {
            mRecvQueue.drainTo(list);
        }
        return list;
    }

    /**
     * Dispatches the packet.
     * <p>
     * Invokes {@link BaseCenterDispatcher#receive(Object)} here.
     * </p>
     *
     * @param p the packet instance
     */
    public <T> void dispatch(T p) {
        // Runs on the caller's thread, including the dispatch thread and disconnectInner under the
        // connector lock.
        mCenterDispatcher.receive(p);
    }

    /**
     * Disconnect the TcpClient and Reset status
     * <ul>
     *     <li>Disconnect the TcpClient</li>
     *     <li>Reset status</li>
     *     <li>{@code mSendThread.interrupt();}</li>
     *     <li>{@code mRecvThread.interrupt();}</li>
     *     <li>{@code mHeartbeatThread.interrupt();}</li>
     *     <li>{@code mDispatchThread.interrupt();}</li>
     *     <li>Handle the packets left in the queues</li>
     * </ul>
     */
    private void disconnectInner() {
        // Flags are cleared first so every worker loop sees them false once it wakes from close or
        // interrupt.
        mCanReceiveData = false;
        mCanSendData = false;
        mCanSendHeartbeat = false;
        mCanDispatchData = false;

        if (mTcpClient != null) {
            // The socket is closed before the interrupts, which also breaks the receiving thread
            // out of a blocked read.
            mTcpClient.close();
            mTcpClient = null;
        }
        if (null != mSendThread) {
            mSendThread.interrupt();
            mSendThread = null;
        }
        if (null != mRecvThread) {
            mRecvThread.interrupt();
            mRecvThread = null;
        }
        if (null != mHeartbeatThread) {
            mHeartbeatThread.interrupt();
            mHeartbeatThread = null;
        }

        if (null != mDispatchThread) {
            mDispatchThread.interrupt();
            mDispatchThread = null;
        }

        Logger.v(TAG, "Processing unprocessed packet(Start).");
        // Handling unprocessed packet
        for(Packet p : pollAll(true)) {
            final Action.Three<Packet, Boolean, Throwable> sentAction = p.getSentAction();
            if(sentAction != null) {
                sentAction.invoke(p, false, new IOException("Connector disconnected."));
            }
        }
        // Packets already received are still dispatched, here on the thread calling disconnect,
        // stop or reset, while holding the connector lock. One failing packet does not stop the
        // rest.
        for(Packet p : pollAll(false)) {
            try {
                dispatch(p);
            } catch (Exception e) {
                Logger.e(TAG, "Dispatch packet failed.", e);
            }
        }
        Logger.v(TAG, "Processing unprocessed packet(End).");
    }

    /**
     * Check user id.
     *
     * @param oldUserId old user id
     * @param curUserId current user id
     * @return when oldUserId is equals to curUserId that return true, else return false
     */
    private boolean checkUserId(String oldUserId, String curUserId) {
        // A case-insensitive match; null equals only null. Example: "Abc" vs "aBC" is true, null
        // vs "" is false.
        return (oldUserId == null && curUserId == null)
                || (oldUserId != null && oldUserId.equalsIgnoreCase(curUserId));
    }

    /**
     * Re-connects inner, invoke:
     *
     * <ul>
     *     <li>onBeforeReconnect</li>
     *     <li>onReconnecting</li>
     *     <li>Start the receiving, sending, heartbeat and dispatching threads</li>
     *     <li>onReconnectSuccessful</li>
     * </ul>
     *
     * @param newTcpClient TcpClient to be used
     * @param oldUserId old user Id
     * @return return true if the reconnecting is successful(include user before and after is not changed), else return false
     * @throws IOException throws when the connecting not success
     */
    private boolean reconnectInner(TcpClient newTcpClient, String oldUserId) throws IOException {
        // The callbacks run outside the lock, so stop or reset may change the status meanwhile;
        // that is why the status is checked again after each one.
        boolean rs = onBeforeReconnect(oldUserId);
        if(!rs || mStatus != LongConnectorStatus.Reconnecting) {
            Logger.i(TAG, "Failed to re-connect! onBeforeReconnect: " + rs
                    + ", connector status: " + mStatus + ", old userId: " + oldUserId);
            return false;
        }

        // The blocking connect runs without the lock, so stop and reset are not held up by it.
        newTcpClient.connect();

        rs = onReconnecting(newTcpClient, oldUserId);
        if(!rs || mStatus != LongConnectorStatus.Reconnecting) {
            Logger.i(TAG, "Failed to re-connect! onReconnecting: " + rs
                    + ", connector status: " + mStatus + ", old userId: " + oldUserId);
            return false;
        }

        // The final checks and the client swap happen under the lock, so a concurrent stop cannot
        // land between them.
        synchronized (BaseLongConnector.this) {
            if(mStatus != LongConnectorStatus.Reconnecting) {
                Logger.i(TAG, "Failed to re-connect! Connector status: " + mStatus
                        + ", old userId: " + oldUserId);
                return false;
            }

            final String curUserId = mApp.getUserId_2();
            if(!checkUserId(oldUserId, curUserId)) {
                Logger.i(TAG, "Failed to re-connect! User changed, old userId: " + oldUserId
                        + ", current userId: " + curUserId);
                return false;
            }

            // Any previous client is closed before being replaced, so it is not left open.
            if(mTcpClient != null) {
                mTcpClient.close();
            }

            mTcpClient = newTcpClient;
            mStatus = LongConnectorStatus.Connected;

            // Continue to start the receiving and sending thread
            start();

            // The success callback runs on its own thread after the lock is released. It is
            // skipped if the user changed in the meantime.
            new Thread("Reconnect Successful Thread") {
                @Override
                public void run() {
                    final String curUserId = mApp.getUserId_2();
                    if(!checkUserId(oldUserId, curUserId)) {
                        Logger.i(TAG, "'onReconnectSuccessful' is not executed. User changed, old userId: " + oldUserId
                                + ", current userId: " + curUserId);
                        return;
                    }
                    Logger.i(TAG, "'onReconnectSuccessful' is execute, old userId: " + oldUserId);
                    onReconnectSuccessful(oldUserId);
                }
            }.start();
        }

        Logger.i(TAG, "Recontent finish.");
        return true;
    }

    /**
     * Invokes when before connecting to server.
     *
     * @param oldUserId userId before connecting to server
     * @return true if needs to continue, else false
     */
    protected abstract boolean onBeforeReconnect(String oldUserId);

    /**
     * Invokes when connecting to server.
     *
     * @param newTcpClient new TcpClient when connecting to server
     * @param oldUserId userId before connecting to server
     * @return true if needs to continue, else false
     */
    protected abstract boolean onReconnecting(TcpClient newTcpClient, String oldUserId);

    /**
     * Invokes when the re-connecting is successful(oldUserId).
     *
     * @param oldUserId userId before connecting to server
     */
    protected abstract void onReconnectSuccessful(String oldUserId);
    
}
