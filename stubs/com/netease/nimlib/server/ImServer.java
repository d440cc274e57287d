// Stand-in for the IM cloud server (it can't be had here): an in-process server with the accounts, tokens, teams and push quiet hours of im-server.properties.
package com.netease.nimlib.server;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The IM server, played in process. A client connects a Link, logs in on it and sends over it;
 * each request answers with the code of the first check that fails, else 200: 302 wrong token,
 * 403 not a member of the team, 404 unknown app key, account or team, 1000 the link is not logged
 * in. A message or custom notification (a packet: "to", "scene" 0 p2p or 1 team, and its own
 * fields) is stamped with "from" and a server "time" (a message, "kind" "msg", also with a
 * "serverId") and a copy goes to every link logged in as an account it is for: the receiver of a
 * p2p one (so one sent to oneself comes back), the other members of a team. Nothing is kept for an
 * account that is offline.
 */
public final class ImServer {

    public static final int OK = 200;
    public static final int WRONG_TOKEN = 302;
    public static final int NOT_MEMBER = 403;
    public static final int NOT_FOUND = 404;
    public static final int NOT_LOGGED_IN = 1000;

    private static final int SCENE_TEAM = 1;

    private static ImServer instance;

    /** Where a link hands on what the server routes to it. */
    public interface Receiver {
        void onReceive(Map<String, Object> packet);
    }

    private final Properties data = new Properties();
    private final List<Link> online = new ArrayList<>();
    private long lastServerId;

    private ImServer() {
        try (InputStream in = ImServer.class.getResourceAsStream("im-server.properties")) {
            data.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("im-server.properties can't be read", e);
        }
    }

    public static synchronized ImServer get() {
        if (instance == null) {
            instance = new ImServer();
        }
        return instance;
    }

    public Link connect(Receiver receiver) {
        return new Link(receiver);
    }

    /** One client's connection. */
    public final class Link {
        private final Receiver receiver;
        private String appKey;
        private String account;

        private Link(Receiver receiver) {
            this.receiver = receiver;
        }

        /** Logs in as account (in place of an earlier login of this link). */
        public int login(String appKey, String account, String token) {
            synchronized (ImServer.this) {
                logout();
                String known = data.getProperty(appKey + ".account." + account);
                if (known == null) {
                    return NOT_FOUND;
                }
                if (!known.equals(token)) {
                    return WRONG_TOKEN;
                }
                this.appKey = appKey;
                this.account = account;
                online.add(this);
                return OK;
            }
        }

        public void logout() {
            synchronized (ImServer.this) {
                online.remove(this);
                account = null;
            }
        }

        /** 200 for a member of the team, 403 for one who is not. */
        public int queryTeam(String teamId) {
            synchronized (ImServer.this) {
                if (account == null) {
                    return NOT_LOGGED_IN;
                }
                List<String> members = members(teamId);
                if (members == null) {
                    return NOT_FOUND;
                }
                return members.contains(account) ? OK : NOT_MEMBER;
            }
        }

        /** The logged-in account's push quiet hours, "<open>,<start>,<stop>"; null with none kept or no login. */
        public String pushNoDisturb() {
            synchronized (ImServer.this) {
                return account == null ? null : data.getProperty(appKey + ".dnd." + account);
            }
        }

        /** Sends a message or custom notification; on 200 the packet holds the server's stamps. */
        public int send(Map<String, Object> packet) {
            synchronized (ImServer.this) {
                String to = (String) packet.get("to");
                boolean team = (Integer) packet.get("scene") == SCENE_TEAM;
                List<String> receivers = team ? members(to) : Collections.singletonList(to);
                if (account == null) {
                    return NOT_LOGGED_IN;
                }
                if (receivers == null || !team && data.getProperty(appKey + ".account." + to) == null) {
                    return NOT_FOUND;
                }
                if (team && !receivers.contains(account)) {
                    return NOT_MEMBER;
                }
                packet.put("from", account);
                packet.put("time", System.currentTimeMillis());
                if ("msg".equals(packet.get("kind"))) {
                    packet.put("serverId", ++lastServerId);
                }
                for (Link link : new ArrayList<>(online)) {
                    if (link.appKey.equals(appKey) && receivers.contains(link.account) && !(team && link == this)) {
                        link.receiver.onReceive(new HashMap<>(packet));
                    }
                }
                return OK;
            }
        }

        private List<String> members(String teamId) {
            String members = data.getProperty(appKey + ".team." + teamId);
            return members == null ? null : Arrays.asList(members.split(","));
        }
    }
}
