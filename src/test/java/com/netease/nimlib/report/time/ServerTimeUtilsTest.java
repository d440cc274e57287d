/*
 * Checks ServerTimeUtils before and after a time sync, on Robolectric's controllable clock. Before
 * any sync, server time falls back to the local clock and calibration passes values through
 * unchanged. syncAndCheck then feeds a result with a known offset and a 200 ms round trip, and
 * every accessor must move by the offset plus half the round trip. The test also checks that which
 * sync source counts depends on the process name.
 */
package com.netease.nimlib.report.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.timesync.ServerTimeSync;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeUtilsTest {
    private static void assertNear(long expected, long actual) {
        // A 500 ms tolerance allows for the clock moving between reading now and the call.
        assertEquals(expected, actual, 500);
    }

    @Test
    public void followsTheServerClockOnceSynced() {
        // Before any sync: the fallbacks.
        long now = System.currentTimeMillis();
        assertFalse(ServerTimeUtils.isSynced());
        assertNear(now, ServerTimeUtils.getServerTime());
        // Unsynced, a calibrated time comes back as given, zero included.
        assertEquals(1234L, ServerTimeUtils.getCalibratedTime(true, 1234L));
        assertEquals(0L, ServerTimeUtils.getCalibratedTime(true, 0L));
        assertNear(now, ServerTimeUtils.getReverseCalibratedTime(true, SystemClock.elapsedRealtime()));

        // BizManager's sync counts in the biz process, ServerTimeSync's outside it.
        syncAndCheck(BizManager.getInstance().getTimeSync(), 3600_000L);
        // Renaming the process to the :core one hides the earlier sync, so isSynced reads false
        // again.
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getPackageName() + ":core");
        assertFalse(ServerTimeUtils.isSynced());
        syncAndCheck(ServerTimeSync.getInstance(), -3600_000L);
    }

    /** The server's clock is `ahead`; the round trip takes 200 ms. */
    private static void syncAndCheck(ServerTimeSync sync, long ahead) {
        long requestElapsed = SystemClock.elapsedRealtime();
        // The round trip is measured on elapsedRealtime, so advancing the clock by 200 ms makes
        // the sync delay exactly 200.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        sync.onSyncResult(requestElapsed, System.currentTimeMillis() + ahead);
        // The server time is stamped at the end of the trip, and the shift expected is the offset
        // plus half the trip. For ahead 3600000 that is 3600100; for -3600000 it is -3599900.
        long shift = ahead + 100;
        long now = System.currentTimeMillis();
        assertTrue(ServerTimeUtils.isSynced());
        assertEquals(200L, ServerTimeUtils.getSyncDelay());
        assertNear(now + shift, ServerTimeUtils.getServerTime());
        assertNear(now + shift, ServerTimeUtils.getCalibratedTime(true, now));
        assertNear(now + shift, ServerTimeUtils.getReverseCalibratedTime(true, SystemClock.elapsedRealtime()));
    }
}
