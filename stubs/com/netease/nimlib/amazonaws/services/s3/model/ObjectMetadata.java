// Replacement for the AWS Android SDK's S3 ObjectMetadata (repackaged SDK, not served here): the content length of an object.
package com.netease.nimlib.amazonaws.services.s3.model;

/**
 * Metadata sent with an object: its content length (0 when not set).
 */
public class ObjectMetadata {

    private long contentLength;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}
