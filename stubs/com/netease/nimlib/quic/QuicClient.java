// Stand-in for the native QUIC library's client (the library can't be had here): carries each connection's bytes over a plain TCP socket.
package com.netease.nimlib.quic;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each connect opens a TCP socket to "host:port" on its own thread and reports to the sink:
 * onOpen once connected, onMessage with the bytes as read, onClose when the peer closes,
 * onFail when it can't connect or a read or send fails. A connection closed here reports nothing
 * more. The QUIC tuning values and session resumption data are taken and not used.
 */
public class QuicClient {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Map<Integer, Socket> sockets = new ConcurrentHashMap<>();

    private QuicSink sink;

    private int connectTimeoutMs;

    public void initialize(QuicSink sink, long connectTimeoutMs, int primary, int secondary, int tertiary, int flags) {
        this.sink = sink;
        this.connectTimeoutMs = (int) connectTimeoutMs;
    }

    /**
     * @return the connection id, or -1 when not initialized or host is not "host:port"
     */
    public int connect(String host, byte[] sessionResumeInfo) {
        int colon = host.lastIndexOf(':');
        if (sink == null || colon <= 0) {
            return -1;
        }
        final String address = host.substring(0, colon);
        final int port;
        try {
            port = Integer.parseInt(host.substring(colon + 1));
        } catch (NumberFormatException e) {
            return -1;
        }
        final int connId = NEXT_ID.getAndIncrement();
        final Socket socket = new Socket();
        sockets.put(connId, socket);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                carry(connId, socket, address, port);
            }
        }, "QuicClient-" + connId);
        thread.setDaemon(true);
        thread.start();
        return connId;
    }

    public void send(int connId, byte[] data) {
        Socket socket = sockets.get(connId);
        if (socket == null) {
            return;
        }
        try {
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            fail(connId, "send: " + e);
        }
    }

    public void close(int connId) {
        Socket socket = sockets.remove(connId);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private void carry(int connId, Socket socket, String address, int port) {
        try {
            socket.connect(new InetSocketAddress(address, port), connectTimeoutMs);
        } catch (IOException e) {
            fail(connId, "connect: " + e);
            return;
        }
        if (!sockets.containsKey(connId)) {
            return;
        }
        sink.onOpen(connId);
        byte[] chunk = new byte[8192];
        try {
            InputStream in = socket.getInputStream();
            int n;
            while ((n = in.read(chunk)) > 0) {
                sink.onMessage(connId, Arrays.copyOf(chunk, n));
            }
        } catch (IOException e) {
            fail(connId, "read: " + e);
            return;
        }
        if (sockets.remove(connId) != null) {
            closeQuietly(socket);
            sink.onClose(connId, "closed by peer");
        }
    }

    private void fail(int connId, String message) {
        Socket socket = sockets.remove(connId);
        if (socket != null) {
            closeQuietly(socket);
            sink.onFail(connId, message);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already failing
        }
    }
}
