/*
 * Holds one set of quiet hours as fixed values. MixPushService.getPushNoDisturbConfig builds it
 * from the server's comma-separated answer, or as closed from 22:00 to 08:00 when the server keeps
 * none.
 */
package com.netease.nimlib.sdk.mixpush;

import java.io.Serializable;

/**
 * The push service's quiet hours ("HH:mm"), during which no push is shown.
 */
public class NoDisturbConfig implements Serializable {

    /**
     * When false, the quiet hours do not apply, but the start and stop times still hold values.
     */
    private final boolean open;
    private final String startTime;
    private final String stopTime;

    public NoDisturbConfig(boolean open, String startTime, String stopTime) {
        this.open = open;
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public boolean isOpen() {
        return open;
    }

    public String getStartTimeString() {
        return startTime;
    }

    public String getStopTimeString() {
        return stopTime;
    }
}
