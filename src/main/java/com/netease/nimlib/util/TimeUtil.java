package com.netease.nimlib.util;

import android.os.SystemClock;

/**
 * The two local clocks: wall-clock time and time since boot (which counts deep sleep).
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Wall clock: it can jump when the user or the network changes the time.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
