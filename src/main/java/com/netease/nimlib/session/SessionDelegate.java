package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * The session search and history store that SessionSearchHelper hands its calls to; set by
 * whoever owns that store.
 */
public interface SessionDelegate {

    void cancelSearch();

    void resetSearch();

    void removeSessions(List<Long> sessionIds);

    void removeSession(long sessionId);

    /**
     * A session is named by type and id, as in IMMessage's sessionType and sessionId.
     */
    void clearHistory(SessionTypeEnum sessionType, String sessionId);

    void searchHistory(SessionTypeEnum sessionType, String sessionId, long beginTime, long endTime);

    void rebuildIndex();
}
