/*
 * Builds the first request for a link address as header plus body, with service 0x01 and command
 * 0x02. The body is the marshalled property block, and the header gets the body's byte count.
 */
package com.netease.nimlib.push.protocol.request;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.marshal.Property;

/**
 * The first request on a new link to an address: a property block. Written as its header
 * ({@link #getHeader()}) followed by its body ({@link #getBody()}).
 */
public class LinkRequest extends Request {

    private final LbsRequest lbsRequest;
    /**
     * Defaults to an empty block, so without setProperty the body is the single byte 0x00 (a count
     * of 0).
     */
    private Property property = new Property();

    public LinkRequest(LbsRequest lbsRequest) {
        this.lbsRequest = lbsRequest;
    }

    public void setProperty(Property property) {
        this.property = property;
    }

    public Packet getHeader() {
        // Builds the body a second time just to measure it, so the property is logged again.
        return buildHeader(getBody().getBuffer().remaining());
    }

    public PacketEncoder getBody() {
        return buildPacket();
    }

    @Override
    public PacketEncoder buildPacket() {
        PacketEncoder encoder = new PacketEncoder();
        encoder.putProperty(property);
        // Logs on every build, so each getBody or getHeader call adds a log line.
        Logger.logPacketProperty(getServiceId(), getCommandId(), "link " + lbsRequest, property);
        return encoder;
    }

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x02;
    }
}
