package com.netease.nimlib.report;

import com.netease.nimlib.push.net.lbs.LbsRequest;
import com.netease.nimlib.report.constant.ConnectType;
import com.netease.nimlib.report.constant.ReportEvent;
import com.netease.nimlib.report.time.ServerTimeUtils;
import com.netease.nimlib.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records reported events: recordStart notes when work on an address began, recordResult closes it
 * with its outcome and keeps the event in the report store until takeRecords hands it on.
 */
public final class EventReporter {

    /**
     * Open starts, keyed by "host:port". A second recordStart for the same address replaces the
     * first.
     */
    private static final Map<String, JSONObject> pending = new HashMap<>();
    private static final List<JSONObject> records = new ArrayList<>();

    private EventReporter() {
    }

    public static synchronized void recordStart(LbsRequest address, ConnectType connectType) {
        JSONObject event = new JSONObject();
        try {
            event.put("connect_type", connectType.name());
            event.put("start_time", ServerTimeUtils.getTime(true));
            event.put("start_elapsed", TimeUtil.elapsedRealtime());
        } catch (JSONException e) {
            // put only fails on NaN numbers, which none of these are
        }
        pending.put(key(address), event);
    }

    public static synchronized void recordResult(LbsRequest address, ReportEvent reportEvent, int code, String ext, boolean success) {
        JSONObject event = pending.remove(key(address));
        // A result with no matching start is still recorded, with a duration of about 0.
        if (event == null) {
            event = new JSONObject();
        }
        try {
            event.put("event", reportEvent.name());
            event.put("address", key(address));
            event.put("duration", TimeUtil.elapsedRealtime() - event.optLong("start_elapsed", TimeUtil.elapsedRealtime()));
            // Device uptime, used only for the duration and not kept in the record.
            event.remove("start_elapsed");
            event.put("code", code);
            event.put("succeed", success);
            // With org.json a null ext removes the key instead of storing null.
            event.put("ext", ext);
        } catch (JSONException e) {
            // put only fails on NaN numbers, which none of these are
        }
        records.add(event);
    }

    /** The recorded events, oldest first, removed from the store. */
    public static synchronized List<JSONObject> takeRecords() {
        // Copies and clears under the same lock, so no record is returned twice or lost.
        List<JSONObject> taken = new ArrayList<>(records);
        records.clear();
        return taken;
    }

    private static String key(LbsRequest address) {
        return address.host + ":" + address.port;
    }
}
