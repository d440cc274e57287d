/*
 * Turns QUIC byte streams into response packets and turns requests into encoded packets. unpack
 * feeds the buffer to a stateful FrameDecoder, which returns a complete length-prefixed frame, or
 * null when more bytes are needed. The packet header is then read and, when flagged, the body is
 * unpacked before both are wrapped in a Response.Wrapper. pack delegates to RequestEncoder and
 * logs the request.
 */
package com.netease.nimlib.net.quic;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.net.BaseFrameDecoder;
import com.netease.nimlib.push.net.PackagePacker;
import com.netease.nimlib.push.net.RequestEncoder;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketDecodeException;
import com.netease.nimlib.push.packet.codec.PacketDecoder;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.codec.PacketUnpacker;
import com.netease.nimlib.push.packet.codec.VarInt;

import java.nio.ByteBuffer;

public class QuicPacketCodec implements PackagePacker {

    private final PacketBuilder packetBuilder = new PacketBuilder();

    private final FrameDecoder decoder = new FrameDecoder();

    @Override
    public Response.Wrapper unpack(ByteBuffer buf) throws PacketDecodeException {
        byte[] frame = decoder.decode(buf);
        if (frame == null) {
            return null;
        } else {
            Response.Wrapper responsePacket = decodePacket(frame);
            // A negative service or command id is treated as a corrupted stream and raises
            // PacketDecodeException instead of returning a packet.
            if (responsePacket.packet.getServiceId() < 0 || responsePacket.packet.getCommandId() < 0) {
                throw new PacketDecodeException("invalid headers, connection may be corrupted");
            }
            return responsePacket;
        }
    }

    private Response.Wrapper decodePacket(byte[] frame) {
        PacketDecoder decoder = new PacketDecoder(frame);
        Packet packet = new Packet();
        decoder.readHeader(packet);
        Logger.info("QuicPackagePacker", "received " + packet);
        if (packet.needsUnpack()) {
            // When the header says the body needs unpacking, the decoder is replaced with one over
            // the unpacked bytes, so callers read the plain body.
            decoder = new PacketDecoder(PacketUnpacker.unpack(decoder));
            packet.markUnpacked();
        }
        Response.Wrapper responsePacket = new Response.Wrapper();
        responsePacket.packet = packet;
        responsePacket.decoder = decoder;
        return responsePacket;
    }

    @Override
    public void reset() {
        if (decoder != null) {
            decoder.reset();
        }
    }

    @Override
    public PacketEncoder pack(Request.Wrapper request) {
        return packetBuilder.buildPacket(request);
    }

    @Override
    public void onDecodeException(ByteBuffer buffer, int code, int remainBufSize, String errorMsg) {
        Logger.error("QuicPackagePacker", "on decode exception,sid="
                + code + ", cid=" + remainBufSize + ", desc=" + errorMsg);
    }

    private static class PacketBuilder {

        public PacketBuilder() {
        }

        public PacketEncoder buildPacket(Request.Wrapper request) {
            PacketEncoder encoder = RequestEncoder.encode(request, false);
            Logger.info("QuicPackagePacker", "send " + request.request);
            return encoder;
        }
    }

    private static class FrameDecoder extends BaseFrameDecoder {

        public FrameDecoder() {
            super();
        }

        public byte[] decode(ByteBuffer buf) {
            return readFrame(buf);
        }

        protected byte[] readFrame(ByteBuffer buf) {

            // The header is read only when no frame is in progress. After a partial frame, the
            // size from the earlier call is kept and the header is not read again.
            if (packetSize <= 0) {
                if (buf.remaining() < 4) {
                    return null;
                }
                buf.get(headerBuffer);

                // The size of the length field is found by re-encoding the decoded length. For
                // example, a body length of 300 whose encoding takes 2 bytes gives a packetSize of
                // 302.
                bodyLength = VarInt.decode(headerBuffer);
                lengthFieldSize = VarInt.encode(bodyLength).length;
                packetSize = lengthFieldSize + bodyLength;
            }

            Logger.verbose("core", String.format("received packetSize: %d, readableBytes: %d", packetSize, buf.remaining()));

            // Four bytes are already in headerBuffer, so only packetSize minus four must remain;
            // with a packetSize of 302 that is 298 bytes.
            if (buf.remaining() < packetSize - 4) {
                return null;
            }

            byte[] frame = new byte[lengthFieldSize + bodyLength];
            // The frame is rebuilt with the four header bytes first and the rest read from the
            // buffer. reset is then called before the next frame.
            System.arraycopy(headerBuffer, 0, frame, 0, 4);
            buf.get(frame, 4, packetSize - 4);
            reset();
            return frame;
        }
    }
}
