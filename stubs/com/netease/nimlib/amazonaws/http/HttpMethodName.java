// Replacement for the AWS Android SDK's HttpMethodName (repackaged SDK, not served here): the methods S3 uploads use.
package com.netease.nimlib.amazonaws.http;

/**
 * HTTP methods of the upload requests: PUT for an object or a part, POST to start or complete a
 * multipart upload.
 */
public enum HttpMethodName {
    /**
     * Only PUT and POST here; the SDK's HttpMethodName also has GET, HEAD, DELETE and PATCH.
     */
    PUT,
    POST
}
