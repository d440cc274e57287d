/*
 * Builds the opening handshake packet for service 1, command 1, which carries a version number
 * followed by an opaque payload; HandshakeResponse is tagged with the same service and command ids
 * and reads the server's reply.
 */
package com.netease.nimlib.push.request;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.packet.codec.PacketEncoder;

/**
 * 安全握手，获取服务器publickey
 */

public class HandshakeRequest extends Request {

    private int version;
    private byte[] payload;

    public HandshakeRequest(int version, byte[] payload) {
        this.version = version;
        this.payload = payload;
    }

    @Override
    public PacketEncoder buildPacket() {
        PacketEncoder encoder = new PacketEncoder();
        // Field order matters: the int version is written before the payload bytes.
        encoder.putInt(version);
        encoder.putBytes(payload);

        Logger.logProtocol("************ HandshakeRequest begin ****************");
        Logger.logPacket(getServiceId(), getCommandId(), "version = " + version);
        Logger.logProtocol("************ HandshakeRequest end ****************");

        return encoder;
    }

    @Override
    public byte getServiceId() {
        return 0x01;
    }

    @Override
    public byte getCommandId() {
        return 0x01;
    }
}
