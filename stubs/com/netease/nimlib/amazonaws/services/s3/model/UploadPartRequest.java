// Replacement for the AWS Android SDK's S3 UploadPartRequest (repackaged SDK, not served here): one part of a multipart upload.
package com.netease.nimlib.amazonaws.services.s3.model;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;

/**
 * Uploads one numbered part of a multipart upload.
 */
public class UploadPartRequest extends AmazonWebServiceRequest {

    private final String uploadId;
    private final int partNumber;
    private final long partSize;

    public UploadPartRequest(String uploadId, int partNumber, long partSize) {
        this.uploadId = uploadId;
        this.partNumber = partNumber;
        this.partSize = partSize;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public long getPartSize() {
        return partSize;
    }
}
