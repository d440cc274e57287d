package com.netease.nimlib.net.request;

import com.netease.nimlib.net.request.future.ChannelFuture;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * The connection under a channel. connect starts the link and returns false when it can't; the
 * channel reports the open link by firing channel active.
 */
public interface Transport {

    /**
     * A false return makes ChannelPipeline.connect fail with a ChannelException and close the
     * channel.
     */
    boolean connect(SocketAddress address) throws Exception;

    /**
     * Completes a connect that connect left pending; a transport that connects at once does
     * nothing here.
     */
    void finishConnect() throws Exception;

    /**
     * Sends the remaining bytes of buf and completes the future once they are handed on.
     */
    void write(ByteBuffer buf, ChannelFuture future);

    boolean isActive();
}
