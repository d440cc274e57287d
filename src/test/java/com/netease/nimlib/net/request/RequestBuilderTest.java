/*
 * Sends LbsRequests to loopback sockets through RequestBuilder and checks the returned
 * ChannelFuture. An open link must succeed, a refused one must fail with a ConnectException cause,
 * and cancel must win only while the send is still queued. completesOnLoop is the shared probe: it
 * adds a listener and needs it to run on the request's event loop within 5 s, whether or not the
 * future has completed. The cancel test blocks the shared loop first so that cancel comes before
 * the send can run.
 */
package com.netease.nimlib.net.request;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.nimlib.net.request.future.ChannelFuture;
import com.netease.nimlib.net.request.future.DefaultRequestBuilder;
import com.netease.nimlib.push.net.lbs.LbsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    @Test
    public void sendCompletesWhenLinkIsOpen() throws Exception {
        try (ServerSocket server = loopbackServer()) {
            // The server's accept below lets the connection finish within the 2000 ms timeout.
            ChannelFuture future = new RequestBuilder().setTimeout(2000)
                    .send(new LbsRequest("127.0.0.1", server.getLocalPort()));
            try (Socket peer = server.accept()) {
                assertTrue(completesOnLoop(future));
                assertTrue(future.isSuccess());
                assertTrue(future.getRequest().isActive());
                // added after completion: runs at once
                assertTrue(completesOnLoop(future));
                // cancel returns false once the future has completed.
                assertFalse(future.cancel());
                // Closing the request closes the socket, so the peer reads end of stream, -1.
                future.getRequest().close();
                assertTrue(peer.getInputStream().read() < 0);
            }
        }
    }

    @Test
    public void refusedLinkFails() throws Exception {
        int port;
        // The server closes before the send, so its port refuses the connection.
        try (ServerSocket server = loopbackServer()) {
            port = server.getLocalPort();
        }
        ChannelFuture future = new RequestBuilder().send(new LbsRequest("127.0.0.1", port));
        assertTrue(completesOnLoop(future));
        assertFalse(future.isSuccess());
        assertTrue(future.getCause() instanceof ConnectException);
    }

    @Test
    public void cancelWinsOnlyBeforeCompletion() throws Exception {
        // hold the dispatchers' shared loop so the send is still queued when cancelled
        final CountDownLatch gate = new CountDownLatch(1);
        // The blocking task holds the loop until gate opens or 5 s pass; only then can the queued
        // send run.
        new DefaultRequestBuilder().getEventLoop().execute(() -> {
            try {
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                // released
            }
        });
        try (ServerSocket server = loopbackServer()) {
            ChannelFuture future = new RequestBuilder().send(new LbsRequest("127.0.0.1", server.getLocalPort()));
            // a listener that adds another as the future completes: every listener still runs
            final CountDownLatch all = new CountDownLatch(2);
            future.addListener(f -> f.addListener(g -> all.countDown()));
            future.addListener(f -> all.countDown());
            // cancel succeeds because the send has not run yet; opening gate then lets the loop
            // deliver the cancelled result to both listeners.
            assertTrue(future.cancel());
            gate.countDown();
            assertTrue(all.await(5, TimeUnit.SECONDS));
            assertTrue(completesOnLoop(future));
            assertTrue(future.isCancelled());
            assertFalse(future.isSuccess());
            // A cancelled send leaves the request inactive.
            assertFalse(future.getRequest().isActive());
        }
    }

    private static ServerSocket loopbackServer() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(5000);
        return server;
    }

    /** True when a listener added now is called, on the dispatcher's event loop, within 5 s. */
    private static boolean completesOnLoop(ChannelFuture future) throws InterruptedException {
        final CountDownLatch called = new CountDownLatch(1);
        final AtomicBoolean onLoop = new AtomicBoolean();
        future.addListener(f -> {
            // Checked inside the listener, so it records the thread the listener actually ran on.
            onLoop.set(f.getRequest().getEventLoop().inEventLoop());
            called.countDown();
        });
        // False if the listener did not run within 5 s or ran off the loop.
        return called.await(5, TimeUnit.SECONDS) && onLoop.get();
    }
}
