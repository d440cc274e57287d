// Replacement for the AWS Android SDK's Response (repackaged SDK, not served here): the service response with its HTTP response.
package com.netease.nimlib.amazonaws;

import com.netease.nimlib.amazonaws.http.HttpResponse;

/**
 * A service response and the HTTP response it was read from.
 *
 * @param <T> the type of the service response
 */
public class Response<T> {

    private final T awsResponse;
    private final HttpResponse httpResponse;

    public Response(T awsResponse, HttpResponse httpResponse) {
        this.awsResponse = awsResponse;
        this.httpResponse = httpResponse;
    }

    public T getAwsResponse() {
        return awsResponse;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
}
