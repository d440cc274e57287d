/*
 * Wraps outgoing messages and custom notifications into key-value packets and sends them over
 * AuthService's link. When a send succeeds, it copies the server-filled sender, id and time back
 * onto the sent object. AuthService wires onReceive as the link's receive callback. Each incoming
 * packet becomes either a CustomNotification or an IMMessage with its RecentContact, handed to the
 * MsgServiceObserve given at construction. Unread counts per session are kept here and are raised
 * once for each received message.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.server.ImServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends messages and custom notifications over the login's connection, and turns what the server
 * routes to the account back into them (attachments through the registered parser).
 */
public class MsgService {

    private final MsgServiceObserve observe;
    /**
     * Keyed by the session type value, a slash, then the session id, such as "1/t42" for team t42
     * or "0/alice" for a p2p sender; nothing shown here removes an entry.
     */
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    /**
     * Null until a parser is registered; received messages then carry a null attachment.
     */
    private MsgAttachmentParser attachmentParser;

    public MsgService(MsgServiceObserve observe) {
        this.observe = observe;
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        attachmentParser = parser;
    }

    /**
     * Sends the message, its attachment as toJson(true); once sent it holds the server's id and
     * time. resend is not used: the server treats a resent message as a new one.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // The same map is read again after send, so the fields the link adds to it (from,
        // serverId, time) are taken from it.
        Map<String, Object> packet = packet("msg", message.getSessionId(), message.getSessionType(), message.getEnv());
        packet.put("uuid", message.getUuid());
        // The message must have a non-null attachment here, or this line throws.
        packet.put("attach", message.getAttachment().toJson(true));
        int code = NIMClient.getService(AuthService.class).getLink().send(packet);
        // On any other code the message keeps its local fields, and only the code goes back in the
        // future.
        if (code == ImServer.OK) {
            message.setFromAccount((String) packet.get("from"));
            // The casts need Long values in the map; an Integer there would throw
            // ClassCastException.
            message.setServerId((Long) packet.get("serverId"));
            message.setTime((Long) packet.get("time"));
        }
        return new InvocationFuture<>(code, null);
    }

    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        Map<String, Object> packet = packet("notify", notification.getSessionId(), notification.getSessionType(),
                notification.getEnv());
        packet.put("content", notification.getContent());
        int code = NIMClient.getService(AuthService.class).getLink().send(packet);
        if (code == ImServer.OK) {
            notification.setFromAccount((String) packet.get("from"));
            notification.setTime((Long) packet.get("time"));
        }
        return new InvocationFuture<>(code, null);
    }

    /** What the server routes to this client's account: a message or a custom notification. */
    public synchronized void onReceive(Map<String, Object> packet) {
        String to = (String) packet.get("to");
        String from = (String) packet.get("from");
        // The scene carries SessionTypeEnum.getValue(): only the team value 1 gives Team, and
        // every other value falls back to P2P. A missing scene throws when it is unboxed.
        SessionTypeEnum type = (Integer) packet.get("scene") == SessionTypeEnum.Team.getValue()
                ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        // Notifications return early, so they never touch the unread count or the recent contact.
        if ("notify".equals(packet.get("kind"))) {
            CustomNotification notification = new CustomNotification();
            notification.setSessionId(to);
            notification.setSessionType(type);
            notification.setContent((String) packet.get("content"));
            notification.setEnv((String) packet.get("env"));
            notification.setFromAccount(from);
            notification.setTime((Long) packet.get("time"));
            observe.onReceive(notification);
            return;
        }
        // A team message belongs to the team it was sent to, and a p2p one to its sender; for
        // example, alice writing to this account gives session "alice".
        String sessionId = type == SessionTypeEnum.Team ? to : from;
        MsgAttachment attachment = attachmentParser == null ? null : attachmentParser.parse((String) packet.get("attach"));
        IMMessage message = new IMMessage((String) packet.get("uuid"), sessionId, type, MsgTypeEnum.custom, attachment);
        message.setEnv((String) packet.get("env"));
        message.setFromAccount(from);
        message.setServerId((Long) packet.get("serverId"));
        message.setTime((Long) packet.get("time"));
        // merge puts 1 for a new key and adds 1 after that, so the third message from alice gives
        // unread 3 under "0/alice"; the method is synchronized, so concurrent receipts do not lose
        // counts.
        int unread = unreadCounts.merge(type.getValue() + "/" + sessionId, 1, Integer::sum);
        observe.onReceive(message, new RecentContact(sessionId, type, message.getMsgType(), attachment, unread));
    }

    /**
     * Builds the fields common to both kinds; callers add the kind-specific body before sending.
     */
    private static Map<String, Object> packet(String kind, String to, SessionTypeEnum sessionType, String env) {
        Map<String, Object> packet = new HashMap<>();
        packet.put("kind", kind);
        packet.put("to", to);
        packet.put("scene", sessionType.getValue());
        packet.put("env", env);
        return packet;
    }
}
