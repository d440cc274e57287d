// Replacement for the AWS Android SDK's HttpResponse (repackaged SDK, not served here): status code and headers of a reply.
package com.netease.nimlib.amazonaws.http;

import java.util.Map;

/**
 * The status code and headers of an HTTP reply.
 */
public class HttpResponse {

    private final int statusCode;
    private final Map<String, String> headers;

    public HttpResponse(int statusCode, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
