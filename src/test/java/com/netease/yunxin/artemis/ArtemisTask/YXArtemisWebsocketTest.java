/*
 * Runs YXArtemisWebsocket tasks against two MockWebServer instances: one is the websocket endpoint
 * and the other receives the task's report. run builds the task data, runs the task, checks the
 * completion callback and returns the report's detail JSON with the report's result added to it.
 * The tests cover an open socket, a refused port and a missing hostname. tearDown shuts both
 * servers down, including any a test never started.
 */
package com.netease.yunxin.artemis.ArtemisTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.yunxin.artemis.Artemis.BaseArtemisTask;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXArtemisWebsocketTest {
    private final MockWebServer peer = new MockWebServer();
    private final MockWebServer reportServer = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        peer.shutdown();
        reportServer.shutdown();
    }

    /** Runs the task; gives the report's detail with its result. */
    private JSONObject run(String hostname, int port) throws Exception {
        // One empty 200 response is queued for the single report that each run sends.
        reportServer.enqueue(new MockResponse());
        // The port goes into the task data as a string.
        JSONObject data = new JSONObject().put("hostname", hostname).put("port", String.valueOf(port));
        AtomicReference<BaseArtemisTask> done = new AtomicReference<>();
        YXArtemisWebsocket task = new YXArtemisWebsocket("websocket", "", "api", 0, data, "task-1", "user-1", 0,
                "", null, reportServer.url("/report").toString(), done::set);
        // run is called on the test thread, and the check right after it expects the callback to
        // have fired by the time run returns.
        task.run();
        assertSame(task, done.get());
        // Waits up to five seconds for the report; takeRequest gives null on timeout, which fails
        // the test here.
        JSONObject report = new JSONObject(reportServer.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        // detail is itself a JSON string inside the report.
        return new JSONObject(report.getString("detail")).put("result", report.getString("result"));
    }

    @Test
    public void openSocketReportsSuccess() throws Exception {
        peer.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the task's close with the same code, so the socket shuts down fully.
                webSocket.close(code, null);
            }
        }));
        peer.start();
        JSONObject detail = run("127.0.0.1", peer.getPort());
        assertEquals("connect success! 0", detail.get("result") + " " + detail.get("code"));
        assertEquals("ws://127.0.0.1:" + peer.getPort(), detail.getString("url"));
    }

    @Test
    public void unreachableEndpointReportsItsCodeAndLines() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket again leaves a port that refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        JSONObject detail = run("127.0.0.1", closedPort);
        assertEquals("task_failed -108", detail.get("result") + " " + detail.get("code"));
        // (?s) lets .* cross newlines: the message must start with the newWebSocket line and
        // contain a notifyResult onFailure line after it.
        assertTrue(detail.getString("message").matches("(?s)newWebSocket .*\nnotifyResult onFailure: .*"));
    }

    @Test
    public void missingHostnameProbesNothing() throws Exception {
        peer.start();
        // With a null hostname the task must fail with -1 before connecting, so the peer counts no
        // request.
        JSONObject detail = run(null, peer.getPort());
        assertEquals("task_failed -1", detail.get("result") + " " + detail.get("code"));
        assertEquals(0, peer.getRequestCount());
    }
}
