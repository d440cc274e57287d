package com.netease.nimlib.push.net;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.codec.PacketUnpacker;

import java.nio.ByteBuffer;

/**
 * Builds the whole packet of a request: length field and header, then the body.
 */
public final class RequestEncoder {

    private RequestEncoder() {
    }

    /**
     * @param compress deflate the body and mark the header as packed
     */
    public static PacketEncoder encode(Request.Wrapper wrapper, boolean compress) {
        Request request = wrapper.request;
        ByteBuffer body = request.buildPacket().getBuffer();
        if (compress) {
            // Compresses only the body's remaining bytes and moves this view's position to its
            // end.
            byte[] raw = new byte[body.remaining()];
            body.get(raw);
            body = ByteBuffer.wrap(PacketUnpacker.pack(raw));
        }
        // The header is sized from the body after compression, so it counts the bytes actually
        // written.
        Packet header = request.buildHeader(body.remaining());
        if (compress) {
            // Without this flag a receiver reads the deflated bytes as a plain body, because
            // needsUnpack is false.
            header.markPacked();
        }
        PacketEncoder encoder = new PacketEncoder();
        encoder.write(header);
        encoder.write(body);
        return encoder;
    }
}
