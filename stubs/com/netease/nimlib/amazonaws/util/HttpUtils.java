// Replacement for the AWS Android SDK's HttpUtils (repackaged SDK, not served here): URL joining and query encoding.
package com.netease.nimlib.amazonaws.util;

import com.netease.nimlib.amazonaws.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds request URLs: joins a resource path to an endpoint and encodes the query parameters.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * URL-encodes a value as RFC 3986 asks (space as %20, '~' kept); with path true, '/' is kept.
     */
    private static String urlEncode(String value, boolean path) {
        if (value == null) {
            return "";
        }
        try {
            String encoded = URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            return path ? encoded.replace("%2F", "/") : encoded;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins baseUri and path with one '/', URL-encoding the path but its slashes; with
     * escapeDoubleSlash, an empty path segment ("//") keeps its meaning as "/%2F".
     */
    public static String appendUri(String baseUri, String path, boolean escapeDoubleSlash) {
        String encodedPath = urlEncode(path, true);
        if (escapeDoubleSlash) {
            encodedPath = encodedPath.replace("//", "/%2F");
        }
        return appendUriEncoded(baseUri, encodedPath);
    }

    /**
     * Joins baseUri and an already encoded path with one '/'.
     */
    public static String appendUriEncoded(String baseUri, String encodedPath) {
        StringBuilder sb = new StringBuilder(baseUri);
        if (encodedPath != null && !encodedPath.isEmpty()) {
            boolean baseSlash = baseUri.endsWith("/");
            boolean pathSlash = encodedPath.startsWith("/");
            if (baseSlash && pathSlash) {
                sb.append(encodedPath, 1, encodedPath.length());
            } else {
                if (!baseSlash && !pathSlash) {
                    sb.append('/');
                }
                sb.append(encodedPath);
            }
        } else if (!baseUri.endsWith("/")) {
            sb.append('/');
        }
        return sb.toString();
    }

    /**
     * The request's parameters as a URL-encoded query ("a=1&b", a null value giving the bare
     * name), or null when it has none.
     */
    public static String encodeParameters(Request<?> request) {
        Map<String, String> parameters = request.getParameters();
        if (parameters == null || parameters.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(urlEncode(entry.getKey(), false));
            if (entry.getValue() != null) {
                sb.append('=').append(urlEncode(entry.getValue(), false));
            }
        }
        return sb.toString();
    }
}
