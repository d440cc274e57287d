/*
 * Fans received items out to three separate observer lists. MsgService calls the two onReceive
 * overloads, while apps call the observe methods, where the boolean chooses between register and
 * unregister. Messages and recent contacts are posted as one-element lists.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.observer.ObserverList;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.List;

/**
 * Registers observers of what arrives: messages, the sessions they change, custom notifications.
 */
public class MsgServiceObserve {

    private final ObserverList<List<RecentContact>> recentContact = new ObserverList<>();
    private final ObserverList<List<IMMessage>> receiveMessage = new ObserverList<>();
    private final ObserverList<CustomNotification> customNotification = new ObserverList<>();

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        recentContact.register(observer, register);
    }

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receiveMessage.register(observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        customNotification.register(observer, register);
    }

    /** MsgService reports each received message here, with the session it changed. */
    public void onReceive(IMMessage message, RecentContact session) {
        // Message observers are posted before recent-contact observers, and each receives a
        // single-element list per incoming message rather than a batch.
        receiveMessage.post(Collections.singletonList(message));
        recentContact.post(Collections.singletonList(session));
    }

    /**
     * Notifications reach only their own list and change no session.
     */
    public void onReceive(CustomNotification notification) {
        customNotification.post(notification);
    }
}
