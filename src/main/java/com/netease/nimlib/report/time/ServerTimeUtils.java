/*
 * Gives reporting code one place to read synchronized server time and to convert timestamps
 * through it. Every method picks its sync object at call time: the time sync of BizManager when
 * ProcessEnv.isBizProcess() is true, and the ServerTimeSync singleton otherwise. Both processes
 * share this code but not their sync state. A negative result from either sync object means no
 * usable sync, and the methods then fall back to the local clock or to their input.
 * getCalibratedTime and getReverseCalibratedTime are the public routes into the two private
 * conversions.
 */
package com.netease.nimlib.report.time;

import android.os.SystemClock;

import com.netease.nimlib.ProcessEnv;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.timesync.ServerTimeSync;

/**
 * 服务器对时工具类
 */

public class ServerTimeUtils {

    /**
     * 是否对时完成
     *
     * @return true：对时完成
     */
    public static boolean isSynced() {
        if (ProcessEnv.isBizProcess()) {
            return BizManager.getInstance().getTimeSync().isSynced();
        } else {
            return ServerTimeSync.getInstance().isSynced();
        }
    }

    /**
     * 获取服务器时间，如果没有对时完成，直接返回本地时间
     *
     * @return 服务器时间
     */
    public static long getServerTime() {
        long time;
        if (ProcessEnv.isBizProcess()) {
            time = BizManager.getInstance().getTimeSync().getServerTime();
        } else {
            time = ServerTimeSync.getInstance().getServerTime();
        }
        // A negative value means not synced, so for example -1 becomes System.currentTimeMillis();
        // callers always get a non-negative sync value or the wall clock.
        return time < 0 ? System.currentTimeMillis() : time;
    }

    /**
     * 校准时间，由服务器时间ntp转换为本地时间，如果没有对时完成，直接返回传入的时间
     *
     * @param serverTs 服务器时间戳
     * @return ntp转换后的时间
     */
    private static long calibrateForward(long serverTs) {
        // Zero is passed through, so an unset timestamp stays 0 instead of being shifted.
        if (serverTs == 0) {
            return 0L;
        }
        // ntp时间做转换
        long current = System.currentTimeMillis();
        long elapseMs = SystemClock.elapsedRealtime();
        long calibrateTime;
        if (ProcessEnv.isBizProcess()) {
            // The argument moves serverTs onto the elapsedRealtime timeline: with current
            // 1,000,000, elapsed 5,000 and serverTs 999,000 it is 4,000, one second before now on
            // that clock.
            calibrateTime = BizManager.getInstance().getTimeSync().elapsedToServerTime(serverTs - current + elapseMs);
        } else {
            calibrateTime = ServerTimeSync.getInstance().elapsedToServerTime(serverTs - current + elapseMs);
        }
        // A negative conversion, meaning no sync, returns the input unchanged.
        if (calibrateTime < 0) {
            calibrateTime = serverTs;
        }
        return calibrateTime;
    }

    /**
     * 校准时间，从本地时间ntp转换后的服务器时间，如果没有对时完成，根据本地时间和ntp办法创建出一个服务器时间
     *
     * @param createTs ntp转换函数(forward)的原始输入参数，或由本地时间推算出的服务器时间，或者是ntp转换后的参数
     * @return ntp反向转换后的时间
     */
    private static long calibrateBackward(long createTs) {
        long serverTs;
        if (ProcessEnv.isBizProcess()) {
            serverTs = BizManager.getInstance().getTimeSync().elapsedToServerTime(createTs);
        } else {
            serverTs = ServerTimeSync.getInstance().elapsedToServerTime(createTs);
        }
        if (serverTs < 0) {
            // The fallback reverses the forward shift using the local clock: current 1,000,000,
            // elapsed 5,000 and createTs 4,000 give 999,000.
            serverTs = System.currentTimeMillis() + createTs - SystemClock.elapsedRealtime();
        }
        return serverTs;
    }

    /**
     * 服务器对时延时
     *
     * @return 服务器对时延时
     */
    public static long getSyncDelay() {
        if (ProcessEnv.isBizProcess()) {
            // Reads the delay from the latest sync result held by whichever sync object this
            // process uses.
            return BizManager.getInstance().getTimeSync().getSyncInfo().getResult().getDelay();
        } else {
            return ServerTimeSync.getInstance().getSyncInfo().getResult().getDelay();
        }
    }

    /**
     * 获取本地时间或估测的服务器时间
     *
     * @param useServer true：用估测的服务器时间，false：用本地时间
     * @return 本地时间或估测的服务器时间
     */
    public static long getTime(boolean useServer) {
        if (!useServer) {
            return System.currentTimeMillis();
        } else {
            return getServerTime();

        }
    }

    /**
     * 获取校准后的服务器时间
     *
     * @param useServer true：校准服务器时间，false：不做校准，直接返回serverTs
     * @return 校准后的服务器时间
     */
    public static long getCalibratedTime(boolean useServer, long serverTs) {
        if (!useServer) {
            return serverTs;
        } else {
            return calibrateForward(serverTs);
        }
    }

    /**
     * 获取估测的服务器时间
     *
     * @param useServer true：用估测的服务器时间，false：用本地时间
     * @param createTs  参数为本地时间或由本地时间推算出的服务器时间，或者是ntp转换后的参数
     * @return 估测的服务器时间
     */
    public static long getReverseCalibratedTime(boolean useServer, long createTs) {
        if (!useServer) {
            // 用本地时间模拟服务器时间
            return System.currentTimeMillis() + createTs - SystemClock.elapsedRealtime();
        } else {
            return calibrateBackward(createTs);
        }
    }
}
