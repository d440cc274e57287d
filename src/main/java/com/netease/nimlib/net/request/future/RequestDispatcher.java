package com.netease.nimlib.net.request.future;

import android.util.SparseArray;

import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.Transport;
import com.netease.nimlib.push.net.lbs.LbsRequest;

import java.nio.channels.SelectionKey;

/**
 * A channel: a link over a {@link Transport}, whose events go through its {@link ChannelPipeline}
 * on its {@link EventLoop}.
 */
public interface RequestDispatcher {

    ChannelPipeline getPipeline();

    EventLoop getEventLoop();

    boolean isActive();

    /**
     * May be null, as DefaultRequestBuilder returns for its blocking socket.
     */
    SelectionKey selectionKey();

    /**
     * Prepares the transport before connect; delayTimeMs is the connect timeout.
     */
    void initialize(SparseArray<Object> options, long delayTimeMs) throws Exception;

    Transport getTransport();

    void close();

    ChannelFuture writeAndFlush(Object event);

    /**
     * Closes the transport; called on the event loop by {@link ChannelPipeline#close()}.
     */
    void doClose(ChannelFuture closeFuture);

    default RequestDispatcher getChannel() {
        return this;
    }

    /**
     * Opens the link to the request's host:port; the future completes when the link is open and
     * fails when it can't be opened.
     */
    default ChannelFuture send(LbsRequest lbsRequest, SparseArray<Object> extras, RequestConfig config, long timeout) {
        // Only the request's host and port are used and config is not read. timeout becomes the
        // connect timeout handed to initialize.
        return getPipeline().connect(lbsRequest.host, lbsRequest.port, extras, timeout);
    }
}
