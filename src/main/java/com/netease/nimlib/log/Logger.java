/*
 * Thin wrappers over android.util.Log. Each level method and the short forms d and e go straight
 * to the matching logcat level, and c goes to info. The protocol methods build on one another, so
 * every packet line ends up under one fixed tag.
 */
package com.netease.nimlib.log;

import android.util.Log;

import com.netease.nimlib.push.packet.marshal.Property;

/**
 * SDK log: every level goes to logcat under the caller's tag; protocol lines go under "protocol".
 */
public final class Logger {

    private static final String PROTOCOL_TAG = "protocol";

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Short form of debug; the overload that takes a Throwable also logs its stack trace.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Core lines: kept at info level so that they show in a release log.
     */
    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    public static void logProtocol(String msg) {
        Log.i(PROTOCOL_TAG, msg);
    }

    /**
     * For example, serviceId 3, commandId 1 and msg "sent" log "SID 3 , CID 1 , sent" under the
     * protocol tag.
     */
    public static void logPacket(int serviceId, int commandId, String msg) {
        logProtocol("SID " + serviceId + " , CID " + commandId + " , " + msg);
    }

    /**
     * The property becomes text through string concatenation, so its toString decides what is
     * shown.
     */
    public static void logPacketProperty(int serviceId, int commandId, String name, Property property) {
        logPacket(serviceId, commandId, name + " = " + property);
    }
}
