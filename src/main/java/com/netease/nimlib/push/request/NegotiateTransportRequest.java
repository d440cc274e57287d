/*
 * Builds the transport negotiation packet for service 1, command 5: a Property followed by a
 * payload byte array. NegotiateTransportResponse is tagged with the same ids and reads the reply.
 */
package com.netease.nimlib.push.request;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.marshal.Property;

/**
 * 协商传输方面的能力
 */

public class NegotiateTransportRequest extends Request {

    private Property property;
    private byte[] payload;

    public NegotiateTransportRequest(Property property, byte[] payload) {
        this.property = property;
        this.payload = payload;
    }

    @Override
    public PacketEncoder buildPacket() {
        PacketEncoder encoder = new PacketEncoder();
        // The property goes first and the raw payload last, so the receiver must decode them in
        // that order.
        encoder.putProperty(property);
        encoder.putBytes(payload);

        Logger.logProtocol("************ NegotiateTransportRequest begin ****************");
        // Only the property is logged; the payload bytes are not.
        Logger.logPacketProperty(getServiceId(), getCommandId(), "property", property);
        Logger.logProtocol("************ NegotiateTransportRequest end ****************");

        return encoder;
    }

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x05;
    }
}
