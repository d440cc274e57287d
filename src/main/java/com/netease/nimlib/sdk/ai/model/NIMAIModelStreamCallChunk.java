/*
 * Holds one piece of a streamed AI model reply: its text, a time, a type and its position index.
 * Values are set only by the four-argument constructor and exposed through getters, with no
 * setters.
 */
package com.netease.nimlib.sdk.ai.model;

import java.io.Serializable;

/**
 * AI模型流式调用结果块
 */
public class NIMAIModelStreamCallChunk implements Serializable {
    private String content;
    private long chunkTime;
    private int type;
    private int index;

    private NIMAIModelStreamCallChunk() {

    }

    public NIMAIModelStreamCallChunk(String content, long chunkTime, int type, int index) {
        this.content = content;
        this.chunkTime = chunkTime;
        this.type = type;
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public long getChunkTime() {
        return chunkTime;
    }

    public int getType() {
        return this.type;
    }

    public int getIndex() {
        return this.index;
    }

    @Override
    public String toString() {
        // Unlike NIMAIModelStreamCallContent, which masks its text, this prints content in full.
        return "NIMAIModelStreamCallChunk{" +
                "content='" + content + '\'' +
                ", chunkTime=" + chunkTime +
                ", type=" + type +
                ", index=" + index +
                '}';
    }
}
