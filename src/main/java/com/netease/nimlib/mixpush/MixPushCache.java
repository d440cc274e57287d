package com.netease.nimlib.mixpush;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

/**
 * Process-wide store of what the push client is given: the push config, the pass-through message
 * handler, and the context and notification config a token request runs with.
 */
public final class MixPushCache {

    /**
     * Each field is volatile and set on its own, so a reader sees each one's latest value. Nothing
     * ties the four together; a reader may see a new config beside an old handler.
     */
    private static volatile MixPushConfig pushConfig;

    private static volatile MixPushMessageHandler messageHandler;

    private static volatile Context context;

    private static volatile StatusBarNotificationConfig notificationConfig;

    private MixPushCache() {
    }

    /**
     * Null until setPushConfig is called.
     */
    public static MixPushConfig getPushConfig() {
        return pushConfig;
    }

    public static void setPushConfig(MixPushConfig config) {
        pushConfig = config;
    }

    /**
     * The handler registered through NIMPushClient.registerMixPushMessageHandler; where pass-through
     * messages are handed on.
     */
    public static MixPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public static void setMessageHandler(MixPushMessageHandler handler) {
        messageHandler = handler;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The context is held until it is replaced; only setting null releases it.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static void setNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
