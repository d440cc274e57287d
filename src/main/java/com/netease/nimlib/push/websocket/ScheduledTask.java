/*
 * Captures the creation time and network type of a probe and, when executed, probes the current
 * link address over a WebSocket through WebSocketClient. The result callback marks that address
 * available or unavailable in LinkAddressManager. It then reports a probe event whose extra data
 * combines the login event map with the probe's log text. WebSocketTaskController reads the
 * captured time and network type to decide whether the task still runs.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;
import android.util.Log;

import com.netease.nimlib.SdkEnvironment;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.push.link.LinkAddressManager;
import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.constant.ConnectType;
import com.netease.nimlib.report.constant.ReportEvent;
import com.netease.nimlib.report.model.LoginEventModel;
import com.netease.nimlib.util.NetworkUtil;

import java.util.Map;

import org.json.JSONObject;

public class ScheduledTask {
    private final LoginEventModel loginEventModel;
    /**
     * Read at construction on the elapsed-realtime clock, so the controller can measure how long
     * the task waited in its queue.
     */
    private final long scheduledTime = SystemClock.elapsedRealtime();
    /**
     * Network type at construction; the controller compares it with the type at run time and skips
     * the task on a mismatch.
     */
    private final int networkType = NetworkUtil.getNetworkType(SdkEnvironment.getContext());

    public ScheduledTask(LoginEventModel loginEventModel) {
        this.loginEventModel = loginEventModel;
    }

    public long getScheduledTime() {
        return this.scheduledTime;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public void execute() {
        final LbsRequest lbsRequest = LinkAddressManager.getInstance().getLinkAddress();
        // With no link address there is nothing to probe, so neither a start nor a result event is
        // recorded.
        if (lbsRequest == null) {
            Log.i("WebSocketScheduledTask", "skip weblink probe as no linkAddress");
            return;
        }
        Log.i("WebSocketScheduledTask", String.format("%s executed %s at %s", this, lbsRequest, SystemClock.elapsedRealtime()));
        EventReporter.recordStart(lbsRequest, ConnectType.LINK);
        // connect blocks this thread until a listener event or the probe timeout, so execute
        // returns only after the probe has ended or been abandoned.
        new WebSocketClient().connect(lbsRequest, new WebSocketClient.ResultCallback() {
            @Override
            public void onResult(int code, boolean success, String message) {
                Logger.d("WebSocketScheduledTask", String.format("onResult %s %s %s %s", lbsRequest, code, success, message));
                if (success) {
                    LinkAddressManager.getInstance().markAvailable(lbsRequest.host, lbsRequest.port);
                } else {
                    LinkAddressManager.getInstance().markUnavailable(lbsRequest);
                }
                Map<String, Object> tcpInfo = ScheduledTask.this.loginEventModel.toMap();
                String ext = null;
                try {
                    JSONObject json = new JSONObject();
                    json.put("tcp", new JSONObject(tcpInfo));
                    json.put("websocket", message);
                    ext = json.toString();
                } catch (Throwable tr) {
                    ext = String.format("onResult: %s %s", message, tcpInfo);
                }
                // A successful probe is reported as not successful, with code 200 negated.
                if (success) {
                    // Only code 200 is negated: a success with 200 is reported as -200 and false,
                    // while a successful probe with any other code keeps that code and is still
                    // reported as false.
                    if (code == 200) {
                        code = -code;
                    }
                    success = false;
                }
                EventReporter.recordResult(lbsRequest, ReportEvent.kWebSocketProbe, code, ext, success);
            }
        });
    }

    @Override
    public String toString() {
        return "ScheduledTask{scheduledTime=" + this.scheduledTime + ", networkType=" + this.networkType + ", loginEventModel=" + this.loginEventModel + '}';
    }
}
