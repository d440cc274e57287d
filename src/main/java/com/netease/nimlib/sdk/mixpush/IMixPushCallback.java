package com.netease.nimlib.sdk.mixpush;

/**
 * Receives the result of a push request.
 *
 * @param <T> the type of the result
 */
public interface IMixPushCallback<T> {
    /**
     * Only success is reported; there is no failure callback.
     */
    void onSuccess(T result);
}
