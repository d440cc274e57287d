/*
 * Channel exception that also records which link type failed, so QUIC errors can be told apart
 * from errors on other transports. toString shows the link type next to the base exception text.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.net.request.future.ChannelException;
import com.netease.nimlib.push.net.lbs.link.LinkType;

public class NimChannelException extends ChannelException {

    private final LinkType linkType;

    public NimChannelException(LinkType linkType, String message, Throwable cause) {
        super(message, cause);
        this.linkType = linkType;
    }

    public NimChannelException(LinkType linkType, String message) {
        super(message);
        this.linkType = linkType;
    }

    @Override
    public String toString() {
        return "NimChannelException{" +
                "linkType=" + linkType +
                ", super=" + super.toString() +
                '}';
    }
}
