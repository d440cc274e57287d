package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of a service call; the callback set on it hears it on the main thread.
 */
public class InvocationFuture<T> {

    /** The code of a call that succeeded. */
    public static final int SUCCESS = 200;

    private final int code;
    private final T result;

    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(RequestCallback<T> callback) {
        // Always posted, even from the main thread, so the callback runs later, never inside
        // setCallback. Only onSuccess or onFailed is called.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == SUCCESS) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        });
    }
}
