package com.netease.nimlib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device, as the connectivity service reports it.
 */
public final class NetworkUtil {

    /** No connected network. */
    public static final int NETWORK_TYPE_NONE = -1;

    private NetworkUtil() {
    }

    /**
     * The ConnectivityManager type (TYPE_WIFI, TYPE_MOBILE, ...) of the active network when it is
     * connected, else {@link #NETWORK_TYPE_NONE}.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORK_TYPE_NONE;
        }
        // A ConnectivityManager constant such as TYPE_WIFI or TYPE_MOBILE.
        return info.getType();
    }
}
