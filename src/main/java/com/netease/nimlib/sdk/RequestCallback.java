package com.netease.nimlib.sdk;

/**
 * The outcome of a service call: onSuccess, or onFailed with the server's code.
 */
public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    /**
     * InvocationFuture never calls this.
     */
    void onException(Throwable exception);
}
