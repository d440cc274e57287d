package com.netease.nimlib.timesync;

import android.os.SystemClock;

/**
 * Server time sync of one process: from the server's answer to a time request it keeps the offset
 * between the server clock and the local elapsed-realtime clock, and the measured round-trip delay.
 * Before any sync every time it gives is -1. The biz process's instance is BizManager's;
 * getInstance() is the one used outside the biz process.
 */
public class ServerTimeSync {

    private static final ServerTimeSync INSTANCE = new ServerTimeSync();

    private final SyncInfo syncInfo = new SyncInfo();

    public static ServerTimeSync getInstance() {
        return INSTANCE;
    }

    /**
     * Records the server's answer to a time request.
     *
     * @param requestElapsed SystemClock.elapsedRealtime() when the request was sent
     * @param serverTime     the server time the answer carries
     */
    public void onSyncResult(long requestElapsed, long serverTime) {
        // Elapsed realtime does not jump when the wall clock is changed, and it keeps counting in
        // deep sleep.
        long now = SystemClock.elapsedRealtime();
        // E.g. request at 1000, answer at 1200 carrying server time 5000: delay 200, offset 5000 +
        // 100 - 1200 = 3900, so elapsed 1200 maps to 5100.
        long delay = now - requestElapsed;
        // The server read its clock about half the round trip ago.
        syncInfo.result = new SyncResult(serverTime + delay / 2 - now, delay);
    }

    public boolean isSynced() {
        return syncInfo.result != null;
    }

    /** The server's time now, or -1 before any sync. */
    public long getServerTime() {
        return elapsedToServerTime(SystemClock.elapsedRealtime());
    }

    /** The server time at the given elapsed-realtime instant, or -1 before any sync. */
    public long elapsedToServerTime(long elapsed) {
        SyncResult result = syncInfo.result;
        // Reads result once, so a concurrent sync cannot swap it between the null check and the
        // add.
        return result == null ? -1 : elapsed + result.offset;
    }

    public SyncInfo getSyncInfo() {
        return syncInfo;
    }

    /** What the syncs so far have given: the latest result, null before any sync. */
    public static class SyncInfo {
        /**
         * Volatile, so readers on other threads see a new sync. Each sync replaces the last;
         * nothing is averaged.
         */
        private volatile SyncResult result;

        public SyncResult getResult() {
            return result;
        }
    }

    /** One sync's outcome. */
    public static class SyncResult {
        /** Server time minus elapsed realtime. */
        private final long offset;
        /** The measured round-trip delay, ms. */
        private final long delay;

        SyncResult(long offset, long delay) {
            this.offset = offset;
            this.delay = delay;
        }

        public long getDelay() {
            return delay;
        }
    }
}
