package com.netease.nimlib.report.constant;

/**
 * The kind of connection a reported event was made on.
 */
public enum ConnectType {
    /** The long link to the IM server. */
    LINK
}
