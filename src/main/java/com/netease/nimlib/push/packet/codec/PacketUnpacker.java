/*
 * Deflates a request body into a zlib stream and inflates a received body back, reading and
 * writing in 1024-byte chunks. RequestEncoder packs the body when it compresses, and the packet's
 * compressed flag tells the reader to unpack it.
 */
package com.netease.nimlib.push.packet.codec;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compresses a packet body (zlib deflate) and inflates it again.
 */
public final class PacketUnpacker {

    private PacketUnpacker() {
    }

    public static byte[] pack(byte[] body) {
        Deflater deflater = new Deflater();
        deflater.setInput(body);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        // After finish(), each deflate call emits up to 1024 bytes until the whole stream, end
        // marker included, is out.
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        // Releases the Deflater's native zlib memory; it is not reused.
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Inflates the rest of the decoder's bytes, the compressed body.
     */
    public static byte[] unpack(PacketDecoder decoder) {
        Inflater inflater = new Inflater();
        // readRemaining leaves the decoder at its end, so the compressed body must be the last
        // thing in the packet.
        inflater.setInput(decoder.readRemaining());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // A zero-byte inflate that still wants input or a dictionary means the stream
                // stopped before its end marker; without this check the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new PacketDecodeException("compressed body is truncated");
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            throw new PacketDecodeException("compressed body does not inflate", e);
        } finally {
            // Runs on success and on both exceptions, so native memory is always freed.
            inflater.end();
        }
        return out.toByteArray();
    }
}
