package com.netease.nimlib.search;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.session.SessionDelegate;

import java.util.List;

public class SessionSearchHelper {

    public static class SingletonHolder {
        public static final SessionSearchHelper INSTANCE = new SessionSearchHelper();
    }

    /**
     * Every operation below is skipped silently while no session delegate is set.
     */
    private SessionDelegate session;

    /**
     * Availability means only that a delegate has been set.
     */
    public boolean isAvailable() {
        return hasSession();
    }

    public void cancelSearch() {
        if (hasSession()) {
            getSession().cancelSearch();
        }
    }

    public void resetSearch() {
        if (hasSession()) {
            getSession().resetSearch();
        }
    }

    public void removeSessions(List<Long> sessionIds) {
        if (hasSession()) {
            getSession().removeSessions(sessionIds);
        }
    }

    public void removeSession(long sessionId) {
        if (hasSession()) {
            getSession().removeSession(sessionId);
        }
    }

    public void clearHistory(SessionTypeEnum sessionType, String sessionId) {
        if (hasSession()) {
            getSession().clearHistory(sessionType, sessionId);
        }
    }

    public void searchHistory(SessionTypeEnum sessionType, String sessionId, long beginTime, long endTime) {
        if (hasSession()) {
            getSession().searchHistory(sessionType, sessionId, beginTime, endTime);
        }
    }

    public void rebuildIndex() {
        if (hasSession()) {
            getSession().rebuildIndex();
        }
    }

    /**
     * Only the setter is synchronized; reads of session are unsynchronized, so another thread may
     * not see a new value promptly.
     */
    public synchronized void setSession(SessionDelegate session) {
        this.session = session;
    }

    /**
     * May return null before setSession is called or after it is cleared.
     */
    public SessionDelegate getSession() {
        return session;
    }

    public boolean hasSession() {
        return session != null;
    }

    public static SessionSearchHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
