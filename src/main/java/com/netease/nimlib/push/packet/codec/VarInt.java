package com.netease.nimlib.push.packet.codec;

import java.nio.ByteBuffer;

/**
 * Unsigned variable-length int: 7 bits per byte, low bits first, the high bit set on every byte
 * but the last.
 */
public final class VarInt {

    private VarInt() {
    }

    public static byte[] encode(int value) {
        // At most 5 bytes, since 32 bits at 7 per byte fit in 5.
        byte[] out = new byte[5];
        int n = 0;
        // For example, 300 encodes as 0xAC 0x02. Negative values always take all 5 bytes, because
        // >>> shifts in zeros.
        while ((value & ~0x7F) != 0) {
            out[n++] = (byte) ((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out[n++] = (byte) value;
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /**
     * Decodes the VarInt at the start of the bytes; bytes after it are ignored.
     */
    public static int decode(byte[] bytes) {
        return read(ByteBuffer.wrap(bytes));
    }

    static int read(ByteBuffer buffer) {
        int value = 0;
        // Reads at most 5 bytes. In the fifth, the bits that would go above bit 31 are dropped by
        // the shift.
        for (int shift = 0; shift < 35; shift += 7) {
            if (!buffer.hasRemaining()) {
                throw new PacketDecodeException("VarInt runs past the end of the bytes");
            }
            byte b = buffer.get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new PacketDecodeException("VarInt longer than 5 bytes");
    }
}
