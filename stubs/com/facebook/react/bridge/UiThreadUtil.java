// Stand-in for React Native's UiThreadUtil (the real host can't run here).
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {

    /** Posts to the main looper, also when called on it. */
    public static boolean runOnUiThread(Runnable runnable) {
        return new Handler(Looper.getMainLooper()).post(runnable);
    }
}
