package com.netease.nimlib.push.websocket;

import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketEncoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.function.Consumer;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.ByteString;

/**
 * A loopback wss:// peer, trusted by this JVM while open: onRequest answers a binary frame (the
 * link request), and a close is answered with a close.
 */
final class WssPeer implements Closeable {
    private static final String STORE = "javax.net.ssl.trustStore";
    private final MockWebServer server = new MockWebServer();
    /**
     * Created along with the instance, so a failure to create the temp file fails the constructor.
     */
    private final File trustStore = File.createTempFile("peer", ".p12");

    WssPeer(Consumer<WebSocket> onRequest) throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // The false turns off proxy tunnelling; the server serves TLS directly.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                onRequest.accept(webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Echoes the client's close code back, finishing the close handshake so that the
                // client reaches onClosed.
                webSocket.close(code, null);
            }
        }));
        // Port 0 lets the system choose a free port, which address() reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading from a null stream starts an empty store.
        store.load(null, null);
        store.setCertificateEntry("peer", cert.certificate());
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, "peer".toCharArray());
        }
        // The properties point the JVM's default trust settings at the peer's certificate until
        // close clears them.
        System.setProperty(STORE, trustStore.getPath());
        System.setProperty(STORE + "Password", "peer");
    }

    LbsRequest address() {
        return new LbsRequest("127.0.0.1", server.getPort());
    }

    /** A packet header carrying the status code, as a reply frame. */
    static ByteString reply(int status) {
        Packet packet = new Packet((byte) 1, (byte) 2);
        packet.setStatusCode((short) status);
        // The length is the header size alone, so the frame carries no body after the header.
        packet.setLength(Packet.HEADER_SIZE);
        PacketEncoder encoder = new PacketEncoder();
        encoder.write(packet);
        return ByteString.of(encoder.toByteArray());
    }

    /** A loopback address nothing listens on. */
    static LbsRequest closedAddress() throws IOException {
        // Binds a free port and closes it before returning, so connections to it are refused
        // unless something else takes the port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return new LbsRequest("127.0.0.1", socket.getLocalPort());
        }
    }

    @Override
    public void close() throws IOException {
        // Undoes the trust settings before stopping the server.
        System.clearProperty(STORE);
        System.clearProperty(STORE + "Password");
        trustStore.delete();
        server.shutdown();
    }
}
