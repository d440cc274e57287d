/*
 * Drives AmazonS3ClientRequestHandler through its request hooks with hand-built requests and
 * responses, and records what its MultipartUploadListener is told. A dynamic proxy turns each
 * listener call into a string, so the expected lists fix both the call order and every argument;
 * measured times vary, so they show as c. One test runs a single PUT and the three multipart steps
 * through beforeRequest and afterResponse. The other sends each request kind to afterError and
 * checks that a request started with no listener keeps no start time.
 */
package com.netease.nimlib.fusionstorage.plugin.defines;

import static com.netease.nimlib.amazonaws.http.HttpMethodName.*;
import static org.junit.Assert.*;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;
import com.netease.nimlib.amazonaws.Request;
import com.netease.nimlib.amazonaws.Response;
import com.netease.nimlib.amazonaws.http.HttpMethodName;
import com.netease.nimlib.amazonaws.http.HttpResponse;
import com.netease.nimlib.amazonaws.services.s3.model.*;
import com.netease.nimlib.fusionstorage.plugin.defines.AmazonS3ClientRequestHandler.MultipartUploadListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonS3ClientRequestHandlerTest {

    private static final String URL = "http://localhost:9000/b/k";
    private static final String AT = " localhost 127.0.0.1"; // host, then the IP HostResolver gives

    /**
     * The proxy fills this in call order, and each test compares it whole against its expected
     * list.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records each listener call as "name args..." (key left out; a measured cost shown as "c"). */
    private void listen(AmazonS3ClientRequestHandler h) {
        // A proxy records any listener method without writing each one out; every call returns
        // null.
        h.setMultipartUploadListener((MultipartUploadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MultipartUploadListener.class}, (p, m, a) -> {
                    String name = m.getName();
                    // Picks which argument is the measured cost: index 6 for onPartUploadComplete
                    // and onPartUploadError, 1 for other names ending in Complete, else 0, which
                    // the loop never reaches since it starts at 1. A cost of 0 or more prints c,
                    // while -1 prints as itself, so a part error with no start time shows -1.
                    int costAt = name.matches("onPartUpload(Complete|Error)") ? 6 : name.endsWith("Complete") ? 1 : 0;
                    StringBuilder sb = new StringBuilder(name);
                    for (int i = 1; i < a.length; i++) {
                        // The (long) cast assumes the cost argument is a boxed Long.
                        sb.append(' ').append(i == costAt && (long) a[i] >= 0 ? "c" : a[i]);
                    }
                    calls.add(sb.toString());
                    return null;
                }));
    }

    /**
     * The endpoint and resource path together give the URL constant; params alternate name and
     * value, so they come in pairs.
     */
    private static Request<Void> req(AmazonWebServiceRequest original, HttpMethodName method, String... params) {
        Request<Void> r = new Request<>(original);
        r.setEndpoint(URI.create("http://localhost:9000"));
        r.setResourcePath("b/k");
        r.setHttpMethod(method);
        for (int i = 0; i < params.length; i += 2) {
            r.addParameter(params[i], params[i + 1]);
        }
        return r;
    }

    /**
     * The single header comes back through the listener as JSON, for example {"ETag":"e"}.
     */
    private static Response<Void> resp(int code, String header, String value) {
        return new Response<>(null, new HttpResponse(code, Collections.singletonMap(header, value)));
    }

    @Test
    public void reportsSingleAndMultipartUploads() throws Exception {
        AmazonS3ClientRequestHandler h = new AmazonS3ClientRequestHandler("k");
        listen(h);
        File f = File.createTempFile("put", ".bin");
        // Seven zero bytes give a file length of 7, which the single-upload start and complete
        // calls report.
        Files.write(f.toPath(), new byte[7]);
        Request<Void> put = req(new PutObjectRequest("b", "k", f), PUT);
        Request<Void> init = req(new InitiateMultipartUploadRequest("b", "k"), POST, "uploads", null);
        // The uploadId holds a space so the reported part URL shows it encoded, as u%201.
        Request<Void> part = req(new UploadPartRequest("u", 1, 4), PUT, "partNumber", "1", "uploadId", "u 1");
        // This Content-Length of 3 is what onPartUploadComplete reports as its last argument, not
        // the part size 4 given in the request.
        part.addHeader("Content-Length", "3");
        Request<Void> done = req(new CompleteMultipartUploadRequest("u", Arrays.asList(new PartETag(1, "e"))),
                POST, "uploadId", "u");
        done.setContent(new ByteArrayInputStream(new byte[1]));
        // Each request runs beforeRequest and then afterResponse, so every start is timed and each
        // complete call reports a cost of 0 or more, printed as c.
        for (Request<Void> r : Arrays.asList(put, init, part, done)) {
            h.beforeRequest(r);
            h.afterResponse(r, resp(200, "ETag", "e"));
        }
        f.delete();
        assertEquals(Arrays.asList(
                "onSingleUploadStart b k " + URL + AT + " 7",
                "onSingleUploadComplete c 7 {} {\"ETag\":\"e\"}",
                "onInitiateMultipartUpload b k " + URL + AT,
                "onInitiateMultipartUploadComplete c -1",
                "onPartUploadStart 1 4 u",
                "onPartUploadComplete " + URL + "?partNumber=1&uploadId=u%201" + AT + " 1 4 c 3",
                "onCompleteMultipartUpload u 1 " + URL + "?uploadId=u" + AT,
                "onCompleteMultipartUploadComplete c -1 {} {\"ETag\":\"e\"}"), calls);
    }

    @Test
    public void errorsReachTheListenerAndNothingIsTimedWithoutOne() {
        AmazonS3ClientRequestHandler h = new AmazonS3ClientRequestHandler("k");
        IOException e = new IOException("x");
        Request<Void> part = req(new UploadPartRequest("u", 2, 4), PUT);
        h.beforeRequest(part); // no listener yet: not reported, no start time kept
        listen(h);
        // The A header set on this request comes back as the request-header JSON in
        // onCompleteMultipartUploadError.
        Request<Void> done = req(new CompleteMultipartUploadRequest("u", Collections.emptyList()), POST);
        done.addHeader("A", "1");
        h.beforeRequest(done);
        // Drops whatever the beforeRequest call on done reported, so the list holds only the error
        // calls.
        calls.clear();
        // part was started with no listener, so its error reports a cost of -1; having no query
        // parameters, its URL is bare.
        h.afterError(part, null, e);
        h.afterError(req(new InitiateMultipartUploadRequest("b", "k"), POST), null, e);
        h.afterError(done, resp(500, "R", "2"), e);
        // With no response the last argument prints as null, while the 500 response on done gives
        // its code and its headers.
        h.afterError(req(new PutObjectRequest("b", "k", null), PUT), null, e);
        assertEquals(Arrays.asList(
                "onPartUploadError " + URL + AT + " 2 4 -1 " + e,
                "onInitiateMultipartUploadError " + e,
                "onCompleteMultipartUploadError 500 " + e + " {\"A\":\"1\"} {\"R\":\"2\"}",
                "onSingleUploadError 0 " + e + " {} null"), calls);
    }
}
