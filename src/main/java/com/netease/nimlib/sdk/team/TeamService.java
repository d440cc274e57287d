package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.server.ImServer;

/**
 * Asks the IM server about teams.
 */
public class TeamService {

    /** A team the account is not in comes back too (isMyTeam false); other failures as their code. */
    public InvocationFuture<Team> queryTeam(String teamId) {
        int code = NIMClient.getService(AuthService.class).getLink().queryTeam(teamId);
        // NOT_MEMBER still counts as success, so callers must check isMyTeam, not the code.
        if (code == ImServer.OK || code == ImServer.NOT_MEMBER) {
            return new InvocationFuture<>(InvocationFuture.SUCCESS, new Team(code == ImServer.OK));
        }
        // Other codes pass through with a null team.
        return new InvocationFuture<>(code, null);
    }
}
