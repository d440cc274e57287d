// Stand-in for the native QUIC library's callback interface (the library can't be had here): the events QuicClient reports per connection.
package com.netease.nimlib.quic;

/**
 * Callbacks of {@link QuicClient}, called on the client's own threads.
 */
public interface QuicSink {

    void onOpen(int connId);

    void onFail(int connId, String message);

    void onHandshake(int connId, int nid);

    void onClose(int connId, String message);

    void onMessage(int connId, byte[] data);

    void onSessionResumeInfo(int connId, byte[] sessionResumeInfo);

    void onLogs(String logs);
}
