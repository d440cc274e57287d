package com.netease.nimlib.push.net.lbs;

/**
 * A link address handed out by the LBS: the host and port to open a link to.
 */
public class LbsRequest {

    public final String host;
    public final int port;

    public LbsRequest(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Same "host:port" form as the keys in LinkAddressManager and EventReporter.
     */
    @Override
    public String toString() {
        return host + ":" + port;
    }
}
