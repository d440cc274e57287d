package com.netease.nimlib.notification;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * Holds the context and the status bar config that the SDK's notifications are shown with.
 */
public final class NotificationHelper {

    private static Context context;

    private static StatusBarNotificationConfig config;

    private NotificationHelper() {
    }

    public static synchronized void init(Context ctx, StatusBarNotificationConfig notificationConfig) {
        // Keeps the application context rather than the one passed in, so an activity is not held.
        // A null ctx is stored as null.
        context = ctx == null ? null : ctx.getApplicationContext();
        config = notificationConfig;
    }
}
