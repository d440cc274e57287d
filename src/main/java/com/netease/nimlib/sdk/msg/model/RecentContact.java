/*
 * Snapshot of one session that MsgService builds for each received message and cannot be changed
 * afterwards. Its unread count is that MsgService's running total of messages received for the
 * session.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * A session as its last received message left it.
 */
public class RecentContact implements Serializable {

    /**
     * The team id for team messages, or the sending account for p2p ones.
     */
    private final String contactId;
    private final SessionTypeEnum sessionType;
    private final MsgTypeEnum msgType;
    private final MsgAttachment attachment;
    /**
     * Starts at 1 and rises with each message; the second message received in a session gives 2.
     */
    private final int unreadCount;

    public RecentContact(String contactId, SessionTypeEnum sessionType, MsgTypeEnum msgType,
                         MsgAttachment attachment, int unreadCount) {
        this.contactId = contactId;
        this.sessionType = sessionType;
        this.msgType = msgType;
        this.attachment = attachment;
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return contactId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** The type of the last message. */
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    /** The last message's attachment. */
    public MsgAttachment getAttachment() {
        return attachment;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
