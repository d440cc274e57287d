package com.netease.nimlib;

import android.content.Context;

/**
 * The context the SDK was configured with (NIMClient.config).
 */
public final class SdkEnvironment {

    private static Context context;

    private SdkEnvironment() {
    }

    public static void setContext(Context context) {
        SdkEnvironment.context = context;
    }

    /**
     * Null until setContext is called; a later call replaces the earlier context.
     */
    public static Context getContext() {
        return context;
    }
}
