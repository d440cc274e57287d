// Replacement for the AWS Android SDK's S3 InitiateMultipartUploadRequest (repackaged SDK, not served here): starts a multipart upload.
package com.netease.nimlib.amazonaws.services.s3.model;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;

/**
 * Starts a multipart upload of an object.
 */
public class InitiateMultipartUploadRequest extends AmazonWebServiceRequest {

    private final String bucketName;
    private final String key;

    public InitiateMultipartUploadRequest(String bucketName, String key) {
        this.bucketName = bucketName;
        this.key = key;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
