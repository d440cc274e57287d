/*
 * Carries the accumulated state of a streamed AI model call: reply text, a message type and the
 * most recent chunk, set and read through plain accessors. copy() lets a caller hand out a
 * separate object.
 */
package com.netease.nimlib.sdk.ai.model;

import java.io.Serializable;

/**
 * 大模型流式调用结果
 */
public class NIMAIModelStreamCallContent implements Serializable {

    /**
     * AI回复的文本消息部分
     */
    private String msg;

    /**
     * 消息类型
     */
    private int type;

    /**
     * 最后一次回调的消息块
     */
    private NIMAIModelStreamCallChunk lastChunk;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public NIMAIModelStreamCallChunk getLastChunk() {
        return lastChunk;
    }

    public void setLastChunk(NIMAIModelStreamCallChunk lastChunk) {
        this.lastChunk = lastChunk;
    }

    /**
     * This is a shallow copy, so lastChunk is shared; because the chunk has no setters, neither
     * copy can change it.
     */
    public NIMAIModelStreamCallContent copy() {
        NIMAIModelStreamCallContent content = new NIMAIModelStreamCallContent();
        content.setMsg(this.msg);
        content.setType(this.type);
        content.setLastChunk(this.lastChunk);
        return content;
    }

    @Override
    public String toString() {
        // msg is printed as asterisks so reply text stays out of this string.
        return "NIMAIModelStreamCallContent{" +
                "msg='******" + '\'' +
                ", type=" + type +
                ", lastChunk=" + lastChunk +
                '}';
    }
}
