/*
 * Adapts a QUIC connection to the request pipeline. QuicConnection sends bytes out, and a QuicSink
 * created here turns QUIC callbacks into pipeline events. onOpen records the connection id and
 * fires channel-active, and incoming messages become a ByteBuffer read. Failures and remote close
 * both lead to close. A static session-resumption array is shared by all channels and is read by
 * QuicConnection when it connects.
 */
package com.netease.nimlib.net.quic;

import android.util.SparseArray;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.Transport;
import com.netease.nimlib.net.request.future.ChannelException;
import com.netease.nimlib.net.request.future.ChannelFuture;
import com.netease.nimlib.net.request.future.ChannelPipeline;
import com.netease.nimlib.net.request.future.RequestDispatcher;
import com.netease.nimlib.net.request.executor.ExecutorHelper;
import com.netease.nimlib.push.net.lbs.link.LinkType;
import com.netease.nimlib.quic.QuicSink;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

public class QuicChannel implements RequestDispatcher {

    /**
     * Latest session-resumption data from the QUIC layer. It is shared across all channels and
     * offered on the next connect. It starts empty and is never set to null.
     */
    public static byte[] sessionResumeInfo = new byte[0];

    private final ChannelPipeline pipeline;

    private final QuicConnection connection;

    private final ChannelFuture closeFuture;

    public QuicChannel(EventLoop eventLoop, QuicChannelListener listener) {
        pipeline = new ChannelPipeline(this, eventLoop);
        connection = new QuicConnection(this, new QuicSink() {
            @Override
            public void onOpen(int connId) {
                Logger.info("QuicChannel", String.format("onOpen %s", connId));
                // The id is stored before channel-active fires, so isActive already reports true
                // to handlers that react to the event.
                getConnection().setQuicConnId(connId);
                getPipeline().fireChannelActive();

                if (listener != null) {
                    listener.onOpen(connId);
                }
            }

            @Override
            public void onFail(int connId, String message) {
                Logger.warn("QuicChannel", String.format("onFail %s %s", connId, message));
                failAndClose(message);
            }

            @Override
            public void onHandshake(int connId, int nid) {
                Logger.info("QuicChannel", String.format("onHandshake %s %s", connId, nid));
            }

            @Override
            public void onClose(int connId, String message) {
                Logger.info("QuicChannel", String.format("onClose %s %s", connId, message));
                QuicChannel.this.close();
            }

            @Override
            public void onMessage(int connId, byte[] data) {
                try {
                    Logger.debug("QuicChannel", String.format("onMessage %s %s", connId, data.length));
                    // The bytes are copied into a fresh heap buffer and flipped, so handlers read
                    // from position zero up to data.length. A 120-byte message gives a buffer with
                    // 120 readable bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(data.length);
                    buffer.put(data);
                    buffer.flip();
                    pipeline.fireChannelRead(buffer);
                    pipeline.fireChannelReadComplete();
                } catch (Exception e) {
                    // Not forced, so the channel is closed only if the error is an IOException.
                    handleException(e, false);
                }
            }

            @Override
            public void onSessionResumeInfo(int connId, byte[] sessionResumeInfo) {
                // only the size is logged, the resumption data itself is sensitive
                Logger.info("QuicChannel", String.format("onSessionResumeInfo %s %s", connId,
                        sessionResumeInfo == null ? 0 : sessionResumeInfo.length));
                // A null update is stored as an empty array, so connect never receives null.
                if (sessionResumeInfo == null) {
                    QuicChannel.sessionResumeInfo = new byte[0];
                } else {
                    QuicChannel.sessionResumeInfo = sessionResumeInfo;
                }
            }

            @Override
            public void onLogs(String logs) {
                Logger.debug("QuicChannel", String.format("onLogs %s", logs));
            }
        });
        closeFuture = new ChannelFuture(this);
    }

    @Override
    public ChannelPipeline getPipeline() {
        return pipeline;
    }

    public QuicConnection getConnection() {
        return connection;
    }

    @Override
    public EventLoop getEventLoop() {
        return pipeline.eventLoop();
    }

    @Override
    public boolean isActive() {
        return getConnection().isConnected();
    }

    @Override
    public SelectionKey selectionKey() {
        // No selector key exists for this channel; data arrives through the sink callbacks
        // instead.
        return null;
    }

    @Override
    public void initialize(SparseArray<Object> options, long delayTimeMs) throws Exception {
        getConnection().initialize(options, delayTimeMs);
    }

    @Override
    public Transport getTransport() {
        return getConnection();
    }

    @Override
    public void close() {
        // Closing is handed to the pipeline; doClose holds the shutdown of the QUIC connection
        // itself.
        pipeline.close();
    }

    private void failAndClose(String message) {
        pipeline.fireExceptionCaught(new NimChannelException(LinkType.QUIC, message));
        close();
    }

    @Override
    public ChannelFuture writeAndFlush(Object event) {
        return pipeline.writeAndFlush(event);
    }

    @Override
    public void doClose(ChannelFuture closeFuture) {
        // The field closeFuture guards against a second close, not the argument. Once the field is
        // done, later calls only log.
        if (this.closeFuture.isDone()) {
            Logger.warn("QuicChannel", String.format("doClose when closeFuture isDone %s", closeFuture));
            return;
        } else {
            // Captured before close because QuicConnection.close resets the id, which makes
            // isActive false. Comparing the state before and after lets channel-inactive fire only
            // when this call ended a live connection, and that event is posted to the event loop.
            boolean wasConnected = getConnection().isActive();
            try {
                getConnection().close();
                this.closeFuture.setResult(null);
            } catch (Throwable t) {
                this.closeFuture.setFailure(new ChannelException("Throwable in NioSocketChannel doClose", t));
            } finally {
                if (wasConnected && !getConnection().isActive()) {
                    ExecutorHelper.execute(getEventLoop(), new Runnable() {
                        @Override
                        public void run() {
                            pipeline.fireChannelInactive();
                        }
                    });
                }
            }
        }
    }

    private void handleException(Throwable e, boolean forceClose) {
        pipeline.fireChannelReadComplete();
        pipeline.fireExceptionCaught(e);
        // Errors always reach the pipeline. The channel is closed only while it is active, and
        // only when forced or for an IOException.
        if (isActive() && (forceClose || e instanceof IOException)) {
            close();
        }
    }
}
