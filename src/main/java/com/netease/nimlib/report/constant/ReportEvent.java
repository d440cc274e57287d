package com.netease.nimlib.report.constant;

/**
 * The events the SDK reports.
 */
public enum ReportEvent {
    /** A WebSocket probe of a link address. */
    kWebSocketProbe
}
