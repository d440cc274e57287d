package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.packet.codec.PacketDecodeException;
import com.netease.nimlib.push.packet.codec.PacketEncoder;

import java.nio.ByteBuffer;

/**
 * Turns requests into link bytes and link bytes back into received packets.
 */
public interface PackagePacker {

    /**
     * @return the next whole packet, or null until its bytes have all arrived
     */
    Response.Wrapper unpack(ByteBuffer buf) throws PacketDecodeException;

    /**
     * unpack keeps state between calls until a packet is whole, and this drops it.
     */
    void reset();

    /**
     * The encoder holds the whole packet: length field, header, then body.
     */
    PacketEncoder pack(Request.Wrapper request);

    void onDecodeException(ByteBuffer buffer, int code, int remainBufSize, String errorMsg);
}
