/*
 * Runs HTTP GET and POST requests on a background TaskExecutor and reports each result to a
 * ResponseListener, either on the worker thread or on the Android main thread. One shared instance
 * has to be set up with init before use. Every public request method ends in enqueue, which wraps
 * the call in a RequestTask and hands it to the executor. The task makes the HttpRequest call,
 * then invokes the listener directly or posts the call through mainHandler.
 */
package com.netease.nimlib.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.concurrent.executor.TaskExecutor;
import com.netease.nimlib.net.http.util.UrlUtils;

import java.util.Map;

public class HttpClient {

    private static HttpClient instance;

    private TaskExecutor executor;

    private Handler mainHandler;

    /**
     * Set once by init. While it is false, enqueue drops every request and the listener is never
     * called.
     */
    private boolean initialized = false;

    public interface ResponseListener {
        /**
         * Gets the content, code and exception straight from HttpRequest.Result; content is cast
         * to String.
         */
        void onResponse(String result, int code, Throwable e);
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private HttpClient() {

    }

    /**
     * Repeated calls return early, so the executor and the main-looper handler are created only on
     * the first call. The context argument is not read.
     */
    public void init(Context context) {
        if (initialized) {
            return;
        }

        executor = new TaskExecutor("NIM_SDK_HTTP", new TaskExecutor.Config(1, 2, 30 * 1000, true));
        mainHandler = new Handler(Looper.getMainLooper());
        initialized = true;
    }

    /**
     * Appends params to url through UrlUtils.buildUrl and sends a GET with no headers. useIP is
     * passed on as the isResultOnUIThread flag, so true means the listener runs on the main
     * thread.
     */
    public void getWithParams(String url, Map<String, String> params, boolean useIP, Object tag, ResponseListener listener) {
        String requestUrl = UrlUtils.buildUrl(url, params);
        enqueue(requestUrl, null, null, false, useIP, tag, listener);
    }

    public void postBody(String url, Map<String, String> headers, String body, boolean useIP, ResponseListener listener) {
        postBodyWithTag(url, headers, body, useIP, null, listener);
    }

    public void postBodyWithTag(String url, Map<String, String> headers, String body, boolean useIP, Object tag, ResponseListener listener) {
        enqueue(url, headers, body, true, useIP, tag, listener);
    }

    /**
     * Always asks for main-thread delivery with no tag, whatever useIP is.
     */
    public void postBodyOnMainThread(String url, Map<String, String> headers, String body, boolean useIP, ResponseListener listener) {
        enqueue(url, headers, body, true, true, null, listener);
    }

    /**
     * 提交请求
     *
     * @param url              请求地址
     * @param headers          请求头
     * @param body             请求内容
     * @param isBodyPostType   是否为 post 请求
     * @param isResultOnUIThread 是否需要在UI线程回调结果
     * @param tag              请求唯一标示
     * @param listener         回调
     */

    public void enqueue(String url, Map<String, String> headers, String body, boolean isBodyPostType,
                        boolean isResultOnUIThread, Object tag, ResponseListener listener) {
        if (!initialized) {
            return;
        }

        // Returns at once; the request runs later on an executor thread.
        executor.execute(new RequestTask(url, headers, body, listener, isBodyPostType, isResultOnUIThread, tag));
    }


    public class RequestTask implements Runnable {

        private String url;

        private Map<String, String> headers;

        private String body;

        private boolean isPost;

        private ResponseListener listener;

        private boolean callbackOnMainThread;

        private Object tag;

        public RequestTask(String url, Map<String, String> headers, String body,
                           ResponseListener listener, boolean isPost, boolean callbackOnMainThread, Object tag) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.listener = listener;
            this.isPost = isPost;
            this.callbackOnMainThread = callbackOnMainThread;
            this.tag = tag;
        }

        @Override
        public void run() {
            final HttpRequest.Result response;

            // http调用
            if (isPost) {
                // The request runs here on an executor thread, so it does not hold up the caller
                // of enqueue.
                response = HttpRequest.post(url, headers, body, tag);
            } else {
                response = HttpRequest.get(url, headers, tag);
            }

            // 处理结果
            if (!callbackOnMainThread) {
                if (listener != null) {
                    listener.onResponse((String) response.content, response.code, response.exception);
                }
            } else {
                // The final response is captured in a Runnable on the main looper, so the listener
                // sees it on the UI thread after this task has returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResponse((String) response.content, response.code, response.exception);
                        }
                    }
                });
            }

        }
    }
}
