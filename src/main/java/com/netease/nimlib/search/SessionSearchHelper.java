/*
 * Process-wide singleton that forwards search and index operations to a SessionDelegate set from
 * elsewhere. Until setSession supplies a delegate, or after it is set to null, every operation
 * silently does nothing and isAvailable reports false.
 */
package com.netease.nimlib.search;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.session.SessionDelegate;

import java.util.List;

public class SessionSearchHelper {

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, which the JVM does
     * once under its own lock, normally at the first getInstance().
     */
    public static class SingletonHolder {
        public static final SessionSearchHelper INSTANCE = new SessionSearchHelper();
    }

    private SessionDelegate session;

    /**
     * True only while a delegate is set; the answer can go stale before the next operation, which
     * checks again on its own.
     */
    public boolean isAvailable() {
        return hasSession();
    }

    public void cancelSearch() {
        SessionDelegate session = getSession();
        if (session != null) {
            session.cancelSearch();
        }
    }

    public void resetSearch() {
        SessionDelegate session = getSession();
        if (session != null) {
            session.resetSearch();
        }
    }

    public void removeSessions(List<Long> sessionIds) {
        // The list goes to the delegate unchanged; no null or empty check is made here.
        SessionDelegate session = getSession();
        if (session != null) {
            session.removeSessions(sessionIds);
        }
    }

    public void removeSession(long sessionId) {
        SessionDelegate session = getSession();
        if (session != null) {
            session.removeSession(sessionId);
        }
    }

    public void clearHistory(SessionTypeEnum sessionType, String sessionId) {
        SessionDelegate session = getSession();
        if (session != null) {
            session.clearHistory(sessionType, sessionId);
        }
    }

    public void searchHistory(SessionTypeEnum sessionType, String sessionId, long beginTime, long endTime) {
        SessionDelegate session = getSession();
        if (session != null) {
            session.searchHistory(sessionType, sessionId, beginTime, endTime);
        }
    }

    public void rebuildIndex() {
        SessionDelegate session = getSession();
        if (session != null) {
            session.rebuildIndex();
        }
    }

    /**
     * Only the setter is synchronized; reads of session are unsynchronized, so another thread may
     * not see a new value promptly. Each operation reads it once, so a delegate cleared meanwhile
     * is either called or skipped.
     */
    public synchronized void setSession(SessionDelegate session) {
        this.session = session;
    }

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
