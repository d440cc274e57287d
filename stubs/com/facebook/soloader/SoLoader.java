// Stand-in for Facebook's SoLoader (it loads native libraries, and there are none here).
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    private static boolean initialized;

    /**
     * Both arguments are ignored here; SoLoader's init prepares native library loading.
     */
    public static void init(Context context, ExternalSoMapping externalSoMapping) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
