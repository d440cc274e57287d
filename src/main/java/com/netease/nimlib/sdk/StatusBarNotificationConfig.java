package com.netease.nimlib.sdk;

import java.io.Serializable;

/**
 * Status bar notification settings; quiet hours run from downTimeBegin to downTimeEnd ("HH:mm").
 */
public class StatusBarNotificationConfig implements Serializable {

    /**
     * Quiet hours apply only when this is true. The "HH:mm" strings are not parsed here.
     */
    public boolean downTimeToggle;

    public String downTimeBegin;

    public String downTimeEnd;

    /** Whether a notification still shows, silently, during quiet hours. */
    public boolean downTimeEnableNotification = true;
}
