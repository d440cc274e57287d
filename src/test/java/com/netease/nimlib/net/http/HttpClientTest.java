/*
 * Runs HttpClient's request methods against a local MockWebServer and reduces each result to one
 * string of body, code, main-thread flag and exception. The dispatcher echoes method, path, body
 * and any H header, so that string shows exactly what reached the server. Since HttpClient is one
 * shared instance per process, test order is fixed: the first test sees it before init and checks
 * that a request then sends nothing, and the second points it at a closed port.
 */
package com.netease.nimlib.net.http;

import static org.junit.Assert.*;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Names are ordered: the first test sees HttpClient before init (it is a process-wide singleton).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /** Calls the client, waits (bounded) for the listener: "body|code|onMain|exception". */
    private static String call(Consumer<HttpClient.ResponseListener> request) throws Exception {
        // Set once by the listener; still null afterwards means no callback arrived.
        AtomicReference<String> got = new AtomicReference<>();
        // The third field is true only when the callback ran on the main looper.
        request.accept((result, code, e) -> got.set(result + "|" + code + "|"
                + (Looper.myLooper() == Looper.getMainLooper()) + "|" + e));
        // Up to 500 rounds of about 10 ms (roughly 5 s), running main-looper work each round so
        // callbacks posted there are delivered; String.valueOf turns a missing result into "null".
        for (int i = 0; i < 500 && got.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return String.valueOf(got.get());
    }

    @Test
    public void a_requestsReachServerAfterInitOnly() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String h = r.getHeader("H");
                return new MockResponse().setResponseCode(201).setBody(r.getMethod() + " "
                        + r.getPath() + " " + r.getBody().readUtf8() + (h == null ? "" : " H=" + h));
            }
        });
        server.start();
        String url = server.url("/api").toString();
        HttpClient client = HttpClient.getInstance();
        try {
            // Sent before init: this listener must never fire, and the request count at the end
            // must not include it.
            client.postBody(url, null, "early", false, (r, c, e) -> fail("sent before init"));
            client.init(RuntimeEnvironment.getApplication());

            // The space in the q value reaches the server encoded as a+b in the query string.
            assertEquals("GET /api?q=a+b |201|true|null", call(l ->
                    client.getWithParams(url, Collections.singletonMap("q", "a b"), true, "t", l)));
            assertEquals("POST /api x=1 H=v|201|false|null", call(l ->
                    client.postBody(url, Collections.singletonMap("H", "v"), "x=1", false, l)));
            assertEquals("POST /api tagged|201|true|null", call(l ->
                    client.postBodyWithTag(url, null, "tagged", true, "t", l)));
            // useIP false must still POST the body
            assertEquals("POST /api main|201|true|null", call(l ->
                    client.postBodyOnMainThread(url, null, "main", false, l)));
            assertEquals(4, server.getRequestCount()); // the call before init sent nothing
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void b_unreachableServerGivesException() throws Exception {
        // Binding port 0 picks a free loopback port; closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        int port = socket.getLocalPort();
        socket.close();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication());
        String got = call(l -> HttpClient.getInstance()
                .postBody("http://127.0.0.1:" + port + "/", null, "x", false, l));
        // A refused connection gives a null body and code 0 with the ConnectException; passing got
        // as the message shows the full result on a mismatch.
        assertTrue(got, got.startsWith("null|0|false|java.net.ConnectException"));
    }
}
