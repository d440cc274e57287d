package com.netease.nimlib.biz.request;

import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketEncoder;

/**
 * A request to the server: its service and command ids, and the body it builds.
 */
public abstract class Request {

    public abstract PacketEncoder buildPacket();

    public abstract byte getServiceId();

    public abstract byte getCommandId();

    /**
     * The header of this request's packet for a body of bodySize bytes.
     */
    public Packet buildHeader(int bodySize) {
        // The length counts the header too: a 20-byte body gives HEADER_SIZE + 20.
        Packet header = new Packet(getServiceId(), getCommandId());
        header.setLength(Packet.HEADER_SIZE + bodySize);
        return header;
    }

    /**
     * A request on its way to a link.
     */
    public static class Wrapper {
        /**
         * Set by whoever builds the wrapper; nothing here checks it for null.
         */
        public Request request;
    }
}
