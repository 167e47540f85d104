/*
 * Answers the look-or-swap dialog raised by SwapTask. onConfirm opens the profile panel for the
 * tapped user and sends "get_user_info", the same steps PlaceClickListener takes between rounds.
 * onCancel sends "player_swap" with the seat's playerId, as a tap on an empty seat does.
 */
package com.pelmelin.game101.utils;

import app.widgets.AchievePanel;
import app.widgets.ConfirmListener;

import com.pelmelin.MainGame;

import org.json.JSONException;
import org.json.JSONObject;

class SwapCallback implements ConfirmListener {
    final SwapTask swapTask;

    SwapCallback(SwapTask task) {
        this.swapTask = task;
    }

    @Override
    public void onConfirm() {

        AchievePanel panel = swapTask.listener.place.game.getController().getViewHelper();
        // The user id comes from SwapTask, captured at tap time, while the name is read from the
        // seat's label at the moment of confirmation.
        panel.editName(swapTask.userId, swapTask.listener.place.nameLabel.getText().toString());
        MainGame game = swapTask.listener.place.game;
        game.stage.addActor(game.getController().getViewHelper());
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", swapTask.userId);
            swapTask.listener.place.game.getServerConnector().send("get_user_info", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        try{
            JSONObject obj = new JSONObject();
            obj.put("id", swapTask.listener.place.playerId);
            swapTask.listener.place.game.getServerConnector().send("player_swap", obj);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
