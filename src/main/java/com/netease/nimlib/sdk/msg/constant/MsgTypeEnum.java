package com.netease.nimlib.sdk.msg.constant;

/**
 * A message's type: here only custom messages, whose content is their attachment.
 */
public enum MsgTypeEnum {
    /**
     * The only type; every received message is built as custom.
     */
    custom(100);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
