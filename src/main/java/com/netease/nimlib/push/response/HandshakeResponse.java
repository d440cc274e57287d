/*
 * Decodes the reply to HandshakeRequest (service 1, command 1). handleResponse reads a version, a
 * public key and a crc from the decoder in that fixed order, logs them when a packet is attached,
 * and keeps them in fields for the getters. Callers should read the getters only after
 * handleResponse has run, since the fields start at 0 and null.
 */
package com.netease.nimlib.push.response;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketDecoder;

/**
 * 安全握手，获取服务器publickey的响应
 */

@ResponseTag(serviceId = 1, commandIds = "1")
public class HandshakeResponse extends Response {

    private int version;
    private byte[] publicKey;
    private long crc;

    @Override
    public PacketDecoder handleResponse(PacketDecoder decoder) throws Exception {
        version = decoder.readInt();
        publicKey = decoder.readBytes();
        crc = decoder.readLong();

        // Logging is skipped when no packet is attached, but the fields are still filled.
        Packet packet = getPacket();
        if (packet != null) {
            Logger.logProtocol("************ HandshakeResponse begin ****************");
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "code = " + getResponseCode());
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "version = " + version);
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "publicKey = " + publicKey);
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "crc = " + crc);
            Logger.logProtocol("************ HandshakeResponse end ****************");
        }

        return null;
    }

    public int getVersion() {
        return version;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public long getCrc() {
        return crc;
    }
}
