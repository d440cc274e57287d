/*
 * Decodes the reply to NegotiateTransportRequest (service 1, command 5). The body is one Property,
 * and parseResponse reads its numbered fields. Which two fields hold key1 and key2 depends on the
 * AsymmetricType the caller passes, so callers use parseResponse rather than handleResponse, which
 * reads nothing and returns null. The values land in fields that the getters return.
 */
package com.netease.nimlib.push.response;

import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.ResponseTag;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.asymmetric.AsymmetricType;
import com.netease.nimlib.push.packet.codec.DecodeUtils;
import com.netease.nimlib.push.packet.codec.PacketDecoder;
import com.netease.nimlib.push.packet.marshal.Property;

/**
 * 协商传输方面的能力的结果
 */

@ResponseTag(serviceId = 1, commandIds = "5")
public class NegotiateTransportResponse extends Response {

    private int version;
    private String key1;
    private String key2;
    private long crc;

    /**
     * Reads the whole body as a single Property and picks fields by key: 2 is the version and 100
     * is the crc. For example, with type SM2, key1 comes from field 103 and key2 from field 104.
     */
    public PacketDecoder parseResponse(PacketDecoder decoder, AsymmetricType type) throws Exception {
        Property property = DecodeUtils.readProperty(decoder);

        version = property.getInteger(2);
        // 密钥字段的位置取决于非对称算法类型
        if (type == AsymmetricType.RSA) {
            key1 = property.getString(101);
            key2 = property.getString(102);
        } else if (type == AsymmetricType.SM2) {
            key1 = property.getString(103);
            key2 = property.getString(104);
        }
        // For any other type neither branch runs, so key1 and key2 keep their earlier values,
        // which are null on a fresh instance.
        crc = property.getLong(100);

        Packet packet = getPacket();
        if (packet != null) {
            Logger.logProtocol("************ NegotiateTransportResponse begin ****************");
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "code = " + getResponseCode());
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "version = " + version);
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "key1 = " + key1);
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "key2 = " + key2);
            Logger.logPacket(packet.getServiceId(), packet.getCommandId(), "crc = " + crc);
            Logger.logProtocol("************ NegotiateTransportResponse end ****************");
        }

        return null;
    }

    public int getVersion() {
        return version;
    }

    public String getKey1() {
        return key1;
    }

    public String getKey2() {
        return key2;
    }

    public long getCrc() {
        return crc;
    }

    @Override
    public PacketDecoder handleResponse(PacketDecoder decoder) throws Exception {
        return null;
    }
}
