/*
 * Handles a tap on a player seat and picks the action from the seat's type. Tapping an empty seat
 * sends "player_swap" with that seat's playerId. Tapping the local player's seat toggles the game
 * screen's dialog group, but only while the "Show smiles" preference is on (it defaults to true).
 * Tapping another player's seat at START or END_ROUND opens the profile panel and sends
 * "get_user_info". In any other game state, it posts a SwapTask that asks whether to look at the
 * player or swap with them.
 */
package com.pelmelin.game101.utils;

import app.widgets.AchievePanel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;

import org.json.JSONException;
import org.json.JSONObject;

class PlaceClickListener extends ClickListener {
    final RSTGamePlace place;

    PlaceClickListener(RSTGamePlace place) {
        super();
        this.place = place;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (place.type == RSTGamePlace.PLACE_TYPE.EMPTY) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", place.playerId);
                place.game.getServerConnector().send("player_swap", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (place.type == RSTGamePlace.PLACE_TYPE.MY) {
            if (place.game.getController().getPreferences().getBoolean("Show smiles", true)) {
                if (place.game.getSoundAssets().soundOn)
                    place.game.getSoundAssets().button.play();
                // Acts as a toggle: a visible group is hidden, and a hidden one is first raised to
                // z index 1000 so it draws above its siblings, then shown.
                if (place.game.gameScreen.dialogGroup.isVisible())
                    place.game.gameScreen.dialogGroup.setVisible(false);
                else {
                    place.game.gameScreen.dialogGroup.setZIndex(1000);
                    place.game.gameScreen.dialogGroup.setVisible(true);
                }
            }
        } else if (place.type == RSTGamePlace.PLACE_TYPE.PLAYER) {

            if (place.game.gameScreen.controller.state == GameController.GAME_STATE.START ||
                    place.game.gameScreen.controller.state == GameController.GAME_STATE.END_ROUND) {
                // The panel gets the seat's displayed name before it is added to the stage; the
                // profile data arrives through the server reply to "get_user_info".
                AchievePanel panel = place.game.getController().getViewHelper();
                panel.editName(place.userId, place.nameLabel.getText().toString());
                MainGame game = place.game;
                game.stage.addActor(game.getController().getViewHelper());
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", place.userId);
                    place.game.getServerConnector().send("get_user_info", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The dialog is deferred to the render thread through postRunnable, and the user
                // id is captured at tap time. SwapCallback then either opens the profile or
                // requests the swap.
                Gdx.app.postRunnable(new SwapTask(this, place.userId));
            }
        }
    }
}
