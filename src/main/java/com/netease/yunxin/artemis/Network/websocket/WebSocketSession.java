/*
 * Holds one OkHttp WebSocket and its client for a single probe. close and releaseClient tear them
 * down, swallow errors and null their field, so repeated calls do nothing. ResultCallback lets
 * several racing event sources report an outcome while only the first reaches onResult.
 */
package com.netease.yunxin.artemis.Network.websocket;

import com.netease.yunxin.artemis.Network.websocket.util.Joiner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

public final class WebSocketSession {
    public WebSocket webSocket;
    public OkHttpClient client;

    public void close() {
        try {
            if (webSocket != null) {
                // 1000 is the normal-closure status code.
                webSocket.close(1000, "Closing Connection");
                webSocket = null;
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    // Shuts down the client's dispatcher threads and drops the client
    public void releaseClient() {
        try {
            if (client != null) {
                // Shutdown lets already queued calls finish but refuses new ones.
                client.dispatcher().executorService().shutdown();
                client = null;
            }
        } catch (Throwable e) {
            // ignore
        }
    }

    public static abstract class ResultCallback {
        /**
         * compareAndSet makes the first caller win even when listener threads and the waiting
         * thread race.
         */
        private final AtomicBoolean hasBeenCalled = new AtomicBoolean(false);

        public final void notifyResult(int code, boolean connected, final String debugs, final List<String> messages) {
            boolean firstCall = hasBeenCalled.compareAndSet(false, true);
            if (!firstCall) {
                return;
            }
            try {
                // The result line is added before joining. For example, ["newWebSocket 5",
                // "notifyResult ok 9"] becomes two newline-separated lines.
                messages.add(String.format("notifyResult %s %s", debugs, new Date().getTime()));
                String content = Joiner.join(messages, "\n");
                onResult(code, connected, content);
            } catch (Throwable e) {
                String msg = "notifyResult error";
                // If building the log fails, -101 is still delivered, so a waiter blocked on
                // onResult is released.
                onResult(-101, false, msg);
            }
        }

        public abstract void onResult(int code, boolean connected, final String debugs);
    }
}
