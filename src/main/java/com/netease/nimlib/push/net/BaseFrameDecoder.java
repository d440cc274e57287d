package com.netease.nimlib.push.net;

/**
 * State of a frame decoder between reads: the first 4 bytes of the frame, the length field's
 * value and size, and the whole frame size (0 until a frame's start has been read).
 */
public abstract class BaseFrameDecoder {

    protected final byte[] headerBuffer = new byte[4];
    protected int packetSize;
    protected int bodyLength;
    protected int lengthFieldSize;

    /**
     * Call between frames or after a failed decode. headerBuffer keeps its old bytes.
     */
    public void reset() {
        packetSize = 0;
        bodyLength = 0;
        lengthFieldSize = 0;
    }
}
