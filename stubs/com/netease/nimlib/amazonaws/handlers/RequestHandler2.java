// Replacement for the AWS Android SDK's RequestHandler2 (repackaged SDK, not served here): the hooks a client calls around each request.
package com.netease.nimlib.amazonaws.handlers;

import com.netease.nimlib.amazonaws.Request;
import com.netease.nimlib.amazonaws.Response;

/**
 * Hooks a client calls for each request: beforeRequest before sending it, then afterResponse when
 * it succeeded or afterError when it failed (response is null when no HTTP response came).
 */
public abstract class RequestHandler2 {

    public abstract void beforeRequest(Request<?> request);

    public abstract void afterResponse(Request<?> request, Response<?> response);

    public abstract void afterError(Request<?> request, Response<?> response, Exception e);
}
