package com.netease.nimlib.mixpush;

import com.netease.nimlib.mixpush.model.MixPushToken;

/**
 * Hears the result of a push token request; the token is null when there is none.
 */
public interface OnTokenListener {
    /**
     * In this build it is called before requestToken returns, on the caller's thread.
     */
    void onToken(MixPushToken mixPushToken);
}
