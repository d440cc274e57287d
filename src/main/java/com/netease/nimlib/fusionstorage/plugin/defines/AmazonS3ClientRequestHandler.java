/*
 * Reports the lifecycle of S3 upload requests (multipart initiate, per-part upload, multipart
 * complete and single PutObject) to one listener, with timing, byte counts, URL, host, resolved IP
 * and headers. The SDK calls beforeRequest, then afterResponse on success or afterError on
 * failure. beforeRequest stores a start time under a key built from uploadInfoKey and the request
 * kind, and the after-hooks remove it to compute the cost. Host-to-IP results sit in a static
 * cache shared by every handler instance, valid for five minutes and cleared after responses and
 * after complete or put errors. Failures inside the hooks are logged, and the after-hooks then
 * still send an error callback with fewer details.
 */
package com.netease.nimlib.fusionstorage.plugin.defines;

import com.netease.nimlib.amazonaws.AmazonWebServiceRequest;
import com.netease.nimlib.amazonaws.Request;
import com.netease.nimlib.amazonaws.Response;
import com.netease.nimlib.amazonaws.handlers.RequestHandler2;
import com.netease.nimlib.amazonaws.http.HttpMethodName;
import com.netease.nimlib.amazonaws.http.HttpResponse;
import com.netease.nimlib.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.netease.nimlib.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.netease.nimlib.amazonaws.services.s3.model.PutObjectRequest;
import com.netease.nimlib.amazonaws.services.s3.model.UploadPartRequest;
import com.netease.nimlib.amazonaws.util.HttpUtils;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.net.http.dns.HostResolver;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Each instance tracks timings for one uploadInfoKey, so part, initiate, complete and single
 * timings from different uploads never share map keys within an instance.
 */
public class AmazonS3ClientRequestHandler extends RequestHandler2 {
    private static final String TAG = "AmazonS3ClientRequestHandler";

    /**
     * Static, so every handler instance shares one host-to-IP map keyed by host name, including
     * the literal "unknown" when a request has no endpoint.
     */
    private static final ConcurrentHashMap<String, String> IP_CACHE = new ConcurrentHashMap<>();

    /**
     * Five minutes, 300000 ms: an IP cached at t=0 is returned for lookups up to t=299999, and a
     * lookup at t=300000 resolves again.
     */
    private static final long IP_CACHE_TTL = TimeUnit.MINUTES.toMillis(5);

    /**
     * Holds when each IP_CACHE entry was stored; a cached IP is used only when both maps have an
     * entry for the host.
     */
    private static final ConcurrentHashMap<String, Long> IP_CACHE_TIME = new ConcurrentHashMap<>();

    // 上传信息标识符
    private final String uploadInfoKey;
    /**
     * Start times for part uploads, keyed as uploadInfoKey + "#part#" + part number so parts
     * uploading at the same time each keep their own entry.
     */
    private final ConcurrentHashMap<String, Long> partStartTimes = new ConcurrentHashMap<>();
    /**
     * Start times for the initiate, complete and single requests, keyed with the suffixes
     * "#initiate", "#complete" and "#single"; only one start time per kind can be held at a time.
     */
    private final ConcurrentHashMap<String, Long> requestStartTimes = new ConcurrentHashMap<>();

    // 回调接口
    public interface MultipartUploadListener {
        // 分片上传开始回调
        void onPartUploadStart(String uploadInfoKey, int partNumber, long partSize, String uploadId);

        // 分片上传完成回调
        void onPartUploadComplete(String uploadInfoKey, String requestUrl, String host, String ip,
                                  int partNumber, long partSize, long cost, long transferredBytes);

        // 分片上传错误回调
        void onPartUploadError(String uploadInfoKey, String requestUrl, String host, String ip,
                               int partNumber, long partSize, long cost, Exception error);

        // 初始化分片上传回调
        void onInitiateMultipartUpload(String uploadInfoKey, String bucketName, String key,
                                       String requestUrl, String host, String ip);

        // 初始化分片上传完成回调
        void onInitiateMultipartUploadComplete(String uploadInfoKey, long cost, long transferredBytes);

        // 初始化分片上传错误回调
        void onInitiateMultipartUploadError(String uploadInfoKey, Exception error);

        // 完成分片上传回调
        void onCompleteMultipartUpload(String uploadInfoKey, String uploadId, int partCount,
                                       String requestUrl, String host, String ip);

        // 完成分片上传完成回调
        void onCompleteMultipartUploadComplete(String uploadInfoKey, long cost, long transferredBytes, String requestHeader, String responseHeader);

        // 完成分片上传错误回调
        void onCompleteMultipartUploadError(String uploadInfoKey, int statusCode, Exception error, String requestHeader, String responseHeader);

        // 单文件上传开始回调
        void onSingleUploadStart(String uploadInfoKey, String bucketName, String key,
                                 String requestUrl, String host, String ip, long fileSize);

        // 单文件上传完成回调
        void onSingleUploadComplete(String uploadInfoKey, long cost, long transferredBytes, String requestHeader, String responseHeader);

        // 单文件上传错误回调
        void onSingleUploadError(String uploadInfoKey, int statusCode, Exception error, String requestHeader, String responseHeader);
    }

    /**
     * Single receiver for every callback; while it is null the hooks only log, and beforeRequest
     * records no start times, so those requests later report a cost of -1.
     */
    private MultipartUploadListener listener;

    /**
     * 构造函数
     *
     * @param uploadInfoKey 上传信息标识符
     */
    public AmazonS3ClientRequestHandler(String uploadInfoKey) {
        // This key starts every timing-map key and is the first argument of every listener
        // callback.
        this.uploadInfoKey = uploadInfoKey;
    }

    /**
     * Gets the uploadInfoKey
     *
     * @return the uploadInfoKey
     */
    public String getUploadInfoKey() {
        return uploadInfoKey;
    }


    // 设置监听器
    public void setMultipartUploadListener(MultipartUploadListener listener) {
        // Replaces any earlier listener; requests already in flight report to whichever listener
        // is set when each hook runs.
        this.listener = listener;
    }

    /**
     * Handles a failed request: it clears its start time and sends one error callback chosen by
     * the type of the original SDK request, with the cost, headers or HTTP status that the request
     * kind reports.
     */
    @Override
    public void afterError(Request<?> request, Response<?> response, Exception e) {

        try {
            long currentTime = System.currentTimeMillis();
            // Without a listener or an original request no callback can be sent, so the method
            // returns after logging.
            if (listener == null || request == null || request.getOriginalRequest() == null) {
                Logger.e(TAG, "afterError: listener, request or originalRequest is null");
                return;
            }
            // The host doubles as the IP-cache key, so requests with no endpoint all share the
            // "unknown" entry.
            String host = request.getEndpoint() != null ? request.getEndpoint().getHost() : "unknown";
            AmazonWebServiceRequest originalRequest = request.getOriginalRequest();
            String requestUrl = getRequestUri(request);
            // getRequestUri returns null when building the URL failed, so the bare endpoint, or
            // "unknown", is used instead.
            if (requestUrl == null) {
                requestUrl = request.getEndpoint() != null ? request.getEndpoint().toString() : "unknown";
            }
            // Resolves before branching, so every branch sees the same IP, though only the part
            // branch passes it on.
            String ip = getResolveHostToIp(host);

            // 处理 UploadPartRequest
            if (originalRequest instanceof UploadPartRequest) {
                UploadPartRequest partRequest = (UploadPartRequest) originalRequest;
                String partKey = uploadInfoKey + "#part#" + partRequest.getPartNumber();
                // Removing the start time keeps failed parts from leaving entries behind; with a
                // start of 1000 and a failure at 1350 the cost is 350, and with no recorded start
                // it is -1.
                Long startTime = partStartTimes.remove(partKey);
                long cost = startTime != null ? (currentTime - startTime) : -1;

                listener.onPartUploadError(uploadInfoKey, requestUrl, host, ip,
                        partRequest.getPartNumber(), partRequest.getPartSize(),
                        cost, e);
            }
            // 处理 InitiateMultipartUploadRequest
            else if (originalRequest instanceof InitiateMultipartUploadRequest) {
                String requestKey = uploadInfoKey + "#initiate";
                // The start time is dropped without computing a cost, since the initiate error
                // callback carries only the exception.
                requestStartTimes.remove(requestKey);
                listener.onInitiateMultipartUploadError(uploadInfoKey, e);
            }
            // 处理 CompleteMultipartUploadRequest
            else if (originalRequest instanceof CompleteMultipartUploadRequest) {
                //清理IP_TTL缓存
                IP_CACHE_TIME.remove(host);
                // Dropping both cache entries makes the next request to this host resolve its IP
                // again instead of reusing it for up to five minutes.
                IP_CACHE.remove(host);
                String requestKey = uploadInfoKey + "#complete";
                requestStartTimes.remove(requestKey);
                String requestHeader = getRequestHeaders(request);
                String responseHeader = getResponseHeaders(response);
                // Status is 0 when the failure produced no response or no HTTP response, for
                // example when the connection never completed.
                int statusCode = (response != null && response.getHttpResponse() != null)
                        ? response.getHttpResponse().getStatusCode() : 0;
                listener.onCompleteMultipartUploadError(uploadInfoKey, statusCode, e, requestHeader, responseHeader);
            }
            //处理PutObjectRequest
            else if (originalRequest instanceof PutObjectRequest) {
                // Same cache clearing as the complete branch, so a failed single upload also
                // forces a fresh lookup for its host.
                IP_CACHE_TIME.remove(host);
                IP_CACHE.remove(host);
                String requestKey = uploadInfoKey + "#single";
                requestStartTimes.remove(requestKey);
                String requestHeader = getRequestHeaders(request);
                String responseHeader = getResponseHeaders(response);
                int statusCode = (response != null && response.getHttpResponse() != null)
                        ? response.getHttpResponse().getStatusCode() : 0;
                listener.onSingleUploadError(uploadInfoKey, statusCode, e, requestHeader, responseHeader);
            } else {
                // Request kinds other than the four upload kinds are only logged and produce no
                // callback.
                Logger.e(TAG, String.format("afterError: Unhandled request type: %s",
                        originalRequest.getClass().getSimpleName()));
            }

        } catch (Throwable throwable) {
            // Any error while building the callback, including one thrown by the listener itself,
            // lands here.
            Logger.e(TAG, "afterError: Exception in error handling", throwable);

            // The original exception is still reported so the listener learns of the failed
            // request even when the detailed path failed.
            reportHandlerFailure(request, e);
        }

    }

    /**
     * Reports e to the listener callback for the request's type when handling the request itself
     * failed, with no URL, host, headers or timing.
     */
    private void reportHandlerFailure(Request<?> request, Exception e) {
        // Chooses the callback by request type with zeros and nulls for missing details; any type
        // not matched first, PutObject or another kind, is reported as a single-upload error.
        if (listener != null && request != null) {
            if (request.getOriginalRequest() instanceof CompleteMultipartUploadRequest) {
                listener.onCompleteMultipartUploadError(uploadInfoKey, 0, e, null, null);
            } else if (request.getOriginalRequest() instanceof UploadPartRequest) {
                UploadPartRequest partRequest = (UploadPartRequest) request.getOriginalRequest();
                // The part cost is fixed at -1 because the stored start time is not read here.
                listener.onPartUploadError(uploadInfoKey, null, null, null,
                        partRequest.getPartNumber(), partRequest.getPartSize(), -1, e);
            } else if (request.getOriginalRequest() instanceof InitiateMultipartUploadRequest) {
                listener.onInitiateMultipartUploadError(uploadInfoKey, e);
            } else {
                listener.onSingleUploadError(uploadInfoKey, 0, e, null, null);
            }
        }
    }

    /**
     * Runs before each request is sent: it records the start time for the request kind and sends
     * the matching start callback with URL, host and resolved IP.
     */
    @Override
    public void beforeRequest(Request<?> request) {
        try {
            long currentTime = System.currentTimeMillis();
            Logger.c(TAG, String.format("beforeRequest: request=%s", request));
            // Returning here, before any start time is stored, is why later cost values are -1
            // whenever no listener was set at send time.
            if (listener == null) {
                return;
            }

            //获取请求的url地址
            String requestUrl = getRequestUri(request);
            if (requestUrl == null) {
                requestUrl = request.getEndpoint() != null ? request.getEndpoint().toString() : "unknown";
            }
            String host = request.getEndpoint() != null ? request.getEndpoint().getHost() : "unknown";
            String ip = getResolveHostToIp(host);

            // 处理 UploadPartRequest
            if (request.getOriginalRequest() instanceof UploadPartRequest) {
                UploadPartRequest partRequest = (UploadPartRequest) request.getOriginalRequest();
                // With uploadInfoKey "u1" and part 3 the key is "u1#part#3"; a retry of the same
                // part overwrites the earlier start time.
                String partKey = uploadInfoKey + "#part#" + partRequest.getPartNumber();
                partStartTimes.put(partKey, currentTime);
                Logger.c(TAG, String.format("beforeRequest UploadPart: part=%d, size=%d, uploadId=%s, url=%s, ip=%s",
                        partRequest.getPartNumber(), partRequest.getPartSize(), partRequest.getUploadId(), requestUrl, ip));
                listener.onPartUploadStart(uploadInfoKey, partRequest.getPartNumber(),
                        partRequest.getPartSize(), partRequest.getUploadId());
            }
            // 处理 InitiateMultipartUploadRequest
            else if (request.getOriginalRequest() instanceof InitiateMultipartUploadRequest) {
                InitiateMultipartUploadRequest initRequest = (InitiateMultipartUploadRequest) request.getOriginalRequest();
                String requestKey = uploadInfoKey + "#initiate";
                // An earlier start time for the same kind is overwritten, so the cost measures
                // only the latest attempt.
                requestStartTimes.put(requestKey, currentTime);
                Logger.c(TAG, String.format("beforeRequest InitiateMultipartUpload: bucket=%s, key=%s, url=%s, ip=%s",
                        initRequest.getBucketName(), initRequest.getKey(), requestUrl, ip));
                listener.onInitiateMultipartUpload(uploadInfoKey, initRequest.getBucketName(),
                        initRequest.getKey(), requestUrl, host, ip);
            }
            // 处理 CompleteMultipartUploadRequest
            else if (request.getOriginalRequest() instanceof CompleteMultipartUploadRequest) {
                CompleteMultipartUploadRequest completeRequest = (CompleteMultipartUploadRequest) request.getOriginalRequest();
                String requestKey = uploadInfoKey + "#complete";
                requestStartTimes.put(requestKey, currentTime);
                Logger.c(TAG, String.format("beforeRequest CompleteMultipartUpload: uploadId=%s, parts=%d, url=%s, ip=%s",
                        completeRequest.getUploadId(), completeRequest.getPartETags().size(), requestUrl, ip));
                // The part count passed on is the number of part ETags listed in the complete
                // request.
                listener.onCompleteMultipartUpload(uploadInfoKey, completeRequest.getUploadId(),
                        completeRequest.getPartETags().size(), requestUrl, host, ip);
            }
            // 处理 PutObjectRequest
            else if (request.getOriginalRequest() instanceof PutObjectRequest) {
                PutObjectRequest req = (PutObjectRequest) request.getOriginalRequest();
                String requestKey = uploadInfoKey + "#single";
                requestStartTimes.put(requestKey, currentTime);
                // Size is 0 when the request carries no File; the length of a missing file also
                // comes back as 0.
                long fileSize = req.getFile() != null ? req.getFile().length() : 0;
                Logger.c(TAG, String.format("beforeRequest PutObject: bucket=%s, key=%s, url=%s, ip=%s,fileSize=%d", req.getBucketName(), req.getKey(), requestUrl, ip, fileSize));
                listener.onSingleUploadStart(uploadInfoKey, req.getBucketName(), req.getKey(), requestUrl, host, ip, fileSize);
            }
        } catch (Throwable throwable) {
            // Errors here are only logged: no callback is sent, and a start time may already have
            // been stored.
            Logger.e(TAG, "beforeRequest Exception", throwable);
        }
    }

    /**
     * Host域名转换IP地址
     * 为了提高性能，使用缓存
     */

    private String getResolveHostToIp(String host) {
        // 先从缓存中获取
        String cachedIp = IP_CACHE.get(host);
        // Both maps are read separately, so a half-present entry counts as a miss and triggers a
        // fresh lookup.
        Long cacheTime = IP_CACHE_TIME.get(host);

        // 如果缓存存在且未过期，直接返回
        if (cachedIp != null && cacheTime != null) {
            // Age is now minus the stored time; an entry stored 120000 ms ago is reused, one
            // stored 300000 ms ago is not.
            if ((System.currentTimeMillis() - cacheTime) < IP_CACHE_TTL) {
                return cachedIp;
            }
        }

        // 缓存未命中或已过期，重新解析
        String freshIp = actualResolveHostToIp(host);
        Logger.c(TAG, String.format("resolveHostToIp: host=%s, ip=%s", host, freshIp));
        // Null and "unknown" results are returned to the caller but never cached, so the next call
        // tries again.
        if (freshIp != null && !"unknown".equals(freshIp)) {
            IP_CACHE.put(host, freshIp);
            IP_CACHE_TIME.put(host, System.currentTimeMillis());
        }

        return freshIp;
    }


    /**
     * 实际解析host对应的IP地址
     */
    private String actualResolveHostToIp(String host) {
        // The resolver gets the host and 1000L as its second argument, and its result is returned
        // as is.
        return HostResolver.resolveIp(host, 1000L);
    }

    /**
     * Runs after a successful response: it clears the host's cached IP, then sends the completion
     * callback for the request kind with its cost and byte count.
     */
    @Override
    public void afterResponse(Request<?> request, Response<?> response) {
        try {
            long currentTime = System.currentTimeMillis();
            String requestType = request.getOriginalRequest() != null ?
                    request.getOriginalRequest().getClass().getSimpleName() : "null";
            // A null response throws here, inside the try, and is reported through
            // reportHandlerFailure as an error.
            String responseType = response.getAwsResponse() != null ?
                    response.getAwsResponse().getClass().getSimpleName() : "null";
            String host = request.getEndpoint() != null ?
                    request.getEndpoint().getHost() : "unknown";
            // The host's cache entry is cleared on every response, so any lookup later in this
            // call resolves the host again.
            IP_CACHE.remove(host);
            IP_CACHE_TIME.remove(host);
            Logger.c(TAG, String.format("afterResponse: requestType=%s, responseType=%s", requestType, responseType));
            if (listener == null) {
                return;
            }

            // 处理 UploadPartRequest
            if (request.getOriginalRequest() instanceof UploadPartRequest) {
                UploadPartRequest partRequest = (UploadPartRequest) request.getOriginalRequest();
                String requestUrl = getRequestUri(request);
                if (requestUrl == null)
                    requestUrl = request.getEndpoint() != null ? request.getEndpoint().toString() : "unknown";
                // Because the entry was just removed, this resolves afresh and caches the new IP
                // for the next five minutes.
                String ip = getResolveHostToIp(host);
                String partKey = uploadInfoKey + "#part#" + partRequest.getPartNumber();
                Long startTime = partStartTimes.remove(partKey);
                long cost = startTime != null ? (currentTime - startTime) : -1;
                // Content-Length header first, then the part size, as worked out in
                // getTransferredBytes.
                long transferredBytes = getTransferredBytes(request);
                Logger.c(TAG, String.format("afterResponse UploadPart: part=%d, duration=%dms, transferred=%d bytes",
                        partRequest.getPartNumber(), cost, transferredBytes));
                listener.onPartUploadComplete(uploadInfoKey, requestUrl, host, ip,
                        partRequest.getPartNumber(), partRequest.getPartSize(), cost,
                        transferredBytes);
            }
            // 处理 InitiateMultipartUploadRequest
            else if (request.getOriginalRequest() instanceof InitiateMultipartUploadRequest) {
                String requestKey = uploadInfoKey + "#initiate";
                Long startTime = requestStartTimes.remove(requestKey);
                long cost = startTime != null ? (currentTime - startTime) : -1;
                long transferredBytes = getTransferredBytes(request);
                Logger.c(TAG, String.format("afterResponse InitiateMultipartUpload: duration=%dms, transferred=%d bytes",
                        cost, transferredBytes));
                listener.onInitiateMultipartUploadComplete(uploadInfoKey, cost,
                        transferredBytes);
            }
            // 处理 CompleteMultipartUploadRequest
            else if (request.getOriginalRequest() instanceof CompleteMultipartUploadRequest) {
                //完成分片上传，清理IP缓存
                IP_CACHE_TIME.remove(host);
                IP_CACHE.remove(host);
                String requestKey = uploadInfoKey + "#complete";
                Long startTime = requestStartTimes.remove(requestKey);
                long cost = startTime != null ? (currentTime - startTime) : -1;
                // The completion callback always gets -1 bytes, because the complete request's own
                // size is not measured.
                long transferredBytes = -1;
                String requestHeader = getRequestHeaders(request);
                String responseHeader = getResponseHeaders(response);
                Logger.c(TAG, String.format("afterResponse CompleteMultipartUpload: duration=%dms, transferred=%d bytes",
                        cost, transferredBytes));
                listener.onCompleteMultipartUploadComplete(uploadInfoKey, cost, transferredBytes, requestHeader, responseHeader);
            }
            // 处理 PutObjectRequest
            else if (request.getOriginalRequest() instanceof PutObjectRequest) {
                //完成单文件上传，清理IP缓存
                IP_CACHE_TIME.remove(host);
                IP_CACHE.remove(host);
                PutObjectRequest putObjectRequest = (PutObjectRequest) request.getOriginalRequest();
                String requestKey = uploadInfoKey + "#single";
                Long startTime = requestStartTimes.remove(requestKey);
                long cost = startTime != null ? (currentTime - startTime) : -1;
                // For PutObject this is the Content-Length header, else the file length, else the
                // metadata content length.
                long transferredBytes = getTransferredBytes(request);
                String requestHeader = getRequestHeaders(request);
                String responseHeader = getResponseHeaders(response);
                Logger.c(TAG, String.format("afterResponse PutObject: duration=%dms, transferred=%d bytes",
                        cost, transferredBytes));
                listener.onSingleUploadComplete(uploadInfoKey, cost, transferredBytes, requestHeader, responseHeader);
            } else {
                // Other request kinds are logged and get no callback.
                Logger.c(TAG, String.format("Unhandled request type: %s", requestType));
            }

        } catch (Exception e) {
            Logger.c(TAG, "afterResponse catch Exception", e);
            // A failure while handling the response is reported to the listener as an error of
            // that request kind, even though the SDK call itself succeeded.
            reportHandlerFailure(request, e);
        }

    }

    /**
     * 获取实际传输字节数
     */
    private long getTransferredBytes(Request<?> request) {
        // -1 marks that no byte count could be found; callers pass it through unchanged.
        if (request == null) {
            return -1;
        }

        try {
            // 从 Request 中获取 Content-Length 头部信息
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                // The header is looked up with this exact spelling only; a missing or blank value
                // falls through to the original request.
                String contentLengthStr = headers.get("Content-Length");
                if (contentLengthStr != null && !contentLengthStr.trim().isEmpty()) {
                    try {
                        Logger.c(TAG, String.format("getTransferredBytes: Content-Length=%s", contentLengthStr));
                        // Surrounding spaces are trimmed, so " 2048 " gives 2048; a value that
                        // cannot be parsed is logged and the next source is tried.
                        return Long.parseLong(contentLengthStr.trim());
                    } catch (Throwable e) {
                        Logger.e(TAG, String.format("Invalid Content-Length header: %s", contentLengthStr));
                    }
                }
            }
            // 从原始请求中获取
            AmazonWebServiceRequest originalRequest = request.getOriginalRequest();
            if (originalRequest != null) {
                // 处理分片上传
                if (originalRequest instanceof UploadPartRequest) {
                    UploadPartRequest partRequest = (UploadPartRequest) originalRequest;
                    // A part size of zero or less leaves the part branch with nothing, and the
                    // method ends at -1.
                    if (partRequest.getPartSize() > 0) {
                        Logger.c(TAG, String.format("getTransferredBytes: PartSize=%d", partRequest.getPartSize()));
                        return partRequest.getPartSize();
                    }
                }
                // 处理普通上传，可以获取文件大小
                else if (originalRequest instanceof PutObjectRequest) {
                    PutObjectRequest putRequest = (PutObjectRequest) originalRequest;
                    if (putRequest.getFile() != null) {
                        // File length is used only when the file exists; an unreadable length is
                        // logged and the metadata is tried.
                        if (putRequest.getFile() != null && putRequest.getFile().exists()) {
                            try {
                                Logger.c(TAG, String.format("getTransferredBytes: FileSize=%d", putRequest.getFile().length()));
                                return putRequest.getFile().length();
                            } catch (Throwable securityException) {
                                // 安全限制，忽略异常继续执行
                                Logger.e(TAG, "Cannot access file length due to security restrictions");
                            }
                        }
                    }
                    if (putRequest.getMetadata() != null) {
                        // Metadata length counts only when positive, so a zero or unset length
                        // ends at -1.
                        long contentLength = putRequest.getMetadata().getContentLength();
                        if (contentLength > 0) {
                            return contentLength;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.d(TAG, "getTransferredBytes error", e);
        }


        // Reached when no source gave a usable count or when reading the request threw.
        return -1; // 无法获取时返回-1
    }

    /**
     * 获取请求头信息并转换为JSON字符串
     *
     * @param request 请求对象
     * @return JSON格式的请求头字符串
     */
    private String getRequestHeaders(Request<?> request) {
        // Null means no header text is available; callers pass it straight to the listener.
        if (request == null) {
            return null;
        }

        try {
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                // 这里使用简单的 JSON 构造方式
                JSONObject json = new JSONObject(headers);
                return json.toString();
            }
        } catch (Throwable e) {
            Logger.d(TAG, "getRequestHeaders error", e);
        }

        return null;
    }

    /**
     * 获取响应头信息并转换为JSON字符串
     *
     * @param response 响应对象
     * @return JSON格式的响应头字符串
     */
    private String getResponseHeaders(Response<?> response) {
        if (response == null) {
            return null;
        }

        try {
            HttpResponse httpResponse = response.getHttpResponse();
            // Without an HTTP response there are no headers to report, so null is returned as for
            // a null response.
            if (httpResponse == null) {
                return null;
            }

            Map<String, String> headers = httpResponse.getHeaders();
            if (headers != null) {
                // 这里使用简单的 JSON 构造方式
                JSONObject json = new JSONObject(headers);
                return json.toString();
            }
        } catch (Throwable e) {
            Logger.d(TAG, "getResponseHeaders error", e);
        }

        return null;
    }

    /**
     * 获取完整的请求URL包括查询参数
     *
     * @param request Request 对象
     * @return 完整的请求URL字符串
     */
    private String getRequestUri(Request<?> request) {
        // Declared outside the try so that a failure after the path is joined still returns the
        // URL built so far.
        String uri = null;
        try {
            URI endpoint = request.getEndpoint();
            if (request.getEncodedUriResourcePath() != null) {
                // The encoded path is used as is when present; otherwise the raw resource path is
                // appended with the third argument set to true.
                uri = HttpUtils.appendUriEncoded(endpoint.toString(), request.getEncodedUriResourcePath());
            } else {
                uri = HttpUtils.appendUri(endpoint.toString(), request.getResourcePath(), true);
            }
            String encodedParamString = HttpUtils.encodeParameters(request);
            HttpMethodName httpMethod = request.getHttpMethod();
            boolean hasContent = request.getContent() != null;
            // POST 且无请求体时参数不放在URL中
            boolean requiresContent = httpMethod != HttpMethodName.POST || hasContent;
            if (encodedParamString != null && requiresContent) {
                uri = uri + "?" + encodedParamString;
            }
            return uri;
        } catch (Throwable e) {
            Logger.e(TAG, "get request uri error", e);
            // With a null endpoint the first append throws before anything is built, so null is
            // returned and callers fall back to the endpoint text.
            return uri;
        }
    }
}
