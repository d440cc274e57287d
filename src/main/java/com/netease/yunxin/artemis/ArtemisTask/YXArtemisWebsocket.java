/*
 * Probes whether a WebSocket connection can be opened to a configured host and port, then reports
 * the outcome. taskRun opens the socket with OkHttp and waits on two latches: openLatch, released
 * by any listener callback, and latch, released when the shared ResultCallback delivers its first
 * result. That callback writes mCode and rawData, which aggregateResult turns into a JSON detail
 * sent through TaskReporter. cost_time is measured from the start of taskRun, so taskRun has to
 * run before aggregateResult.
 */
package com.netease.yunxin.artemis.ArtemisTask;

import android.content.Context;

import com.netease.yunxin.artemis.Artemis.YXArtemisRunTaskCallback;
import com.netease.yunxin.artemis.Artemis.BaseArtemisTask;
import com.netease.yunxin.artemis.Artemis.TaskReporter;
import com.netease.yunxin.artemis.Network.websocket.ConnectParams;
import com.netease.yunxin.artemis.Network.websocket.WebSocketSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONObject;

public class YXArtemisWebsocket extends BaseArtemisTask {
    /**
     * Read from the task data in the constructor; stays null when the key is missing.
     */
    private String hostname;
    private String port;
    /**
     * Reported as the failure message when no result ever arrives, for example after the early
     * return in taskRun.
     */
    private String rawData = "nullRawData";
    private String url = "nullUrl";
    /**
     * Set at the start of taskRun; aggregateResult subtracts it to get cost_time.
     */
    private long startMill;

    public YXArtemisWebsocket(String taskName, String taskPort, String api, int port, JSONObject data, String uuid, String uuId, int intervalSeconds, String domainName, Context context, String reportAddress, YXArtemisRunTaskCallback callback) {
        super(taskName, taskPort, api, port, data, uuid, uuId, intervalSeconds, domainName, reportAddress, callback);
        // A missing key makes getString throw, and the exception is swallowed. If hostname fails,
        // port is never read, so both stay null and taskRun returns early.
        try {
            this.hostname = data.getString("hostname");
            this.port = data.getString("port");
        } catch (Throwable e) {
            // ignore
        }
    }

    @Override
    public void taskRun() {
        // Recorded before the null check, so cost_time is still filled in when the task exits
        // early.
        startMill = System.currentTimeMillis();
        if (hostname == null || port == null) {
            // Leaves mCode at its inherited value and rawData at "nullRawData".
            return;
        }
        // Released only by the ResultCallback, so the final wait below ends as soon as any path
        // has reported.
        CountDownLatch latch = new CountDownLatch(1);
        final ConnectParams probe = new ConnectParams(this.hostname, this.port);
        url = probe.buildUrl();
        final WebSocketSession ws = new WebSocketSession();

        // ResultCallback passes on only the first notifyResult, so whichever path reports first
        // sets mCode and rawData: a listener event, the timeout or an exception. A connected
        // result maps to mCode 0, which aggregateResult treats as success. For example, onOpen
        // reports (200, true), giving mCode 0.
        WebSocketSession.ResultCallback callback = new WebSocketSession.ResultCallback() {
            @Override
            public void onResult(int code, boolean connected, final String debugs) {
                if (connected) {
                    mCode = 0;
                } else {
                    mCode = code;
                }
                rawData = debugs;
                latch.countDown();
            }
        };
        // Timestamped step log; notifyResult appends a final line and joins everything with
        // newlines into rawData.
        List<String> messages = new ArrayList<>();
        try {
            // Ends the local wait as soon as any listener callback fires, whether it reports
            // success or failure.
            final CountDownLatch openLatch = new CountDownLatch(1);
            // 设置连接超时时间
            ws.client = new OkHttpClient.Builder()
                    .connectTimeout(probe.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(probe.readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(probe.writeTimeout, TimeUnit.MILLISECONDS)
                    .callTimeout(probe.callTimeout, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(probe.buildUrl())
                    .build();
            // 新建一个WebSocket对象
            messages.add(String.format("newWebSocket %s", new Date().getTime()));
            // Returns without waiting; the listener methods are called later on OkHttp's threads.
            ws.webSocket = ws.client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    try {
                        if (webSocket == null || response == null) {
                            String msg = String.format("webSocket or response is null %s %s %s", webSocket, response, new Date().getTime());
                            callback.notifyResult(-102, false, msg, messages);
                            return;
                        }
                        messages.add(String.format("onOpen %s %s", response, new Date().getTime()));
                        String msg = String.format("onOpen done %s %s", response, new Date().getTime());
                        // Once the handshake completes, success is reported. The finally block
                        // then closes the socket, so the probe never keeps a live connection.
                        callback.notifyResult(200, true, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onOpen error: %s", e);
                        callback.notifyResult(-103, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                        ws.close();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String message) {
                    try {
                        String msg = String.format("onMessage text: %s", message);
                        // Only counts if nothing reported earlier; a message normally follows
                        // onOpen, which has already claimed the callback.
                        callback.notifyResult(200, true, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onMessage text error: %s", e);
                        callback.notifyResult(-104, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                        ws.close();
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                    try {
                        if (bytes == null) {
                            String msg = String.format("onMessage bytes is null: %s", probe);
                            callback.notifyResult(-105, false, msg, messages);
                            return;
                        }
                        String msg = String.format("onMessage bytes : %s", probe);
                        callback.notifyResult(200, true, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onMessage bytes error: %s", e);
                        callback.notifyResult(-106, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                        ws.close();
                    }
                }

                // 当收到服务器端的会话断掉的指令时回调
                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    try {
                        String msg = String.format("onClosing: %s %s %s", probe, code, reason);
                        // The server's close code becomes the result code. Unlike the other
                        // callbacks, this one does not close the session itself.
                        callback.notifyResult(code, false, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onClosing error: %s", e);
                        callback.notifyResult(-106, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                    }
                }

                // 当收到会话断开时回调
                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    try {
                        String msg = String.format("onClosed: %s %s %s", probe, code, reason);
                        callback.notifyResult(code, false, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onClosing error: %s", e);
                        callback.notifyResult(-107, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                        // Only this callback also shuts down the client's dispatcher through
                        // releaseClient.
                        ws.close();

                        // Release all client resources
                        ws.releaseClient();
                    }
                }

                // 连接失败时回调
                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    try {
                        String msg = String.format("onFailure: %s %s %s", probe, t, response);
                        // Covers connect errors, handshake rejections and OkHttp's own timeouts.
                        callback.notifyResult(-108, false, msg, messages);
                    } catch (Throwable e) {
                        String msg = String.format("onFailure error: %s", e);
                        callback.notifyResult(-109, false, msg, messages);
                    } finally {
                        openLatch.countDown();
                        ws.close();
                    }
                }
            });

            // Bounds the wait by probe.timeoutMillis. When it runs out, -110 is reported and the
            // socket is closed.
            try {
                // 设置总超时时间
                if (!openLatch.await(probe.timeoutMillis, TimeUnit.MILLISECONDS)) {
                    callback.notifyResult(-110, false, String.format("latch.await timeout: %s", probe), messages);
                    ws.close();
                }
            } catch (InterruptedException e) {
                callback.notifyResult(-111, false, String.format("latch.await interrupted: %s %s", probe, e), messages);
                ws.close();
            }
        } catch (Throwable e) {
            // Catches errors while building the client or request. probe is declared outside this
            // try, so its details can still go into the message.
            callback.notifyResult(-112, false, String.format("probe throw exception: %s %s", probe, e), messages);
            ws.close();
        }
        try {
            // Every path above calls notifyResult before releasing openLatch or giving up, so this
            // latch is normally already at zero. The extra 10000 ms only guards against a result
            // that never arrives.
            if (!latch.await(probe.timeoutMillis + 10000L, TimeUnit.MILLISECONDS)) {
                // The -10 and -11 codes are set directly, bypassing the callback.
                mCode = -10;
                rawData = "latch.await timeout";
            }
        } catch (Throwable e) {
            mCode = -11;
            rawData = "latch.await Throwable";
        }
    }

    @Override
    public void aggregateResult() {
        long nowMill = System.currentTimeMillis();
        String resultTag;
        String resultDetail;
        // Only mCode 0 counts as success, and then the step log is left out of the report.
        if (mCode == 0)  {
            resultTag = "connect success!";
            resultDetail = "";
        } else {
            resultTag = "task_failed";
            resultDetail = rawData;
        }

        JSONObject detail = new JSONObject();
        try {
            detail.put("code", mCode);
            // Null fields become empty strings, so every key is always present in the JSON.
            detail.put("hostname", hostname == null ? "" : hostname);
            detail.put("port", port == null ? "" : port);
            detail.put("url", url == null ? "" : url);
            // Includes the time spent waiting on both latches. For example, start 1000 and now
            // 3500 give 2500 ms.
            detail.put("cost_time", nowMill - startMill);
            detail.put("message", resultDetail);
        } catch (Throwable e) {
            // do nothing.
        }
        TaskReporter.getInstance().report(this, resultTag, detail.toString(), mReportAddr);
    }

    @Override
    public void finishTask() {

    }
}
