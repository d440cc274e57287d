// Replacement for the AWS Android SDK's AmazonWebServiceRequest (repackaged SDK, not served here): the base of the S3 model requests.
package com.netease.nimlib.amazonaws;

/**
 * Base class of the service requests a {@link Request} is built from.
 */
public abstract class AmazonWebServiceRequest {
}
