// Replacement for the AWS Android SDK's Request (repackaged SDK, not served here): a plain HTTP request the caller fills.
package com.netease.nimlib.amazonaws;

import com.netease.nimlib.amazonaws.http.HttpMethodName;

import java.io.InputStream;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP request made for one service request: endpoint, resource path, query parameters,
 * headers, content and method, in the order the caller adds them.
 *
 * @param <T> the type of the service response
 */
public class Request<T> {

    private final AmazonWebServiceRequest originalRequest;
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private URI endpoint;
    private String resourcePath;
    private String encodedUriResourcePath;
    private InputStream content;
    private HttpMethodName httpMethod;

    public Request(AmazonWebServiceRequest originalRequest) {
        this.originalRequest = originalRequest;
    }

    public AmazonWebServiceRequest getOriginalRequest() {
        return originalRequest;
    }

    public URI getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    /** The path below the endpoint, not yet URL-encoded. */
    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /** The path below the endpoint, already URL-encoded; null when only the plain path is set. */
    public String getEncodedUriResourcePath() {
        return encodedUriResourcePath;
    }

    public void setEncodedUriResourcePath(String encodedUriResourcePath) {
        this.encodedUriResourcePath = encodedUriResourcePath;
    }

    /** Query parameters, not yet URL-encoded; a null value stands for a parameter without one. */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public InputStream getContent() {
        return content;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }

    public HttpMethodName getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(HttpMethodName httpMethod) {
        this.httpMethod = httpMethod;
    }
}
