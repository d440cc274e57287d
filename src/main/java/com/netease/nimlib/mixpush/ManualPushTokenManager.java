package com.netease.nimlib.mixpush;

import com.netease.nimlib.sdk.mixpush.IManualProvidePushTokenCallback;

/**
 * Keeps the callback an app registers to provide push tokens by itself.
 */
public final class ManualPushTokenManager {

    /**
     * Volatile, so a callback set on one thread is seen by a thread that reads it later.
     */
    private static volatile IManualProvidePushTokenCallback callback;

    private ManualPushTokenManager() {
    }

    /**
     * A later call replaces the earlier callback; null clears it.
     */
    public static void setCallback(IManualProvidePushTokenCallback cb) {
        callback = cb;
    }

    /**
     * The registered callback, or null.
     */
    public static IManualProvidePushTokenCallback getCallback() {
        return callback;
    }
}
