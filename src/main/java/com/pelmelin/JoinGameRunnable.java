/*
 * Performs the local join once an invite for the current server is accepted. It creates a fresh
 * GameScreen for the invited game id, shows it and sends the "join" request. It is posted through
 * Gdx.app.postRunnable, so it runs on the libGDX render thread.
 */
package com.pelmelin;

import org.json.JSONObject;

import app.game.screen.GameScreen;

class JoinGameRunnable implements Runnable {
    final ServerSwitchCallback callback;
    final JSONObject joinRequest;

    JoinGameRunnable(ServerSwitchCallback callback, JSONObject joinRequest) {
        this.callback = callback;
        this.joinRequest = joinRequest;
    }

    @Override
    public void run() {
        try {
            callback.invite.mainGame.gameScreen = new GameScreen();
            callback.invite.mainGame.gameScreen.gameId = callback.data.optLong("game_id");
            callback.invite.mainGame.setScreen(callback.invite.mainGame.gameScreen);
            callback.invite.mainGame.getServerConnector().send("join", joinRequest);
        } catch (Exception e) {
            // If any step fails, the stored current game is reset to -1. This undoes the game id
            // that ServerSwitchCallback saved before posting this runnable.
            callback.invite.mainGame.getController().getPreferences().putLong("currentGame", -1L);
            callback.invite.mainGame.getController().getPreferences().flush();
            callback.invite.mainGame.logger.error(e.getMessage());
        }
    }
}
