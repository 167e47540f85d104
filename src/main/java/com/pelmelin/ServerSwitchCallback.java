/*
 * Handles the answer to a game-invite dialog. On confirm it compares the invite's "server" with
 * the connector's current server. If they match, it builds a join request (game id plus optional
 * password), records the game as current in preferences and posts JoinGameRunnable. Otherwise it
 * stores the same data as launchData with pendingAction 3, closes the selector and connects to the
 * invited server. Declining does nothing.
 */
package com.pelmelin;

import com.badlogic.gdx.Gdx;

import org.json.JSONException;
import org.json.JSONObject;

import app.widgets.ConfirmListener;

class ServerSwitchCallback implements ConfirmListener {
    final GameInviteListener invite;
    final JSONObject data;

    ServerSwitchCallback(GameInviteListener invite, JSONObject data) {
        this.invite = invite;
        this.data = data;
    }

    @Override
    public void onConfirm() {
        if (invite.mainGame.getServerConnector().currentServerName.equals(data.optString("server"))) {
            final JSONObject joinRequest = new JSONObject();
            try {
                joinRequest.put("id", data.optLong("game_id"));
                if (data.has("password")) joinRequest.put("password", data.optString("password"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The game id is saved and flushed before the runnable is posted. JoinGameRunnable's
            // failure path can then roll it back to -1.
            invite.mainGame.getController().getPreferences().putLong("currentGame", data.optLong("game_id"));
            invite.mainGame.getController().getPreferences().flush();
            Gdx.app.postRunnable(new JoinGameRunnable(this, joinRequest));
        } else {
            invite.mainGame.pendingAction = 3;
            // The join is deferred here: the id and optional password are kept on MainGame rather
            // than sent over the connection that is about to close.
            invite.mainGame.launchData = new JSONObject();
            try {
                invite.mainGame.launchData.put("game_id", data.optLong("game_id"));
                if (data.has("password")) invite.mainGame.launchData.put("password", data.optString("password"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (invite.mainGame.getServerConnector() != null) invite.mainGame.getServerConnector().closeSelector();
            // The server is selected before connect() so the new connection targets it.
            invite.mainGame.serverToConnect = data.optString("server");
            invite.mainGame.getServerManager().selectServer(invite.mainGame.serverToConnect);
            invite.mainGame.getServerConnector().connect();
        }
    }

    @Override
    public void onCancel() {
    }
}
