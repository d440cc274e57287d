package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.server.ImServer;

/**
 * Logs the app's account in and out on the IM server; holds the connection the other services
 * send over.
 */
public class AuthService {

    private final String appKey;
    private final AuthServiceObserver statusObserver;
    private final ImServer.Link link;

    public AuthService(String appKey, AuthServiceObserver statusObserver, MsgService msgService) {
        this.appKey = appKey;
        this.statusObserver = statusObserver;
        // The connection is opened once, here, for the service's lifetime; what the server routes
        // to this account goes to msgService.onReceive.
        this.link = ImServer.get().connect(msgService::onReceive);
    }

    /** Logs in (again, in place of an earlier login); the status observers hear each step. */
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        // Observers hear LOGINING before the server answers, then exactly one outcome.
        statusObserver.onStatusChange(StatusCode.LOGINING);
        int code = link.login(appKey, info.getAccount(), info.getToken());
        // Any code other than OK or WRONG_TOKEN is reported as UNLOGIN.
        statusObserver.onStatusChange(code == ImServer.OK ? StatusCode.LOGINED
                : code == ImServer.WRONG_TOKEN ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
        return new InvocationFuture<>(code, info);
    }

    /**
     * Posts no status change to the observers.
     */
    public void logout() {
        link.logout();
    }

    public ImServer.Link getLink() {
        return link;
    }
}
