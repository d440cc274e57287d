package com.netease.nimlib.sdk.msg.enums;

/**
 * Status of a streamed message.
 */
public enum NIMMessageStreamStatus {
    /** No stream status. */
    NIM_MESSAGE_STREAM_STATUS_NONE
}
