package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.observer.ObserverList;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

/**
 * Registers observers of the login status.
 */
public class AuthServiceObserver {

    private final ObserverList<StatusCode> onlineStatus = new ObserverList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        onlineStatus.register(observer, register);
    }

    /** AuthService reports each status change here. */
    public void onStatusChange(StatusCode status) {
        // Each login posts here twice, in order: LOGINING first, then its outcome.
        onlineStatus.post(status);
    }
}
