package com.netease.nimlib.push.websocket;

import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.codec.PacketDecoder;
import com.netease.nimlib.push.packet.codec.PacketEncoder;
import com.netease.nimlib.push.packet.marshal.Property;
import com.netease.nimlib.push.protocol.request.LinkRequest;
import com.netease.nimlib.report.time.ServerTimeUtils;
import com.netease.nimlib.util.StringUtil;
import com.netease.nimlib.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient {
    private OkHttpClient client;
    private WebSocket webSocket;

    /**
     * Codes used here are -1 for failure, -2 when send is refused, -3 for an empty or undecodable
     * binary reply, and -4 when the wait times out or is interrupted. A text reply gives 200, a
     * binary reply gives the decoded packet status, and a close gives the WebSocket close code.
     */
    public abstract static class ResultCallback {
        /**
         * Flips once from false to true on the first notifyResult, whichever listener thread or
         * the waiting thread gets there first.
         */
        private final AtomicBoolean resultNotified = new AtomicBoolean(false);

        public abstract void onResult(int code, boolean success, String message);

        // Only the first result is delivered; later ones are ignored.
        private void notifyResult(int code, boolean success, String message, List<String> logLines) {
            // onResult receives all log lines joined by newlines, not the raw message; the message
            // appears only in the final line appended here. Exceptions from onResult are logged so
            // they never propagate into the listener or the waiting thread.
            if (this.resultNotified.compareAndSet(false, true)) {
                try {
                    logLines.add(String.format("notifyResult %s %s %s", message, ServerTimeUtils.getTime(true), TimeUtil.currentTimeMillis()));
                    onResult(code, success, StringUtil.join(logLines, "\n"));
                } catch (Throwable tr) {
                    Logger.e("WebSocketClient", "onResult exception", tr);
                }
            }
        }
    }

    public void connect(LbsRequest lbsRequest, ResultCallback callback) {
        // Shared by the listener callbacks and the waiting thread; each event appends a line with
        // server time and elapsed time for the final report.
        final List<String> logLines = new ArrayList<>();
        try {
            // A count of one: the first listener event releases the waiting thread, and later
            // countDown calls have no effect.
            final CountDownLatch latch = new CountDownLatch(1);
            this.client = new OkHttpClient.Builder().connectTimeout(ABTestConfig.getWebSocketConnectTimeout(), TimeUnit.MILLISECONDS).readTimeout(ABTestConfig.getWebSocketReadTimeout(), TimeUnit.MILLISECONDS).writeTimeout(ABTestConfig.getWebSocketWriteTimeout(), TimeUnit.MILLISECONDS).callTimeout(ABTestConfig.getWebSocketCallTimeout(), TimeUnit.MILLISECONDS).build();
            Request request = new Request.Builder().url(String.format("wss://%s:%s/websocket", lbsRequest.host, lbsRequest.port)).build();
            logLines.add(String.format("newWebSocket %s %s", ServerTimeUtils.getTime(true), TimeUtil.elapsedRealtime()));
            // newWebSocket returns at once; the handshake and all listener callbacks run on
            // OkHttp's threads while this thread waits below.
            this.webSocket = this.client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    Logger.d("WebSocketClient", String.format("onOpen: %s %s", webSocket, response));
                    logLines.add(String.format("onOpen %s %s %s", response, ServerTimeUtils.getTime(true), TimeUtil.elapsedRealtime()));
                    // Builds the link packet for the same address, header followed by body, and
                    // sends it as one binary frame.
                    LinkRequest linkRequest = new LinkRequest(lbsRequest);
                    linkRequest.setProperty(new Property());
                    PacketEncoder encoder = new PacketEncoder();
                    encoder.write(linkRequest.getHeader());
                    encoder.write(linkRequest.getBody().getBuffer());
                    // send returns false when the frame cannot be queued, for example once the
                    // socket is closing; that ends the probe with -2.
                    if (!webSocket.send(ByteString.of(encoder.toByteArray()))) {
                        String message = String.format("webSocket.send false: %s", lbsRequest);
                        Logger.e("WebSocketClient", message);
                        callback.notifyResult(-2, false, message, logLines);
                        latch.countDown();
                        WebSocketClient.this.closeWebSocket();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    Logger.d("WebSocketClient", String.format("onMessage(text): %s %s", webSocket, text));
                    String message = String.format("onMessage text: %s", text);
                    // Any text frame counts as success with code 200, whatever its content.
                    callback.notifyResult(200, true, message, logLines);
                    latch.countDown();
                    WebSocketClient.this.closeWebSocket();
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    Logger.d("WebSocketClient", String.format("onMessage bytes: %s %s %s", webSocket, lbsRequest, bytes));
                    if (bytes == null) {
                        String message = String.format("onMessage bytes is null: %s", lbsRequest);
                        Logger.e("WebSocketClient", message);
                        callback.notifyResult(-3, false, message, logLines);
                    } else {
                        try {
                            // Decoding errors are caught below and reported as -3.
                            com.netease.nimlib.biz.response.Response.Wrapper unpackResponse = unpackResponse(bytes.toByteArray());
                            String message = String.format("onMessage(bytes): %s %s", lbsRequest, unpackResponse);
                            Logger.d("WebSocketClient", message);
                            // Defaults to 200 and is replaced by the packet's status;
                            // unpackResponse always sets packet, so the default is only a guard.
                            short statusCode = 200;
                            if (unpackResponse.packet != null) {
                                statusCode = unpackResponse.packet.getStatusCode();
                            }
                            callback.notifyResult(statusCode, true, message, logLines);
                        } catch (Throwable t) {
                            String message = String.format("onMessage(bytes:%s): %s %s", bytes.size(), lbsRequest, t);
                            Logger.e("WebSocketClient", message, t);
                            callback.notifyResult(-3, false, message, logLines);
                        }
                    }
                    latch.countDown();
                    WebSocketClient.this.closeWebSocket();
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    Logger.d("WebSocketClient", String.format("onClosing: %s %s %s %s", webSocket, lbsRequest, code, reason));
                    // Reports the peer's close code as a failure; unlike the other paths, this one
                    // does not call closeWebSocket.
                    callback.notifyResult(code, false, String.format("onClosing: %s %s %s", lbsRequest, code, reason), logLines);
                    latch.countDown();
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    Logger.d("WebSocketClient", String.format("onClosed: WebSocket connection closed: %s %s %s %s", webSocket, lbsRequest, code, reason));
                    String message = String.format("onClosed: %s %s %s", lbsRequest, code, reason);
                    callback.notifyResult(code, false, message, logLines);
                    latch.countDown();
                    WebSocketClient.this.closeWebSocket();
                    // Only this path shuts down the client's dispatcher executor, and only after
                    // the socket has fully closed.
                    WebSocketClient.this.cleanupResources();
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    Logger.e("WebSocketClient", String.format("onFailure: %s %s %s %s", webSocket, lbsRequest, t, response), t);
                    String message = String.format("onFailure: %s %s %s", lbsRequest, t, response);
                    // Covers failed connects, handshake errors and read errors; response may be
                    // null when no HTTP response was received.
                    callback.notifyResult(-1, false, message, logLines);
                    latch.countDown();
                    WebSocketClient.this.closeWebSocket();
                }
            });
            try {
                // On timeout, -4 is delivered only if no listener event came first, and the socket
                // is closed; results from later events are ignored by the callback.
                if (!latch.await(ABTestConfig.getWebSocketProbeTimeout(), TimeUnit.MILLISECONDS)) {
                    String message = String.format("latch.await timeout: %s", lbsRequest);
                    Logger.e("WebSocketClient", message);
                    callback.notifyResult(-4, false, message, logLines);
                    closeWebSocket();
                }
            } catch (InterruptedException e) {
                String message = String.format("latch.await interrupted: %s %s", lbsRequest, e);
                Logger.e("WebSocketClient", message, e);
                callback.notifyResult(-4, false, message, logLines);
                closeWebSocket();
            }
        } catch (Throwable tr) {
            Logger.e("WebSocketClient", "probe exception", tr);
        }
    }

    private void closeWebSocket() {
        try {
            if (this.webSocket != null) {
                // 1000 is the normal-closure code; clearing the field makes a repeated call find
                // null and do nothing.
                this.webSocket.close(1000, "Closing Connection");
                this.webSocket = null;
            }
        } catch (Throwable tr) {
            Logger.e("WebSocketClient", "closeWebSocket exception", tr);
        }
    }

    private void cleanupResources() {
        try {
            if (this.client != null) {
                // Shutting down the dispatcher executor lets its idle threads end; the field is
                // cleared so a second call does nothing.
                this.client.dispatcher().executorService().shutdown();
                this.client = null;
            }
        } catch (Throwable tr) {
            Logger.e("WebSocketClient", "cleanupResources exception", tr);
        }
    }

    private com.netease.nimlib.biz.response.Response.Wrapper unpackResponse(byte[] body) {
        // Reads one packet from the reply bytes and returns it together with its decoder in the
        // wrapper.
        PacketDecoder decoder = new PacketDecoder(body);
        Packet receivedPacket = new Packet();
        decoder.readPacket(receivedPacket);
        Logger.d("WebSocketClient", String.format("unpackResponse: %s", receivedPacket));
        com.netease.nimlib.biz.response.Response.Wrapper response = new com.netease.nimlib.biz.response.Response.Wrapper();
        response.packet = receivedPacket;
        response.decoder = decoder;
        return response;
    }
}
