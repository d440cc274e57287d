package com.netease.nimlib.net.request.future;

/**
 * Per-send options a caller may hand to RequestBuilder; the dispatchers here read none yet.
 */
public class RequestConfig {
}
