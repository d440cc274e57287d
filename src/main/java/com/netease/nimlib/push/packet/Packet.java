package com.netease.nimlib.push.packet;

/**
 * The header of one packet on the wire. A packet is a VarInt length (the bytes that follow it),
 * then this header: service id, command id, flags and status code, {@link #HEADER_SIZE} bytes,
 * then the body. Flag {@link #FLAG_COMPRESSED} marks a deflated body.
 */
public class Packet {

    /** Service id, command id, flags (1 byte each) and the status code (2 bytes). */
    public static final int HEADER_SIZE = 5;

    /**
     * Bit 0 of the flags byte. markPacked and markUnpacked leave the other bits as they are.
     */
    private static final byte FLAG_COMPRESSED = 0x01;

    /**
     * Counts the header but not the length field itself. For example, a 20-byte body gives 5 + 20
     * = 25.
     */
    private int length;
    private byte serviceId;
    private byte commandId;
    private byte flags;
    /**
     * Two bytes on the wire, written big-endian by PacketEncoder.
     */
    private short statusCode;

    public Packet() {
    }

    public Packet(byte serviceId, byte commandId) {
        this.serviceId = serviceId;
        this.commandId = commandId;
    }

    /**
     * The value of the length field: header and body, without the length field itself.
     */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public byte getServiceId() {
        return serviceId;
    }

    public void setServiceId(byte serviceId) {
        this.serviceId = serviceId;
    }

    public byte getCommandId() {
        return commandId;
    }

    public void setCommandId(byte commandId) {
        this.commandId = commandId;
    }

    public byte getFlags() {
        return flags;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * True when the body is compressed and has to go through PacketUnpacker first.
     */
    public boolean needsUnpack() {
        return (flags & FLAG_COMPRESSED) != 0;
    }

    public void markPacked() {
        // Sets only the compression bit, so calling it twice changes nothing.
        flags |= FLAG_COMPRESSED;
    }

    public void markUnpacked() {
        flags &= ~FLAG_COMPRESSED;
    }

    @Override
    public String toString() {
        return "Packet{sid=" + serviceId + ", cid=" + commandId + ", length=" + length
                + ", flags=" + flags + ", code=" + statusCode + "}";
    }
}
