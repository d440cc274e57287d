// Replacement for the AWS Android SDK's S3 PartETag (repackaged SDK, not served here): an uploaded part's number and ETag.
package com.netease.nimlib.amazonaws.services.s3.model;

/**
 * The number and ETag of an uploaded part, as the complete request lists them.
 */
public class PartETag {

    private final int partNumber;
    private final String eTag;

    /**
     * No getters here; the SDK's PartETag has getPartNumber and getETag.
     */
    public PartETag(int partNumber, String eTag) {
        this.partNumber = partNumber;
        this.eTag = eTag;
    }
}
