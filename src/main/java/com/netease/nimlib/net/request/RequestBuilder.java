/*
 * Collects per-request extras, a config and a timeout through chained setters. On send it creates
 * a dispatcher and passes the LbsRequest to that dispatcher's channel, along with the same extras
 * map object, the config and the timeout. The channel returns a ChannelFuture that tracks
 * completion.
 */
package com.netease.nimlib.net.request;

import android.util.SparseArray;

import com.netease.nimlib.net.request.future.ChannelFuture;
import com.netease.nimlib.net.request.future.DefaultRequestBuilder;
import com.netease.nimlib.net.request.future.RequestConfig;
import com.netease.nimlib.net.request.future.RequestDispatcher;
import com.netease.nimlib.push.net.lbs.LbsRequest;

/**
 * 请求
 */

public final class RequestBuilder {

    private final SparseArray<Object> extras;
    private RequestConfig config;
    /**
     * Stays 0 until setTimeout is called, and is passed to the channel as it stands.
     */
    private long timeout;

    public RequestBuilder() {
        this.extras = new SparseArray<>();
    }

    public <T> RequestBuilder putExtra(int key, T value) {
        // A null value removes the key rather than storing null, so putting null clears an earlier
        // extra.
        if (value == null) {
            synchronized (extras) {
                extras.remove(key);
            }
        } else {
            synchronized (extras) {
                extras.put(key, value);
            }
        }
        return this;
    }

    public RequestBuilder setConfig(RequestConfig config) {
        this.config = config;
        return this;
    }

    public RequestBuilder setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public ChannelFuture send(LbsRequest lbsRequest) {
        // Each send builds a new DefaultRequestBuilder dispatcher; nothing is reused between
        // calls.
        RequestDispatcher dispatcher = createDispatcher();
        return dispatcher.getChannel().send(lbsRequest, extras, config, timeout);
    }

    public void release() {
    }

    private RequestDispatcher createDispatcher() {
        return new DefaultRequestBuilder();
    }

}
