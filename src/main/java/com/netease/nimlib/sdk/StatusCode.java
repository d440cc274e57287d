package com.netease.nimlib.sdk;

/**
 * The client's login status, as the online status observers hear it.
 */
public enum StatusCode {
    /**
     * The values now equal the ordinals, but getValue returns the stored number, so reordering
     * does not change it.
     */
    UNLOGIN(0, "not logged in"),
    LOGINING(1, "logging in"),
    LOGINED(2, "logged in"),
    PWD_ERROR(3, "wrong token");

    private final int value;
    private final String desc;

    StatusCode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
