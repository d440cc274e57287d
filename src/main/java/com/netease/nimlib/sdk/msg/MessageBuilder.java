package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.UUID;

/**
 * Builds messages to send.
 */
public class MessageBuilder {

    /** A custom message to sessionId (an account or a team id) with a new client id. */
    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        // The random UUID is the client id: sendMessage sends it as "uuid", and the receiver
        // rebuilds the message with it.
        return new IMMessage(UUID.randomUUID().toString(), sessionId, sessionType, MsgTypeEnum.custom, attachment);
    }
}
