package com.netease.nimlib.net.request.future;

/**
 * Called on the channel's event loop when a {@link ChannelFuture} succeeds, fails or is cancelled.
 */
public interface FutureListener {

    void onComplete(ChannelFuture future);
}
