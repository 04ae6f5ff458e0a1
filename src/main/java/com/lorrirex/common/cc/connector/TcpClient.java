/*
 * Wraps one blocking TCP socket that is connected at most once, with configurable read timeout,
 * connect timeout and receive-buffer size. Raw bytes go out through send and come in through
 * receive, which polls for available data every 100 ms and hands each chunk to a callback.
 * sendPacket and receivePacket add packet framing. Outgoing packets get the default key and IV for
 * their cipher type before they are serialized. Incoming bytes collect in a buffer, where check
 * validates a packet's leading bytes and parse builds a Packet stage by stage until a whole one
 * can go to the callback. Setters and socket accessors lock the instance, while the receive loops
 * read the volatile fields directly.
 */
package com.lorrirex.common.cc.connector;

import com.lorrirex.common.cc.data.entity.Body;
import com.lorrirex.common.cc.data.entity.Head;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.entity.ReservedArea;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.core.Func;
import com.lorrirex.common.data.exception.InvalidPacketException;
import com.lorrirex.common.enums.CipherType;
import com.lorrirex.common.util.NumberConvert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.util.ByteArrayBuffer;

public class TcpClient {

    /**
     * Default read timeout in milliseconds. The receive loops also use it as their own wait limit,
     * counting it down in 100 ms polls, and 0 disables the limit.
     */
    static final int DEFAULT_SO_TIMEOUT         = 20000;
    static final int DEFAULT_CONNECT_TIMEOUT    = 10000;
    /**
     * Used both as the socket's receive-buffer hint and as the size of the chunk array each
     * receive call allocates.
     */
    static final int DEFAULT_RECV_BUFFER_SIZE   = 8 * 1024;

    /**
     * Created once in the constructor and never replaced, so after close() this instance can never
     * connect again.
     */
    private final            Socket         mSocket;
    private final            SocketAddress  mRemoteAddress;
    /**
     * Set by close() and checked on every pass of the receive loops, so another thread's close()
     * stops a waiting receive.
     */
    private volatile boolean                mClosed             = false;
    private volatile int                    mSoTimeout          = DEFAULT_SO_TIMEOUT;
    private volatile int                    mConnectTimeout     = DEFAULT_CONNECT_TIMEOUT;
    private volatile int                    mRecvBufferSize     = DEFAULT_RECV_BUFFER_SIZE;

    public TcpClient(String host, int port) {
        this(host, port, DEFAULT_SO_TIMEOUT, DEFAULT_CONNECT_TIMEOUT, DEFAULT_RECV_BUFFER_SIZE);
    }

    /**
     * Rejects negative timeouts and a non-positive buffer size up front; the values reach the
     * socket only in connect().
     */
    public TcpClient(String host, int port, int soTimeout, int connectTimeout, int recvBufferSize) {
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }

        mRemoteAddress = new InetSocketAddress(host, port);
        mSoTimeout = soTimeout;
        mConnectTimeout = connectTimeout;
        mRecvBufferSize = recvBufferSize;
        mSocket = new Socket();
    }

    private synchronized SocketAddress getRemoteAddress() {
        return mRemoteAddress;
    }

    public synchronized InetAddress getLocalAddress() {
        return mSocket.getLocalAddress();
    }

    private synchronized int getSoTimeout() {
        return mSoTimeout;
    }

    /**
     * The socket is updated only when the value changes, and connect() applies the stored value
     * again in any case.
     */
    public synchronized void setSoTimeout(int soTimeout) throws SocketException {
        if (soTimeout < 0) {
            throw new IllegalArgumentException("soTimeout < 0");
        }
        if (mSoTimeout != soTimeout) {
            mSoTimeout = soTimeout;
            mSocket.setSoTimeout(mSoTimeout);
        }
    }

    public synchronized int getConnectTimeout() {
        return mConnectTimeout;
    }

    /**
     * Only stored; it takes effect at the next connect(), which for this class can only be the
     * first.
     */
    public synchronized void setConnectTimeout(int connectTimeout) {
        if (connectTimeout < 0) {
            throw new IllegalArgumentException("connectTimeout < 0");
        }
        mConnectTimeout = connectTimeout;
    }

    private synchronized int getRecvBufferSize() {
        return mRecvBufferSize;
    }

    public synchronized void setRecvBufferSize(int recvBufferSize) throws SocketException {
        if (recvBufferSize <= 0) {
            throw new IllegalArgumentException("recvBufferSize <= 0");
        }
        if (mRecvBufferSize != recvBufferSize) {
            mRecvBufferSize = recvBufferSize;
            mSocket.setReceiveBufferSize(mRecvBufferSize);
        }
    }

    /**
     * Applies the stored read timeout and buffer size before connecting so they hold from the
     * first read. A second call throws whether the first one succeeded or the client was closed,
     * and with connectTimeout 0 the connect waits without limit.
     */
    public synchronized void connect() throws IOException {
        if (mClosed == true) {
            throw new SocketException("TcpClient is closed, RemoteAddress: " + mRemoteAddress);
        }
        if (mSocket.isConnected() == true) {
            throw new SocketException("TcpClient is connected, RemoteAddress: " + mRemoteAddress);
        }

        mSocket.setSoTimeout(mSoTimeout);
        mSocket.setReceiveBufferSize(mRecvBufferSize);

        mSocket.connect(mRemoteAddress, mConnectTimeout);
    }

    public synchronized boolean isConnected() {
        // Checks the flag as well because Socket.isConnected stays true after a connected socket
        // has been closed.
        return ((mClosed == true) || (mSocket.isConnected() == false)) ? false : true;
    }

    private synchronized boolean isClosed() {
        return ((mClosed == true) || (mSocket.isClosed() == true)) ? true : false;
    }

    /**
     * Sets the flag first so polling loops in other threads stop at their next check; repeated
     * calls return early, and a close failure is only printed.
     */
    public synchronized void close() {
        mClosed = true;
        if (mSocket.isClosed() == true) {
            return;
        }

        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized InputStream getInputStream() throws IOException {
        if (mClosed == true) {
            throw new SocketException("TcpClient is closed, RemoteAddress: " + mRemoteAddress);
        }

        return mSocket.getInputStream();
    }

    private synchronized OutputStream getOutputStream() throws IOException {
        if (mClosed == true) {
            throw new SocketException("TcpClient is closed, RemoteAddress: " + mRemoteAddress);
        }

        return mSocket.getOutputStream();
    }

    /** Returns the bytes that can be read without blocking; the peer's end of stream throws. */
    private synchronized int available(PushbackInputStream is) throws IOException {
        if (is.available() == 0) {
            // available() stays 0 at end of stream: a 1 ms read tells it from no data yet.
            mSocket.setSoTimeout(1);
            try {
                // A byte that does arrive is pushed back so the caller still reads it, and the
                // stream's available() then counts at least that byte.
                int b = is.read();
                if (b == -1) {
                    throw new SocketException("TcpClient read error, RemoteAddress: " + mRemoteAddress);
                }
                is.unread(b);
            } catch (SocketTimeoutException e) {
                // no data yet
            } finally {
                // Restores the configured timeout even when the probe throws, so later blocking
                // reads are not left at 1 ms.
                mSocket.setSoTimeout(mSoTimeout);
            }
        }
        return is.available();
    }

    /**
     * Writes and flushes the whole array at once; the read timeout does not limit this write.
     */
    public void send(byte[] data) throws IOException {
        if (data == null) {
            throw new IllegalArgumentException("data is null.");
        }

        OutputStream os = getOutputStream();
        os.write(data);
        os.flush();
    }

    /**
     * Returns the total byte count once the callback answers anything but Boolean.TRUE. Otherwise
     * it keeps reading until close() or a read failure ends it with an exception.
     */
    public long receive(Func.Two<byte[], Integer, Boolean> callback) throws IOException, InterruptedException {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        long totalReceived = 0;
        // Wrapped so available() can push its probe byte back into the same stream this loop reads
        // from.
        PushbackInputStream is = new PushbackInputStream(getInputStream());
        int received = 0;
        byte[] recvBuffer = new byte[mRecvBufferSize];
        while (mClosed == false) {
            // A positive timeout restarts the countdown for each wait. Example: with 250 ms, empty
            // polls leave 150, then 50, then -50, so the third empty poll throws after about 200
            // ms of sleeping.
            boolean blocked = ((mSoTimeout > 0) ? true : false);
            int blockingTime = 0;
            if (blocked == true) {
                blockingTime = mSoTimeout;
            }
            while (mClosed == false) {
                received = available(is);
                if (received != 0) {
                    break;
                }

                // Poll every 100 ms; only count down when a timeout is set
                if (mSoTimeout > 0) {
                    // Covers a timeout set to a positive value while this wait was already running
                    // without one.
                    if (blocked == false) {
                        blocked = true;
                        blockingTime = mSoTimeout;
                    }
                    blockingTime -= 100;
                    if (blockingTime <= 0) {
                        throw new SocketTimeoutException("Receive Timeout, RemoteAddress: " + mRemoteAddress);
                    }
                }

                Thread.sleep(100);
            }

            if (mClosed == true) {
                throw new SocketException("TcpClient is closed, RemoteAddress: " + mRemoteAddress);
            }

            while (received > 0) {
                // The same array is reused for every chunk, so the callback must copy any bytes it
                // wants to keep.
                int len = Math.min(received, mRecvBufferSize);
                int read = is.read(recvBuffer, 0, len);
                if (read == -1) {
                    throw new SocketException("TcpClient read error, RemoteAddress: " + mRemoteAddress);
                }

                received -= read;
                totalReceived += read;
                // Only Boolean.TRUE continues; FALSE or null stops and returns the count so far,
                // this chunk included.
                if (callback.invoke(recvBuffer, read) != Boolean.TRUE) {
                    return totalReceived;
                }
            }
        }

        // Reached only after close() ends the outer loop.
        throw new SocketException("TcpClient is closed, RemoteAddress: " + mRemoteAddress);
    }

    /**
     * Overwrites the packet's key and IV with the defaults for its head's cipher type, the same
     * ones parse() applies on receipt, then serializes and flushes the whole packet.
     */
    public void sendPacket(Packet packet) throws IOException, InvalidPacketException {
        if (packet == null) {
            throw new IllegalArgumentException("packet is null.");
        }

        CipherType cipherType = packet.getHead().getCipherType();
        packet.setSecretKey(CipherFactory.getDefaultSecretKey(cipherType));
        packet.setIV(CipherFactory.getDefaultIV(cipherType));

        OutputStream os = getOutputStream();
        os.write(packet.toBytes());
        os.flush();
    }

    /**
     * Returns the total raw bytes read once the callback answers anything but Boolean.TRUE;
     * otherwise only an exception ends it. A packet split across reads stays in 'packet' and the
     * buffer until the rest arrives.
     */
    public long receivePacket(Func.One<Packet, Boolean> callback) throws IOException, InvalidPacketException, InterruptedException {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }

        long totalReceived = 0;
        // Holds the bytes of the current packet and any bytes that follow it; append grows it
        // beyond the initial size as needed.
        ByteArrayBuffer buffer = new ByteArrayBuffer(getRecvBufferSize());
        try {
            PushbackInputStream is = new PushbackInputStream(getInputStream());
            int received = 0;
            byte[] recvBuffer = new byte[getRecvBufferSize()];
            Packet packet = null;
            while (isClosed() == false) {
                // Read again for each wait, so a timeout changed through setSoTimeout applies from
                // the next wait.
                int soTimeout = getSoTimeout();
                boolean isTimeout = ((soTimeout > 0) ? true : false);
                int remainingTime = 0;
                if (isTimeout == true) {
                    remainingTime = soTimeout;
                }
                while (isClosed() == false) {
                    received = available(is);
                    if (received != 0) {
                        break;
                    }
                    if ((soTimeout = getSoTimeout()) > 0) {
                        if (isTimeout == false) {
                            isTimeout = true;
                            remainingTime = soTimeout;
                        }
                        remainingTime -= 100;
                        if (remainingTime <= 0) {
                            throw new SocketTimeoutException("Receive Timeout, RemoteAddress: " + getRemoteAddress());
                        }
                    }

                    Thread.sleep(100);
                }

                if (isClosed() == true) {
                    throw new SocketException("TcpClient is closed, RemoteAddress: " + getRemoteAddress());
                }

                while (received > 0) {
                    int len = Math.min(received, recvBuffer.length);
                    int read = is.read(recvBuffer, 0, len);
                    if (read == -1) {
                        throw new SocketException("TcpClient read error, RemoteAddress: " + getRemoteAddress());
                    }

                    received -= read;
                    totalReceived += read;
                    // The buffer length before the append tells check() where this chunk starts
                    // within the packet, so a packet's leading bytes are validated even when they
                    // arrive split across reads.
                    check(recvBuffer, 0, read, buffer.length());
                    buffer.append(recvBuffer, 0, read);
                    // Resumes the partly built packet first; later passes start from null for the
                    // next packet in the buffer.
                    for (packet = parse(buffer, packet); packet != null; packet = parse(buffer, null)) {
                        int bufferLength = buffer.length();
                        // 21 bytes of header, then body and reserved area
                        int totalLength = 21;
                        totalLength += packet.getHead().getBodyCount();
                        totalLength += packet.getHead().getReservedAreaCount();
                        // The whole packet has not arrived yet; 'packet' keeps the parsed stages
                        // for the next read.
                        if (bufferLength < totalLength) {
                            break;
                        }

                        if (callback.invoke(packet) != Boolean.TRUE) {
                            return totalReceived;
                        }

                        // Example: with 50 buffered bytes and a 30-byte packet, the 20 extra bytes
                        // move to the front and are checked, and parse(buffer, null) returns null
                        // because 20 is below 21, so the loop waits for more.
                        if (bufferLength == totalLength) {
                            buffer.clear();
                            packet = null;
                            break;
                        } else {
                            // Move the bytes of the next packet to the front of the buffer
                            int remaining = bufferLength - totalLength;
                            System.arraycopy(buffer.buffer(), totalLength, buffer.buffer(), 0, remaining);
                            buffer.setLength(remaining);
                            // The shifted bytes now start a new packet, so position 0 is passed.
                            check(buffer.buffer(), 0, remaining, 0);
                        }
                    }
                }
            }

            // Reached once the client is closed between reads; the finally block empties the
            // buffer on every exit path.
            throw new SocketException("TcpClient is closed, RemoteAddress: " + getRemoteAddress());
        } finally {
            if (buffer != null) {
                buffer.clear();
            }
        }
    }

    /**
     * Validates only a packet's fixed leading bytes, the two head-flag bytes and the head-length
     * byte; positions 3 and later pass unchecked.
     */
    private void check(byte[] buffer, int offset, int length, int totalLen) throws InvalidPacketException {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        if ((offset < 0) || (length < 0) || (buffer.length < (offset + length))) {
            throw new IllegalArgumentException("arguments is invalid, buffer.length: "
                                             + buffer.length
                                             + ", offset: " + offset
                                             + ", length: " + length);
        }

        // 'totalLen' is the position of 'buffer[offset]' within the packet
        int index = offset;
        // Example: with totalLen 1 and length 5, buffer[offset] must equal HEAD_FLAG[1] and the
        // next byte must equal HEAD_LENGTH.
        switch (totalLen) {
            case 0:
                if (length >= 1) {
                    if (buffer[index] != Packet.HEAD_FLAG[0]) {
                        throw new InvalidPacketException("Head flag[0] is invalid: " + buffer[index]);
                    }
                }
                if (length >= 2) {
                    ++index;
                    if (buffer[index] != Packet.HEAD_FLAG[1]) {
                        throw new InvalidPacketException("Head flag[1] is invalid: " + buffer[index]);
                    }
                }
                if (length >= 3) {
                    ++index;
                    if (buffer[index] != Packet.HEAD_LENGTH) {
                        throw new InvalidPacketException("Head length is invalid: " + buffer[index]);
                    }
                }
                break;
            case 1:
                if (length >= 1) {
                    if (buffer[index] != Packet.HEAD_FLAG[1]) {
                        throw new InvalidPacketException("Head flag[1] is invalid: " + buffer[index]);
                    }
                }
                if (length >= 2) {
                    ++index;
                    if (buffer[index] != Packet.HEAD_LENGTH) {
                        throw new InvalidPacketException("Head length is invalid: " + buffer[index]);
                    }
                }
                break;
            case 2:
                if (length >= 1) {
                    if (buffer[index] != Packet.HEAD_LENGTH) {
                        throw new InvalidPacketException("Head length is invalid: " + buffer[index]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the packet in three stages as bytes arrive: the head once 21 bytes are buffered, the
     * body once the body count also fits, and the reserved area once both counts fit. A stage that
     * is already set is skipped, so each runs once per packet, and the result may be partial.
     * Returns null while fewer than 21 bytes are buffered and no packet was passed.
     */
    private Packet parse(ByteArrayBuffer buffer, Packet packet) throws InvalidPacketException {
        try {
            int bufferLen = buffer.length();

            if ((packet == null) && (bufferLen >= 21)) {
                Head head = new Head(buffer.buffer(), Packet.FRONT_LENGTH);

                // Key and IV are the CipherFactory defaults for the head's cipher type, matching
                // what sendPacket() applies.
                packet = new Packet();
                CipherType cipherType = head.getCipherType();
                packet.setSecretKey(CipherFactory.getDefaultSecretKey(cipherType));
                packet.setIV(CipherFactory.getDefaultIV(cipherType));
                packet.setHead(head);
            }

            if ((packet != null) && (bufferLen >= (21 + packet.getHead().getBodyCount()))) {
                if (packet.getBody() == null) {
                    byte[] bodyBuf = null;
                    short validBodyLength = 0;
                    short definedBodyLength = packet.getHead().getBodyCount();
                    // IllegalArgumentExceptions thrown here reach the caller as
                    // InvalidPacketException through the catch at the end.
                    if (definedBodyLength < 0) {
                        throw new IllegalArgumentException("The count of body is negative: " + definedBodyLength);
                    }
                    if (definedBodyLength > 0) {
                        // Determine whether need decrypt
                        short bodyOffset = packet.getLengthAheadOfRealBody();
                        if (definedBodyLength < bodyOffset) {
                            throw new IllegalArgumentException("The count of body is less than 'lengthAheadOfRealBody': " + definedBodyLength + ", " + bodyOffset);
                        } else if (definedBodyLength > bodyOffset) {
                            // Decrypt body buffer, get real body buffer
                            try {
                                bodyBuf = CipherFactory.createCipher(packet.getHead().getCipherType(), packet.getSecretKey(), packet.getIV()).decrypt(buffer.buffer(), 21 + bodyOffset, definedBodyLength - bodyOffset);
                            } catch (Exception e) {
                                throw new InvalidPacketException("Failed to decrypt the body of packet.", e);
                            }
                            validBodyLength = (bodyOffset == 0) ? (short) bodyBuf.length : NumberConvert.convertShort(buffer.buffer(), 21, Packet.BYTE_ORDER);
                        } else {
                            // A body made up only of the leading bytes gives an empty body; a body
                            // count of 0 leaves bodyBuf null with valid length 0.
                            bodyBuf = new byte[0];
                            validBodyLength = 0;
                        }
                    }
                    packet.setBody(new Body(bodyBuf, 0, validBodyLength));
                }
            }

            if ((packet != null) && (bufferLen >= (21 + packet.getHead().getBodyCount() + packet.getHead().getReservedAreaCount()))) {
                if (packet.getReservedArea() == null) {
                    byte[] reservedAreaBuf = null;
                    int reservedAreaLen = packet.getHead().getReservedAreaCount();
                    if (reservedAreaLen < 0) {
                        throw new IllegalArgumentException("The count of reserved area is negative: " + reservedAreaLen);
                    } else if (reservedAreaLen > 0) {
                        reservedAreaBuf = new byte[reservedAreaLen];
                        // The reserved area follows the body directly in the buffer.
                        System.arraycopy(buffer.buffer(), 21 + packet.getHead().getBodyCount(), reservedAreaBuf, 0, reservedAreaLen);
                    }
                    packet.setReservedArea(new ReservedArea(reservedAreaBuf));
                }
            }
            return packet;
        } catch (InvalidPacketException e) {
            // Passed on unchanged; any other exception, including the argument checks above, is
            // wrapped as InvalidPacketException.
            throw e;
        } catch (Exception e) {
            throw new InvalidPacketException(e);
        }
    }

}
