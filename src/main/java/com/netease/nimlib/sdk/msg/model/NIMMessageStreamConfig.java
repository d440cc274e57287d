/*
 * Holds the stream status and last chunk of a streamed message's settings. getStatus maps a null
 * status to NONE, so readers never see null.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.enums.NIMMessageStreamStatus;

import java.io.Serializable;

/**
 * 流式消息setting字段配置
 */
public class NIMMessageStreamConfig implements Serializable{

    /**
     * Stays NONE until a constructor or setStatus replaces it.
     */
    private NIMMessageStreamStatus status = NIMMessageStreamStatus.NIM_MESSAGE_STREAM_STATUS_NONE;

    private NIMMessageStreamChunk lastChunk;

    public NIMMessageStreamConfig() {
    }

    public NIMMessageStreamConfig(NIMMessageStreamStatus status) {
        this.status = status;
    }

    public NIMMessageStreamConfig(NIMMessageStreamStatus status, NIMMessageStreamChunk lastChunk) {
        this.status = status;
        this.lastChunk = lastChunk;
    }

    public NIMMessageStreamStatus getStatus() {
        return this.status == null ? NIMMessageStreamStatus.NIM_MESSAGE_STREAM_STATUS_NONE : this.status;
    }

    public void setStatus(NIMMessageStreamStatus status) {
        this.status = status;
    }

    public NIMMessageStreamChunk getLastChunk() {
        return lastChunk;
    }

    public void setLastChunk(NIMMessageStreamChunk lastChunk) {
        this.lastChunk = lastChunk;
    }

    public NIMMessageStreamConfig copy() {
       // The copy shares the same lastChunk reference and takes the raw status, so a null status
       // stays null in the copy.
       return new NIMMessageStreamConfig(this.status, this.lastChunk);
    }
}
