// Replacement for the AWS Android SDK's S3 CompleteMultipartUploadRequest (repackaged SDK, not served here): ends a multipart upload.
package com.netease.nimlib.amazonaws.services.s3.model;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;

import java.util.List;

/**
 * Completes a multipart upload from the list of its uploaded parts.
 */
public class CompleteMultipartUploadRequest extends AmazonWebServiceRequest {

    private final String uploadId;
    private final List<PartETag> partETags;

    /**
     * No bucket or key here; the SDK's constructor also takes bucketName and key.
     */
    public CompleteMultipartUploadRequest(String uploadId, List<PartETag> partETags) {
        this.uploadId = uploadId;
        this.partETags = partETags;
    }

    public String getUploadId() {
        return uploadId;
    }

    public List<PartETag> getPartETags() {
        return partETags;
    }
}
