package com.netease.yunxin.artemis.Artemis;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Sends a task's report, as JSON in an HTTP POST, to the report address the task was given.
 */
public final class TaskReporter {
    private static final String TAG = "TaskReporter";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final TaskReporter INSTANCE = new TaskReporter();

    /**
     * One client serves every report; callTimeout caps each whole call at 10 s, from connect
     * through reading the answer.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();

    private TaskReporter() {
    }

    public static TaskReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the task's identity, code, result tag and detail to reportAddr, on the calling thread;
     * a failure to deliver is only logged.
     */
    public void report(BaseArtemisTask task, String result, String detail, String reportAddr) {
        // Any failure, whether JSON, a malformed reportAddr or the network, is logged and
        // swallowed, so the caller never sees it.
        try {
            JSONObject body = new JSONObject();
            body.put("task_name", task.mTaskName);
            body.put("task_port", task.mTaskPort);
            body.put("api", task.mApi);
            body.put("port", task.mPort);
            body.put("uuid", task.mUuid);
            body.put("uu_id", task.mUuId);
            body.put("domain_name", task.mDomainName);
            body.put("code", task.mCode);
            body.put("result", result);
            body.put("detail", detail);
            // The device's wall clock, not server time.
            body.put("time", System.currentTimeMillis());
            Request request = new Request.Builder().url(reportAddr).post(RequestBody.create(body.toString(), JSON)).build();
            // Any HTTP status counts as delivered and only its code is logged; try-with-resources
            // closes the response without reading its body.
            try (Response response = client.newCall(request).execute()) {
                Log.i(TAG, "report " + task.mTaskName + " " + result + ": " + response.code());
            }
        } catch (Throwable e) {
            Log.e(TAG, "report " + task.mTaskName + " to " + reportAddr + " failed", e);
        }
    }
}
