package com.netease.nimlib.mixpush.token;

import android.content.Context;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.mixpush.OnTokenListener;

/**
 * Asks the device's push channel for a token. No vendor push SDK is linked into this build, so
 * there is no channel to ask: the listener hears at once that there is no token (null).
 */
public final class PushTokenRequester {

    private static final String TAG = "PushTokenRequester";

    private PushTokenRequester() {
    }

    /**
     * Requests a token from the channel that fits the device.
     */
    public static void requestToken(Context context, OnTokenListener listener) {
        Logger.d(TAG, "requestToken: no push channel on this device");
        // Called before this method returns, on the caller's thread; context is not read. A null
        // listener throws NullPointerException.
        listener.onToken(null);
    }

    /**
     * Requests a token from the given push channel type.
     */
    public static void requestToken(Context context, int pushType, OnTokenListener listener) {
        Logger.d(TAG, "requestToken: no push channel for type " + pushType);
        // Same as above: pushType only reaches the log line, and the answer is always null.
        listener.onToken(null);
    }
}
