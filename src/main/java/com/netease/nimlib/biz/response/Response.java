package com.netease.nimlib.biz.response;

import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketDecoder;

/**
 * A response from the server: reads its body from a decoder; the packet header, when attached,
 * gives its status code.
 */
public abstract class Response {

    /** The status of a response with no packet attached, as a reply is read when its packet has none. */
    public static final short SUCCESS = 200;

    /**
     * Null until setPacket is called; while it is null, getResponseCode reports SUCCESS.
     */
    private Packet packet;

    public abstract PacketDecoder handleResponse(PacketDecoder decoder) throws Exception;

    public Packet getPacket() {
        return packet;
    }

    public void setPacket(Packet packet) {
        this.packet = packet;
    }

    public short getResponseCode() {
        // Only an attached header can carry a failure code. A response read without one always
        // reads as 200.
        return packet == null ? SUCCESS : packet.getStatusCode();
    }

    /**
     * A received packet: its header, and the decoder positioned at its (unpacked) body.
     */
    public static class Wrapper {
        public Packet packet;
        public PacketDecoder decoder;

        @Override
        public String toString() {
            // Prints only the packet; the decoder is left out.
            return "Response.Wrapper{" + packet + "}";
        }
    }
}
