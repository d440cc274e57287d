/*
 * Exercises QuicChannel against a plain loopback ServerSocket: connect through its transport, then
 * watch pipeline events and the open callback. The pipeline handler puts every event into one
 * queue, as a string, as received bytes decoded as UTF-8, or as the exception, and next takes them
 * in order with a 5 s limit, so each assertion also checks ordering. The open latch counts down
 * only when the callback gets a connection id above 0. One test sends bytes both ways and then
 * closes the peer; the other connects to a port with no listener.
 */
package com.netease.nimlib.net.quic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.netease.nimlib.net.request.EventLoop;
import com.netease.nimlib.net.request.future.ChannelPipeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuicChannelTest {

    /**
     * Written by the handler and read by the test thread; the blocking queue hands events across
     * threads.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Stays at 1 when the connection never opens, which the failure test checks.
     */
    private final CountDownLatch opened = new CountDownLatch(1);

    @Test
    public void carriesBytesBothWaysUntilPeerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Bounds accept to 5 s so a channel that never connects fails the test instead of
            // hanging.
            server.setSoTimeout(5000);
            QuicChannel channel = connect(server.getLocalPort());
            try (Socket peer = server.accept()) {
                // channelActive must arrive before any data, and the open callback must then have
                // reported a positive id.
                assertEquals("active", next());
                assertTrue(opened.await(5, TimeUnit.SECONDS));
                assertTrue(channel.isActive());

                channel.writeAndFlush(ByteBuffer.wrap("ping".getBytes(StandardCharsets.UTF_8)));
                byte[] got = new byte[4];
                // readFully blocks until all four bytes arrive, so a partial write cannot pass.
                new DataInputStream(peer.getInputStream()).readFully(got);
                assertEquals("ping", new String(got, StandardCharsets.UTF_8));

                peer.getOutputStream().write("pong".getBytes(StandardCharsets.UTF_8));
                // Bytes the peer writes come back through channelRead as a decoded string.
                assertEquals("pong", next());
            }
            // Leaving the try block closes the peer, which the channel must report as
            // channelInactive.
            assertEquals("inactive", next());
            assertFalse(channel.isActive());
            // a write after the close fails rather than hanging
            channel.writeAndFlush(ByteBuffer.wrap("late".getBytes(StandardCharsets.UTF_8)))
                    .addListener(f -> events.add(f.getCause()));
            assertTrue(next() instanceof NimChannelException);
        }
    }

    @Test
    public void failedConnectionFiresNimChannelException() throws Exception {
        int port;
        // Opening and closing a server on port 0 yields a loopback port with no listener.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
        }
        QuicChannel channel = connect(port);
        // The refused connection reaches exceptionCaught as a NimChannelException, and the open
        // callback never fires, so the latch stays at 1.
        assertTrue(next() instanceof NimChannelException);
        assertFalse(channel.isActive());
        assertEquals(1, opened.getCount());
    }

    private QuicChannel connect(int port) throws Exception {
        // The callback receives a connection id; only ids above 0 count as open.
        QuicChannel channel = new QuicChannel(new EventLoop("QuicChannelTest"), connId -> {
            if (connId > 0) {
                opened.countDown();
            }
        });
        channel.getPipeline().addLast(new ChannelPipeline.Handler() {
            @Override
            public void channelActive() {
                events.add("active");
            }

            @Override
            public void channelRead(Object msg) {
                ByteBuffer buf = (ByteBuffer) msg;
                byte[] bytes = new byte[buf.remaining()];
                buf.get(bytes);
                events.add(new String(bytes, StandardCharsets.UTF_8));
            }

            @Override
            public void channelInactive() {
                events.add("inactive");
            }

            @Override
            public void exceptionCaught(Throwable cause) {
                events.add(cause);
            }
        });
        // The channel is initialized before its transport connects.
        channel.initialize(new SparseArray<>(), 2000);
        // connect returns true even for the refused port, so failure shows only later as an event.
        assertTrue(channel.getTransport().connect(new InetSocketAddress("127.0.0.1", port)));
        return channel;
    }

    private Object next() throws InterruptedException {
        // Returns null after 5 s with no event, which then fails the equality or instanceof check
        // that uses it.
        return events.poll(5, TimeUnit.SECONDS);
    }
}
