package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

/**
 * A team, as the logged-in account sees it.
 */
public class Team implements Serializable {

    /**
     * False when the server answered NOT_MEMBER for the queried team.
     */
    private final boolean myTeam;

    public Team(boolean myTeam) {
        this.myTeam = myTeam;
    }

    /** Whether the logged-in account is a member. */
    public boolean isMyTeam() {
        return myTeam;
    }
}
