package com.netease.nimlib.net.quic;

/**
 * Told when a QUIC channel's connection opens.
 */
public interface QuicChannelListener {

    void onOpen(int connId);
}
