package com.netease.nimlib.push.packet.codec;

import com.netease.nimlib.push.packet.Packet;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads what {@link PacketEncoder} writes, in the same order, from a byte array.
 */
public class PacketDecoder {

    private final ByteBuffer buffer;

    public PacketDecoder(byte[] bytes) {
        // ByteBuffer.wrap reads big-endian, the same order PacketEncoder's putInt and putLong
        // write.
        this.buffer = ByteBuffer.wrap(bytes);
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public int readVarInt() {
        return VarInt.read(buffer);
    }

    public byte[] readBytes() {
        int length = readVarInt();
        // Checked before allocating, so a bad prefix fails here instead of with
        // BufferUnderflowException. A 5-byte VarInt can decode to a negative length.
        if (length < 0 || length > buffer.remaining()) {
            throw new PacketDecodeException("byte array of " + length + " with " + buffer.remaining() + " left");
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Reads a packet's length field and header; the decoder is then at the body.
     */
    public void readHeader(Packet packet) {
        packet.setLength(readVarInt());
        // The length field has already been read, so on failure the decoder is past it.
        if (buffer.remaining() < Packet.HEADER_SIZE) {
            throw new PacketDecodeException("header truncated: " + buffer.remaining() + " bytes");
        }
        packet.setServiceId(buffer.get());
        packet.setCommandId(buffer.get());
        packet.setFlags(buffer.get());
        packet.setStatusCode(buffer.getShort());
    }

    /**
     * Reads the length field and header of one whole packet, and checks that its body is all
     * there; the decoder is then at the body.
     */
    public void readPacket(Packet packet) {
        readHeader(packet);
        // For example, length 25 leaves a 20-byte body. Bytes beyond the body are allowed and stay
        // unread.
        int bodyLength = packet.getLength() - Packet.HEADER_SIZE;
        if (bodyLength < 0 || bodyLength > buffer.remaining()) {
            throw new PacketDecodeException("packet length " + packet.getLength() + " does not match "
                    + (buffer.remaining() + Packet.HEADER_SIZE) + " bytes");
        }
    }

    /**
     * The bytes not read yet; the decoder is then at the end.
     */
    byte[] readRemaining() {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
