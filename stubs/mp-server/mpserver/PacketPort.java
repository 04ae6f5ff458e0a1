/*
 * Stand-in for the app's backend packet service, which cannot be had: the "LY" packet port that
 * the long and short connectors (com.lorrirex.common.cc.connector) talk to. A small working
 * replacement on 127.0.0.1, started in-process by tests on the port it is given, or on a free one
 * for port 0. It reads frames (3 front bytes, the 18-byte head, body, reserved area) and answers
 * each on its connection: the heartbeat Command(0, 0) with a fresh {"Ticket":...}, every other
 * packet with the same command, error code 0 and the body it got. Bodies are encrypted with the
 * packet's cipher type and cc.data.worker.CipherFactory's default key and IV, as TcpClient
 * expects. A bad frame ends its connection.
 */
package mpserver;

import com.lorrirex.common.cc.data.entity.Head;
import com.lorrirex.common.cc.data.entity.Packet;
import com.lorrirex.common.cc.data.worker.CipherFactory;
import com.lorrirex.common.cc.data.worker.PacketFactory;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.enums.CipherType;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PacketPort {
  private static final Command HEARTBEAT = new Command((byte) 0, (short) 0);
  private static final int HEADER_LENGTH = Packet.FRONT_LENGTH + Packet.HEAD_LENGTH;

  private final List<Socket> mClients = new CopyOnWriteArrayList<>();
  private ServerSocket mServer;
  private Thread mAcceptor;
  private volatile String mTicket;

  /** Starts on 127.0.0.1:port (0 picks a free port) and returns the port. */
  public synchronized int start(int port) throws IOException {
    final ServerSocket server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    mServer = server;
    mAcceptor = daemon("packet-port", () -> accept(server));
    return server.getLocalPort();
  }

  /** Closes the port and every open connection; the port is free again when this returns. */
  public synchronized void stop() {
    close(mServer);
    try {
      // a socket closed while accept() blocks is released by the accepting thread
      mAcceptor.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    for (Socket client : mClients) {
      close(client);
    }
  }

  /** The ticket handed out last, null before the first heartbeat. */
  public String getTicket() {
    return mTicket;
  }

  private void accept(ServerSocket server) {
    while (!server.isClosed()) {
      try {
        final Socket client = server.accept();
        mClients.add(client);
        daemon("packet-port-client", () -> serve(client));
      } catch (IOException e) {
        return;
      }
    }
  }

  private void serve(Socket client) {
    try {
      DataInputStream in = new DataInputStream(client.getInputStream());
      OutputStream out = client.getOutputStream();
      byte[] header = new byte[HEADER_LENGTH];
      for (;;) {
        in.readFully(header);
        Head head = new Head(header, Packet.FRONT_LENGTH);
        byte[] frame = Arrays.copyOf(header, HEADER_LENGTH + head.getBodyCount() + head.getReservedAreaCount());
        in.readFully(frame, HEADER_LENGTH, frame.length - HEADER_LENGTH);
        Packet request = keyed(new Packet(), head.getCipherType());
        request.parse(frame, 0);
        out.write(reply(request).toBytes());
        out.flush();
      }
    } catch (Exception e) {
      // the client left, the port stopped or the frame was bad: the connection ends
    } finally {
      mClients.remove(client);
      close(client);
    }
  }

  private Packet reply(Packet request) {
    Head head = request.getHead();
    String body = request.getBody().getContent();
    if (HEARTBEAT.equals(head.getCommand())) {
      mTicket = UUID.randomUUID().toString();
      body = "{\"Ticket\":\"" + mTicket + "\"}";
    }
    Packet reply = PacketFactory.createPacket(head.getCipherType(), head.getDeviceType(), head.getCommand(), body, null);
    reply.getHead().setSessionId(head.getSessionId());
    return keyed(reply, head.getCipherType());
  }

  private static Packet keyed(Packet packet, CipherType type) {
    packet.setSecretKey(CipherFactory.getDefaultSecretKey(type));
    packet.setIV(CipherFactory.getDefaultIV(type));
    return packet;
  }

  private static Thread daemon(String name, Runnable body) {
    Thread thread = new Thread(body, name);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  private static void close(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
      // already closed
    }
  }
}
