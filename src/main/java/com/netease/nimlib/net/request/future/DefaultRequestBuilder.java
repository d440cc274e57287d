/*
 * Each instance owns a pipeline and a blocking-socket transport, and all instances share one
 * static event loop, so their connects and writes run one after another. initialize only records
 * the connect timeout. Connect opens the socket inline and fires channel active. doClose closes
 * the socket and reports inactive only if the link had been up.
 */
package com.netease.nimlib.net.request.future;

import android.util.SparseArray;

import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.Transport;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

/**
 * The dispatcher RequestBuilder sends through: a plain TCP link, opened and written on one
 * event loop that all of them share.
 */
public class DefaultRequestBuilder implements RequestDispatcher {

    private static final EventLoop EVENT_LOOP = new EventLoop("RequestBuilder");

    private final ChannelPipeline pipeline = new ChannelPipeline(this, EVENT_LOOP);

    private final SocketTransport transport = new SocketTransport();

    private long connectTimeoutMs;

    @Override
    public ChannelPipeline getPipeline() {
        return pipeline;
    }

    @Override
    public EventLoop getEventLoop() {
        return EVENT_LOOP;
    }

    @Override
    public boolean isActive() {
        return transport.isActive();
    }

    @Override
    public SelectionKey selectionKey() {
        return null;
    }

    @Override
    public void initialize(SparseArray<Object> options, long delayTimeMs) {
        connectTimeoutMs = delayTimeMs;
    }

    @Override
    public Transport getTransport() {
        return transport;
    }

    @Override
    public void close() {
        pipeline.close();
    }

    @Override
    public ChannelFuture writeAndFlush(Object event) {
        return pipeline.writeAndFlush(event);
    }

    @Override
    public void doClose(ChannelFuture closeFuture) {
        // Read before closing, since isActive turns false once the socket is closed; a socket that
        // never connected gives no inactive event.
        boolean wasActive = isActive();
        try {
            transport.close();
            closeFuture.setResult(null);
        } catch (IOException e) {
            closeFuture.setFailure(new ChannelException("close failed", e));
        }
        if (wasActive) {
            pipeline.fireChannelInactive();
        }
    }

    private class SocketTransport implements Transport {

        private Socket socket;

        /**
         * Connects at once (within the connect timeout; 0 waits as long as the system does) and
         * fires channel active; a refused or unreachable address throws.
         */
        @Override
        public boolean connect(SocketAddress address) throws IOException {
            Socket s = new Socket();
            // Stored before connecting, so the close that follows a failed connect still shuts
            // this socket.
            socket = s;
            // Blocks the shared event loop until connected or timed out, so other instances' tasks
            // wait meanwhile.
            s.connect(address, (int) connectTimeoutMs);
            // Runs inline, because this is already the event loop, so the pending connect future
            // succeeds before connect returns true.
            pipeline.fireChannelActive();
            return true;
        }

        @Override
        public void finishConnect() {
        }

        @Override
        public void write(ByteBuffer buf, ChannelFuture future) {
            try {
                // Copies from position to limit and moves the position to the limit; a buffer with
                // position 2 and limit 10 sends 8 bytes.
                byte[] bytes = new byte[buf.remaining()];
                buf.get(bytes);
                socket.getOutputStream().write(bytes);
                future.setResult(null);
            } catch (IOException e) {
                future.setFailure(e);
            }
        }

        @Override
        public boolean isActive() {
            Socket s = socket;
            return s != null && s.isConnected() && !s.isClosed();
        }

        void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
