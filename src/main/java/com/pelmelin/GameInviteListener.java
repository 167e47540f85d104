/*
 * Turns a game-invite JSON result into a confirm dialog. The dialog shows the payload's "alert"
 * text with localized Play and Decline buttons, and the payload goes to ServerSwitchCallback.
 */
package com.pelmelin;

import org.json.JSONObject;

import app.network.JsonCallback;

class GameInviteListener implements JsonCallback {
    final MainGame mainGame;

    GameInviteListener(MainGame mainGame) {
        this.mainGame = mainGame;
    }

    @Override
    public void onResult(String key, JSONObject data) {
        mainGame.getPlatformHost().showConfirmDialog(new ServerSwitchCallback(GameInviteListener.this, data), data.optString("alert"), mainGame.getLocalization().get("Play"), mainGame.getLocalization().get("Decline"), false);
    }
}
