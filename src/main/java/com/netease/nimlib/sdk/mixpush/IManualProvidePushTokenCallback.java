package com.netease.nimlib.sdk.mixpush;

/**
 * Registered by an app that provides push tokens by itself
 * (NIMPushClient.registerManuallyProvidePushTokenCallback); kept in ManualPushTokenManager.
 */
public interface IManualProvidePushTokenCallback {
}
