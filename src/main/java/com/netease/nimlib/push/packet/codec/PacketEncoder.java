package com.netease.nimlib.push.packet.codec;

import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.marshal.Property;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes packet fields into a growing big-endian buffer: ints and longs as fixed-size values,
 * byte arrays and strings (UTF-8) as a VarInt length and the bytes, a header as its VarInt length
 * and the {@link Packet#HEADER_SIZE} header bytes.
 */
public class PacketEncoder {

    /**
     * Starts at 64 bytes and grows in ensure, so a write never runs out of room.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(64);

    public void putInt(int value) {
        ensure(4);
        buffer.putInt(value);
    }

    public void putLong(long value) {
        ensure(8);
        buffer.putLong(value);
    }

    public void putVarInt(int value) {
        put(VarInt.encode(value));
    }

    public void putBytes(byte[] bytes) {
        putVarInt(bytes.length);
        put(bytes);
    }

    public void putString(String value) {
        putBytes(value.getBytes(StandardCharsets.UTF_8));
    }

    public void putProperty(Property property) {
        property.marshal(this);
    }

    /**
     * Writes a packet's length field and header.
     */
    public void write(Packet header) {
        // Writes the length the header was given. Nothing here measures what follows.
        putVarInt(header.getLength());
        ensure(Packet.HEADER_SIZE);
        buffer.put(header.getServiceId());
        buffer.put(header.getCommandId());
        buffer.put(header.getFlags());
        buffer.putShort(header.getStatusCode());
    }

    /**
     * Appends the remaining bytes of the buffer, leaving its position as it was.
     */
    public void write(ByteBuffer bytes) {
        ByteBuffer src = bytes.duplicate();
        ensure(src.remaining());
        buffer.put(src);
    }

    /**
     * The bytes written so far, ready to read; the encoder keeps its own position.
     */
    public ByteBuffer getBuffer() {
        // Flipping a duplicate gives limit = bytes written and position 0 without moving the
        // encoder's own buffer.
        ByteBuffer out = buffer.duplicate();
        out.flip();
        return out;
    }

    public byte[] toByteArray() {
        ByteBuffer out = getBuffer();
        byte[] bytes = new byte[out.remaining()];
        out.get(bytes);
        return bytes;
    }

    private void put(byte[] bytes) {
        ensure(bytes.length);
        buffer.put(bytes);
    }

    private void ensure(int size) {
        if (buffer.remaining() < size) {
            // Doubles the capacity, or grows to the exact size if that is larger. For example, 64
            // bytes with 60 used and 100 to put grows to 160.
            ByteBuffer grown = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + size));
            // Flip first so only bytes 0 to position move into the new buffer.
            buffer.flip();
            grown.put(buffer);
            buffer = grown;
        }
    }
}
