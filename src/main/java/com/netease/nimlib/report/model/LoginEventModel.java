package com.netease.nimlib.report.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One login attempt over the TCP link: the address it went to, its result code and how long it took.
 */
public class LoginEventModel {
    private final String host;
    private final int port;
    private final int code;
    private final long duration;

    public LoginEventModel(String host, int port, int code, long duration) {
        this.host = host;
        this.port = port;
        this.code = code;
        this.duration = duration;
    }

    /** The fields as a report takes them. */
    public Map<String, Object> toMap() {
        // A new HashMap on each call. Its key order is not defined, so toString order may vary.
        Map<String, Object> map = new HashMap<>();
        map.put("host", host);
        map.put("port", port);
        map.put("code", code);
        map.put("duration", duration);
        return map;
    }

    @Override
    public String toString() {
        return "LoginEventModel" + toMap();
    }
}
