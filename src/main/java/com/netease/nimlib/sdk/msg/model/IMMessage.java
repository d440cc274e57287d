/*
 * One custom message. Its identity, target session, type and attachment are fixed at construction.
 * MsgService sets env and the server-assigned sender, id and time afterwards, when a send succeeds
 * or a packet arrives; serverId and time stay 0 until then.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A message; the sender, server id and time are the server's, set once it is sent or received.
 */
public class IMMessage implements Serializable {

    /**
     * A random UUID for messages from MessageBuilder, or the packet's uuid for received ones.
     */
    private final String uuid;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    /**
     * Null on a received message when no attachment parser is registered, while sending needs it
     * non-null.
     */
    private final MsgAttachment attachment;
    /**
     * Sent unchanged in the packet's env field and copied back from it on receipt; null unless
     * set.
     */
    private String env;
    private String fromAccount;
    /**
     * Stays 0 until a send succeeds or the message is received.
     */
    private long serverId;
    private long time;

    public IMMessage(String uuid, String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                     MsgAttachment attachment) {
        this.uuid = uuid;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.attachment = attachment;
    }

    public String getUuid() {
        return uuid;
    }

    /** The account or team of the conversation: for a received p2p message, its sender. */
    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
