package com.netease.nimlib.mixpush.model;

/**
 * A push token and the push channel type it belongs to.
 */
public class MixPushToken {

    private final int pushType;

    private final String token;

    public MixPushToken(int pushType, String token) {
        this.pushType = pushType;
        this.token = token;
    }

    public int getPushType() {
        return pushType;
    }

    public String getToken() {
        return token;
    }

    /**
     * True for both null and "", so check this before using getToken.
     */
    public boolean isEmpty() {
        return token == null || token.isEmpty();
    }
}
