/*
 * Runs probe tasks one at a time on a single background thread, in submission order. It drops any
 * task that waited too long or whose network type changed since the task was created. Because
 * execute blocks until its probe ends, each probe finishes or times out before the next one
 * starts.
 */
package com.netease.nimlib.push.websocket;

import android.os.SystemClock;

import com.netease.nimlib.SdkEnvironment;
import com.netease.nimlib.abtest.ABTestConfig;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.util.NetworkUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebSocketTaskController {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void schedule(final ScheduledTask task) {
        this.executor.submit(() -> {
            try {
                long now = SystemClock.elapsedRealtime();
                long interval = ABTestConfig.getWebSocketProbeMaxDelay();
                // For example, a task created at 10000 ms and started at 16000 ms with a max delay
                // of 5000 ms gives 6000 > 5000, so it is skipped; a wait exactly equal to the
                // delay still runs.
                if (now - task.getScheduledTime() > interval) {
                    Logger.e("WebSocketTaskController", String.format("Skipping %s due to excessive delay: %s - %s > %s", task, now, task.getScheduledTime(), interval));
                    return;
                }
                int networkType = NetworkUtil.getNetworkType(SdkEnvironment.getContext());
                if (networkType != task.getNetworkType()) {
                    Logger.e("WebSocketTaskController", String.format("Skipping %s due to network type changed: %s -> %s", task, task.getNetworkType(), networkType));
                } else {
                    task.execute();
                }
            } catch (Throwable tr) {
                Logger.e("WebSocketTaskController", "Exception in scheduleTask", tr);
            }
        });
    }

    public void shutdown() {
        try {
            // Already queued tasks still run, but the executor accepts no new ones, so later
            // schedule calls are rejected.
            this.executor.shutdown();
        } catch (Throwable tr) {
            Logger.e("WebSocketTaskController", "Exception in shutdown", tr);
        }
    }
}
