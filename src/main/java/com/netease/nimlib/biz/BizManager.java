package com.netease.nimlib.biz;

import com.netease.nimlib.timesync.ServerTimeSync;

/**
 * The SDK's business side in the biz process: holds that process's server time sync.
 */
public final class BizManager {

    /**
     * Built eagerly when the class loads: one instance, and so one ServerTimeSync, per process.
     */
    private static final BizManager INSTANCE = new BizManager();

    private final ServerTimeSync timeSync = new ServerTimeSync();

    private BizManager() {
    }

    public static BizManager getInstance() {
        return INSTANCE;
    }

    public ServerTimeSync getTimeSync() {
        return timeSync;
    }
}
