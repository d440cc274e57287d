/*
 * Each call opens one HttpURLConnection and sets the method, the fixed timeouts, no caching and
 * the caller's headers. A POST then writes its body as UTF-8, and the whole response is read back
 * as one UTF-8 string. Any Throwable is caught, logged with the caller's tag and returned as a
 * Result with code 0 instead of being thrown. A connection, once opened, is disconnected in every
 * case.
 */
package com.netease.nimlib.net.http;

import com.netease.nimlib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP GET and POST over HttpURLConnection; the caller picks the thread.
 */
public final class HttpRequest {

    private static final String TAG = "HttpRequest";

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;

    /**
     * The read limit bounds each wait for data, not the time taken by the whole body.
     */
    private static final int READ_TIMEOUT_MS = 30 * 1000;

    /**
     * The body of the response (also of an error status) and its status code; when no response
     * came, code is 0 and exception tells why.
     */
    public static class Result {
        /**
         * A String read from the body, or null when there was no stream or the request failed.
         */
        public final Object content;
        public final int code;
        public final Throwable exception;

        Result(Object content, int code, Throwable exception) {
            this.content = content;
            this.code = code;
            this.exception = exception;
        }
    }

    private HttpRequest() {
    }

    public static Result get(String url, Map<String, String> headers, Object tag) {
        return execute("GET", url, headers, null, tag);
    }

    public static Result post(String url, Map<String, String> headers, String body, Object tag) {
        // A null body becomes empty, so a POST still sends a zero-length body; GET passes null,
        // which skips the write below.
        return execute("POST", url, headers, body == null ? "" : body, tag);
    }

    private static Result execute(String method, String url, Map<String, String> headers, String body, Object tag) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a 404 still returns its
            // page as content with code 404. When that stream is null, read turns it into null
            // content.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new Result(read(in), code, null);
        } catch (Throwable e) {
            Logger.e(TAG, method + " " + url + " failed, tag=" + tag, e);
            return new Result(null, 0, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The body is read in 4 KB chunks and decoded once at the end, so a UTF-8 character
            // split across two chunks stays whole.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
