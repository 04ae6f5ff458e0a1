package com.lorrirex.common.cc.connector;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.exception.UserChangedException;
import com.lorrirex.common.core.Func;
import com.lorrirex.common.data.entity.RespondData;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A basis class for client to server<br/>
 */
public abstract class BaseShortConnector {
    /** The application that holds the current connector */
    private final BaseApplication mApp;
    /** The connecting current user ID for judge the user whether changed */
    private final ThreadLocal<String> mConnectingCurrentUserId = new ThreadLocal<>();
    /** SO_TIMEOUT */
    private volatile int mSoTimeout = TcpClient.DEFAULT_SO_TIMEOUT;
    /** CONNECT_TIMEOUT */
    private volatile int mConnectTimeout = TcpClient.DEFAULT_CONNECT_TIMEOUT;
    /** InputStream's buffer size */
    private volatile int mRecvBufferSize = TcpClient.DEFAULT_RECV_BUFFER_SIZE;

    /**
     * Constructor
     * @param context the context of the current application
     */
    public BaseShortConnector(Context context) {
        this.mApp = (BaseApplication) context.getApplicationContext();
    }

    /**
     * Constructor
     * @param context the context of the current application
     * @param soTimeout the soTimeout
     * @param connectTimeout the connectTimeout
     */
    public BaseShortConnector(Context context, int soTimeout, int connectTimeout) {
        this.mApp = (BaseApplication) context.getApplicationContext();
        // Unlike the setters, these constructors do not reject negative values.
        this.mSoTimeout = soTimeout;
        this.mConnectTimeout = connectTimeout;
    }

    /**
     * Constructor
     * @param context the context of the current application
     * @param soTimeout the soTimeout
     * @param connectTimeout the connectTimeout
     * @param bufferSize the buffer size of the input stream
     */
    public BaseShortConnector(Context context, int soTimeout, int connectTimeout, int bufferSize) {
        this.mApp = (BaseApplication) context.getApplicationContext();
        this.mSoTimeout = soTimeout;
        this.mConnectTimeout = connectTimeout;
        this.mRecvBufferSize = bufferSize;
    }

    /**
     * Returns the application that holds the current connector.
     *
     * <p>
     *     <b>Example: </b>
     *         Gets the application instance that is stored in the BaseShortConnector:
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
     * @return the application instance that stored in the BaseShortConnector
     */
    public <T extends BaseApplication> T getApplication() {
        return (T) mApp;
    }

    /**
     * Returns the connecting current user ID
     * @return connecting current user ID
     */
    public String getConnectingCurrentUserId() {
        return mConnectingCurrentUserId.get();
    }

    /**
     * Returns the server's IP.
     *
     * @return the server's IP
     */
    public abstract String getServerIP();

    /**
     * Returns the server's port
     *
     * @return the server's port
     */
    public abstract int getServerPort();

    /**
     * Returns the connector type.
     *
     * @return the connector type
     */
    public abstract byte getConnectorType();

    /**
     * Sets the SO_TIMEOUT to be used.
     *
     * @param soTimeout SO_TIMEOUT with milliseconds
     * @throws IllegalArgumentException soTimeout &lt; 0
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
     * @param connectTimeout CONNECT_TIMEOUT with milliseconds
     * @throws IllegalArgumentException connectTimeout &lt; 0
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
     * @param recvBufferSize InputStream's buffer size
     * @throws IllegalArgumentException recvBufferSize &le; 0
     */
    public void setRecvBufferSize(int recvBufferSize) {
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }

        mRecvBufferSize = recvBufferSize;
    }

    /**
     * Sends packet to server by using short connector, and then return the packet received.
     *
     * @param funcSend the event that to be invoked when the connector is connected
     * @param <T> the received data type
     * @return the received data
     * @throws IllegalArgumentException funcSend is null
     * @throws InvalidPacketException the packet is invalid
     * @throws IOException the connecting or communication process has error
     * @throws UserChangedException the user is changed
     * @throws InterruptedException the current thread was interrupted
     */
    public <T> T send(Func.One<TcpClient, T> funcSend)
            throws UserChangedException, IOException, InvalidPacketException, InterruptedException {
        if(funcSend == null) {
            throw new IllegalArgumentException("funcSend is null");
        }
        List<String> listAddress = new ArrayList<>();
        TcpClient tcpClient = connect(listAddress);
        try {
            // The client is closed even when funcSend throws, so funcSend must not keep it for
            // later use.
            return funcSend.invoke(tcpClient);
        } finally {
            if (tcpClient != null) {
                tcpClient.close();
            }
        }
    }

    /**
     * Sends packet to server by using short connector, and then return the packet received.
     *
     * @param packet the packet data to be send
     * @return the received data
     * @throws IllegalArgumentException packet is null
     * @throws InvalidPacketException the packet is invalid
     * @throws IOException the connecting or communication process has error
     * @throws UserChangedException the user is changed
     * @throws InterruptedException the current thread was interrupted
     */
    public Packet send(Packet packet) throws UserChangedException, IOException, InvalidPacketException, InterruptedException {
        if(packet == null) {
            throw new IllegalArgumentException("packet is null.");
        }

        List<String> listAddress = new ArrayList<>();
        TcpClient tcpClient = connect(listAddress);
        try {
            // The connection serves exactly one request and response pair, then is closed in
            // finally.
            return send(tcpClient, packet);
        } finally {
            if (tcpClient != null) {
                tcpClient.close();
            }
        }
    }

    /**
     * Sends packet to server by using existent TcpClient, and then return the packet received.
     *
     * @param tcpClient the existent TcpClient instance
     * @param packet the packet data to be send
     * @return the received data
     * @throws InvalidPacketException the packet is invalid
     * @throws IOException the connecting or communication process has error
     * @throws UserChangedException the user is changed
     * @throws InterruptedException the current thread was interrupted
     */
    public Packet send(final TcpClient tcpClient, final Packet packet) throws UserChangedException, IOException, InvalidPacketException, InterruptedException {
        tcpClient.sendPacket(packet);
        final RespondData.One<Packet> respondData = new RespondData().new One<>();
        // Returns the packet handed to this callback; null if the callback never ran.
        tcpClient.receivePacket(new Func().new One<Packet, Boolean>(){
            @Override
            public Boolean invoke(Packet packet) {
                respondData.setData(packet);
                return false;
            }
        });

        // Check whether the current user has changed
        checkUser(mConnectingCurrentUserId.get());
        return respondData.getData();
    }

    /**
     * Connects to server, and then return the holding connection object.
     *
     * @return connected TcpClient
     * @throws IOException the connecting or communication process has error
     * @throws UserChangedException the user is changed
     * @throws InterruptedException the current thread was interrupted
     */
    protected TcpClient connect(List<String> listAddress) throws IOException, UserChangedException, InterruptedException {
        TcpClient tcpClient = null;
        try {
            // The user id is kept per thread, so concurrent sends on one connector each check
            // their own.
            mConnectingCurrentUserId.set(mApp.getUserId_2());

            // 1. create socket
            tcpClient = new TcpClient(getServerIP(), getServerPort(), mSoTimeout, mConnectTimeout, mRecvBufferSize);

            // 2. connect to server
            tcpClient.connect();

            // Checking after connect catches a user switch that happened while the connect was in
            // progress.
            checkUser(mConnectingCurrentUserId.get());
            return tcpClient;
        } catch(Throwable t) {
            // Any failure, including a user change, closes the socket before rethrowing, so the
            // caller never gets a half-set-up client.
            if (tcpClient != null) {
                tcpClient.close();
            }
            throw t;
        }
    }

    /**
     * Checks the current user whether is changed or not
     *
     * @param oldUserId old user id
     * @throws UserChangedException  the user is changed
     */
    private void checkUser(String oldUserId) throws UserChangedException {
        String newUserId = mApp.getUserId_2();
        boolean oldIsEmpty = Util.isNullOrEmpty(oldUserId);
        // Null and empty count as the same, and comparison ignores case. Example: null vs "" is
        // unchanged, "abc" vs "ABC" is unchanged, "" vs "u1" is changed.
        if(oldIsEmpty && !Util.isNullOrEmpty(newUserId) || !oldIsEmpty && !oldUserId.equalsIgnoreCase(newUserId)) {
            throw new UserChangedException("User is changed, old user id: " + oldUserId + ", new user id: " + newUserId);
        }
    }
}
