// Replacement for the AWS Android SDK's S3 PutObjectRequest (repackaged SDK, not served here): a single-request upload.
package com.netease.nimlib.amazonaws.services.s3.model;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;

import java.io.File;

/**
 * Uploads one object in a single request, from a file or (file null) from a stream whose length
 * the metadata gives.
 */
public class PutObjectRequest extends AmazonWebServiceRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private ObjectMetadata metadata;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ObjectMetadata metadata) {
        this.metadata = metadata;
    }
}
