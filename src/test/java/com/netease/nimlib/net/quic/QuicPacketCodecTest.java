/*
 * Checks QuicPacketCodec framing. A packed handshake request must unpack only once the whole frame
 * has arrived, leaving no bytes behind, and the shorter form from RequestEncoder must read back
 * too. A header with a negative service or command id must be refused with PacketDecodeException.
 */
package com.netease.nimlib.net.quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.push.net.RequestEncoder;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketDecodeException;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.request.HandshakeRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class QuicPacketCodecTest {

    @Test
    public void packsAndUnpacksWholeFrames() {
        QuicPacketCodec codec = new QuicPacketCodec();
        Request.Wrapper wrapper = new Request.Wrapper();
        // A 300-byte key makes the frame far longer than the 7 bytes of the first read, so unpack
        // first sees a partial frame.
        wrapper.request = new HandshakeRequest(2, new byte[300]);
        byte[] frame = codec.pack(wrapper).toByteArray();

        // the frame arrives in two reads; unread bytes stay in the buffer for the next one
        ByteBuffer buf = ByteBuffer.allocate(1024);
        buf.put(frame, 0, 7).flip();
        // null signals an incomplete frame.
        assertNull(codec.unpack(buf));
        // compact keeps unread bytes and reopens the buffer for writing, so the rest of the frame
        // is appended after them.
        buf.compact();
        buf.put(frame, 7, frame.length - 7).flip();
        Response.Wrapper response = codec.unpack(buf);
        // The handshake goes out with service id 1; its body reads back as version 2 and then the
        // key bytes.
        assertEquals(1, response.packet.getServiceId());
        assertEquals(2, response.decoder.readInt());
        assertArrayEquals(new byte[300], response.decoder.readBytes());
        assertFalse(buf.hasRemaining());

        // Encoding with true gives a shorter byte form than pack; unpack must still read it, and
        // the packet must need no further unpack step.
        byte[] packed = RequestEncoder.encode(wrapper, true).toByteArray();
        assertTrue(packed.length < frame.length);
        response = codec.unpack(ByteBuffer.wrap(packed));
        assertFalse(response.packet.needsUnpack());
        assertEquals(2, response.decoder.readInt());
        assertArrayEquals(new byte[300], response.decoder.readBytes());
    }

    @Test
    public void negativeServiceOrCommandIdIsRejected() {
        QuicPacketCodec codec = new QuicPacketCodec();
        // Each pair puts -3 in one position and 1 in the other, so the service id and the command
        // id are each checked alone.
        byte[][] ids = {{-3, 1}, {1, -3}};
        for (byte[] id : ids) {
            Packet header = new Packet(id[0], id[1]);
            // The length covers the header alone, so the frame is complete and only the ids can
            // cause the refusal.
            header.setLength(Packet.HEADER_SIZE);
            PacketEncoder encoder = new PacketEncoder();
            encoder.write(header);
            try {
                codec.unpack(ByteBuffer.wrap(encoder.toByteArray()));
                fail("accepted sid " + id[0] + " cid " + id[1]);
            } catch (PacketDecodeException expected) {
                // the header is refused
            }
        }
    }
}
