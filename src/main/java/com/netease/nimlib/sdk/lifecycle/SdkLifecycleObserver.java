package com.netease.nimlib.sdk.lifecycle;

import com.netease.nimlib.observer.ObserverList;
import com.netease.nimlib.sdk.Observer;

/**
 * Registers observers of the SDK's init in the main process: they hear whether it got ready.
 */
public class SdkLifecycleObserver {

    private final ObserverList<Boolean> initComplete = new ObserverList<>();

    public void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register) {
        initComplete.register(observer, register);
    }

    /** NIMClient.initSDK reports here when init is done. */
    public void onMainProcessInitComplete(boolean ready) {
        // A false result is posted too, so observers hear a failed init as well as a ready one.
        initComplete.post(ready);
    }
}
