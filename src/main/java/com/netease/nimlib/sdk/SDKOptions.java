package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;

/**
 * What the app configures the SDK with (NIMClient.config).
 */
public class SDKOptions {

    /** The app's key on the IM server; without one the SDK does not get ready. */
    public String appKey;

    /** Run the SDK's init (NIMClient.initSDK) on a thread of its own. */
    public boolean asyncInitSDK;

    /** Handed to the push client (NIMPushClient.initPush). */
    public MixPushConfig mixPushConfig;
}
