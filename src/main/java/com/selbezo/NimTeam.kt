/*
 * Tells JS whether the current user belongs to a given team by querying the team on the UI thread
 * and resolving the promise with a boolean.
 */
package com.selbezo

import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.UiThreadUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team

class NimTeam {
    companion object {
        @JvmStatic
        fun isMyTeam(
            teamId: String,
            promise: Promise
        ) {
            val callback = object : RequestCallback<Team> {
                override fun onSuccess(team: Team?) {
                    Log.d("SelbeZo isMyTeam onSuccess", "${team?.isMyTeam}")
                    // A null team resolves as false rather than rejecting, while SDK failure codes
                    // and exceptions reject with separate error codes.
                    promise.resolve(team?.isMyTeam ?: false)
                }

                override fun onFailed(code: Int) {
                    Log.d("SelbeZo isMyTeam onFailed", "$code")
                    promise.reject("E_QUERY_TEAM_FAILED", "queryTeam failed, code: $code")
                }

                override fun onException(exception: Throwable) {
                    Log.d("SelbeZo isMyTeam onException", "$exception")
                    promise.reject("E_QUERY_TEAM_EXCEPTION", "queryTeam exception")
                }
            }

            UiThreadUtil.runOnUiThread {
                NIMClient.getService(TeamService::class.java).queryTeam(teamId).setCallback(callback)
            }
        }
    }
}
