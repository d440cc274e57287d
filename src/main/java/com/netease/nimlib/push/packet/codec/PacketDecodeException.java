package com.netease.nimlib.push.packet.codec;

/**
 * Bytes that do not decode as a packet: a bad header, a truncated packet or a body that does not
 * inflate.
 */
public class PacketDecodeException extends RuntimeException {

    /**
     * Unchecked, so the decode methods can throw it without declaring it.
     */
    public PacketDecodeException(String message) {
        super(message);
    }

    public PacketDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
