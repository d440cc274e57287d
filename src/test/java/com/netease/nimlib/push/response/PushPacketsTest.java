/*
 * Round-trips push packets. Requests encoded by RequestEncoder are decoded as far as their body to
 * check service and command ids, and hand-built bodies are read back by the response classes.
 * Covered are the handshake request and reply, transport negotiation for each AsymmetricType, and
 * a list of address strings. decoderAtBody leaves the decoder just past the header, so each check
 * reads the body fields in the order they were written.
 */
package com.netease.nimlib.push.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.nimlib.biz.request.Request;
import com.netease.nimlib.push.net.RequestEncoder;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.asymmetric.AsymmetricType;
import com.netease.nimlib.push.packet.codec.PacketDecoder;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.request.HandshakeRequest;
import com.netease.nimlib.push.request.NegotiateTransportRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushPacketsTest {

    @Test
    public void requestsBuildPacketsThatResponsesReadBack() throws Exception {
        byte[] key = {9, 8, 7};
        // A handshake request goes out as service 1, command 1, with its version and then its key
        // in the body.
        PacketDecoder decoder = decoderAtBody(new HandshakeRequest(3, key), 1, 1);
        assertEquals(3, decoder.readInt());
        assertArrayEquals(key, decoder.readBytes());

        // a handshake reply: status 408 in the header, version, key and crc in the body
        PacketEncoder body = new PacketEncoder();
        // Body order matches what HandshakeResponse reads: version, key bytes, then a long crc; 1L
        // << 40 needs more than 32 bits, so only a long read returns it intact.
        body.putInt(3);
        body.putBytes(key);
        body.putLong(1L << 40);
        Packet header = new Packet((byte) 1, (byte) 1);
        // The status code travels in the header, not the body, and comes back through
        // getResponseCode.
        header.setStatusCode((short) 408);
        // The header's length covers header plus body.
        header.setLength(Packet.HEADER_SIZE + body.getBuffer().remaining());
        PacketEncoder reply = new PacketEncoder();
        reply.write(header);
        reply.write(body.getBuffer());
        decoder = new PacketDecoder(reply.toByteArray());
        Packet packet = new Packet();
        // readPacket consumes the header, leaving the decoder at the body for handleResponse.
        decoder.readPacket(packet);
        HandshakeResponse handshake = new HandshakeResponse();
        handshake.setPacket(packet);
        // handleResponse returns null here; the parsed fields are read through the getters.
        assertNull(handshake.handleResponse(decoder));
        assertEquals(3, handshake.getVersion());
        assertArrayEquals(key, handshake.getPublicKey());
        assertEquals(1L << 40, handshake.getCrc());
        assertEquals(408, handshake.getResponseCode());
        assertEquals(1, handshake.getPacket().getCommandId());

        // Values go in as strings and come back as numbers; keys 101 and 102 are read for RSA, 103
        // and 104 for any other type, as the loop's assertions show.
        Property property = new Property();
        property.put(2, "7");
        property.put(100, "123456789012");
        property.put(101, "rsa1");
        property.put(102, "rsa2");
        property.put(103, "sm1");
        property.put(104, "sm2");
        for (AsymmetricType type : AsymmetricType.values()) {
            // The request's own encoding is parsed back as a response at service 1, command 5,
            // leaving its trailing byte array to be read after parsing.
            decoder = decoderAtBody(new NegotiateTransportRequest(property, new byte[]{5}), 1, 5);
            NegotiateTransportResponse negotiate = new NegotiateTransportResponse();
            negotiate.parseResponse(decoder, type);
            assertEquals(7, negotiate.getVersion());
            assertEquals(123456789012L, negotiate.getCrc());
            boolean rsa = type == AsymmetricType.RSA;
            assertEquals(rsa ? "rsa1" : "sm1", negotiate.getKey1());
            assertEquals(rsa ? "rsa2" : "sm2", negotiate.getKey2());
            assertArrayEquals(new byte[]{5}, decoder.readBytes());
        }

        // A var-int count followed by that many strings, with no header in front.
        PacketEncoder list = new PacketEncoder();
        list.putVarInt(2);
        list.putString("a.test:80");
        list.putString("b.test:443");
        StringListResponse addresses = new StringListResponse();
        addresses.handleResponse(new PacketDecoder(list.toByteArray()));
        assertEquals(Arrays.asList("a.test:80", "b.test:443"), addresses.getAddresses());
        // Built straight from a body, the response has no packet and still reports code 200.
        assertNull(addresses.getPacket());
        assertEquals(200, addresses.getResponseCode());
    }

    private static PacketDecoder decoderAtBody(Request request, int serviceId, int commandId) {
        Request.Wrapper wrapper = new Request.Wrapper();
        wrapper.request = request;
        // Encoding with false gives bytes whose header readPacket reads directly.
        PacketDecoder decoder = new PacketDecoder(RequestEncoder.encode(wrapper, false).toByteArray());
        Packet packet = new Packet();
        decoder.readPacket(packet);
        assertEquals(serviceId, packet.getServiceId());
        assertEquals(commandId, packet.getCommandId());
        return decoder;
    }
}
