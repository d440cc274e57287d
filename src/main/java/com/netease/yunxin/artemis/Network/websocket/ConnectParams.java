package com.netease.yunxin.artemis.Network.websocket;

/**
 * Where a WebSocket probe goes (ws://hostname:port) and its time limits, in milliseconds:
 * timeoutMillis bounds the wait for the first event of the socket.
 */
public final class ConnectParams {
    public final String hostname;
    /**
     * A string, put into the URL as given.
     */
    public final String port;
    public final long connectTimeout = 5000L;
    public final long readTimeout = 5000L;
    public final long writeTimeout = 5000L;
    public final long callTimeout = 10000L;
    /**
     * All limits are fixed here; the constructor sets only host and port.
     */
    public final long timeoutMillis = 5000L;

    public ConnectParams(String hostname, String port) {
        this.hostname = hostname;
        this.port = port;
    }

    public String buildUrl() {
        return "ws://" + hostname + ":" + port;
    }

    @Override
    public String toString() {
        return "ConnectParams{" + buildUrl() + '}';
    }
}
