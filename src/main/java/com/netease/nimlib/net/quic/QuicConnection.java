/*
 * Wraps a QuicClient as the transport for QuicChannel and keeps the native connection id that
 * marks whether the link is up. quicConnId stays -1 until QuicChannel's onOpen callback sets a
 * positive id, and close resets it to -1. isConnected and isActive therefore just test for a
 * positive id.
 */
package com.netease.nimlib.net.quic;

import android.util.SparseArray;

import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.net.request.Transport;
import com.netease.nimlib.net.request.future.ChannelFuture;
import com.netease.nimlib.push.net.lbs.link.LinkType;
import com.netease.nimlib.quic.QuicClient;
import com.netease.nimlib.quic.QuicSink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class QuicConnection implements Transport {

    private final QuicChannel channel;

    private final QuicClient quicClient;

    private final QuicSink sink;

    /**
     * Only values above zero count as connected; -1 means not yet open or already closed.
     */
    private int quicConnId = -1;

    public QuicConnection(QuicChannel channel, QuicSink sink) {
        this.channel = channel;
        this.quicClient = new QuicClient();
        this.sink = sink;
    }

    public void setQuicConnId(int quicConnId) {
        this.quicConnId = quicConnId;
    }

    @Override
    public boolean connect(SocketAddress address) throws Exception {
        return doConnect(address);
    }

    public void initialize(SparseArray<Object> options, long connectTimeoutMs) throws Exception {
        // Passes the sink, the connect timeout and three values from ABTestConfig to the client.
        // The options array is not read.
        quicClient.initialize(sink,
                connectTimeoutMs,
                ABTestConfig.getQuicPrimaryParam(),
                ABTestConfig.getQuicSecondaryParam(),
                ABTestConfig.getQuicTertiaryParam(),
                0);
    }

    public boolean isConnected() {
        return quicConnId > 0;
    }

    @Override
    public boolean isActive() {
        return isConnected();
    }

    public void close() throws IOException {
        int connId = quicConnId;
        if (connId <= 0) {
            Logger.warn("NimQuic", String.format("close when quicConnId: %s", connId));
        } else {
            // The id is cleared before quicClient.close, so the connection reads as inactive after
            // this call even if that close throws.
            setQuicConnId(-1);
            quicClient.close(connId);
        }
    }

    @Override
    public void finishConnect() throws Exception {

    }

    @Override
    public void write(ByteBuffer buf, ChannelFuture future) {
        int connId = quicConnId;
        if (connId <= 0) {
            Logger.warn("NimQuic", String.format("writeAndFlush when quicConnId: %s", connId));
            future.setFailure(new NimChannelException(LinkType.QUIC, "write when quicConnId: " + connId));
        } else {
            // Only the bytes between position and limit are sent, and the buffer is drained. An
            // empty buffer sends nothing but still completes the future successfully.
            int len = buf.remaining();
            if (len > 0) {
                byte[] d = new byte[len];
                buf.get(d);
                quicClient.send(quicConnId, d);
            }
            future.setResult(null);
        }
    }

    protected boolean doConnect(SocketAddress remoteAddress) throws Exception {
        if (!(remoteAddress instanceof InetSocketAddress)) {
            throw new NimChannelException(LinkType.QUIC, "doConnect is  not InetSocketAddress: " + remoteAddress);
        }
        InetSocketAddress inetSocketAddress = (InetSocketAddress) remoteAddress;
        if (inetSocketAddress.isUnresolved()) {
            throw new NimChannelException(LinkType.QUIC, "doConnect isUnresolved: " + remoteAddress);
        }

        String host = String.format("%s:%s",
                inetSocketAddress.getAddress().getHostAddress(),
                inetSocketAddress.getPort());
        int result = quicClient.connect(host, QuicChannel.sessionResumeInfo);
        // Returning true does not set the id. The connection counts as active only after onOpen
        // stores a positive id.
        return result >= 0;
    }

}
