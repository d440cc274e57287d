package com.netease.nimlib.sdk.util;

import android.app.Application;
import android.content.Context;

/**
 * Process helpers.
 */
public class NIMUtil {

    /** True in the app's main process, the one named after the package. */
    public static boolean isMainProcess(Context context) {
        // Application.getProcessName needs API level 28 or higher.
        return context.getPackageName().equals(Application.getProcessName());
    }
}
