package com.netease.nimlib.sdk.mixpush;

/**
 * Registered by the app (NIMPushClient.registerMixPushMessageHandler) to receive pass-through push
 * messages; kept in MixPushCache.
 */
public interface MixPushMessageHandler {
}
