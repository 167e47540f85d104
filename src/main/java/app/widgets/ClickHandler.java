/*
 * Handles taps on a PlayerCard row, with the card, its account token and its server JSON fixed at
 * construction. A row pending deletion offers account recovery through RecoverAccountCallback. Any
 * other row, unless the tap lands on its cancel button, switches the signed-in account: directly
 * on the settings screen, or through ChangeUserCallback after a confirmation. Both callbacks reach
 * back through this handler's fields to read the card's game, userId and data.
 */
package app.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONObject;

class ClickHandler extends ClickListener {
    /**
     * Card gives access to the game, deletePending and isOverCancel; userId becomes the auth
     * token; data supplies the account's rid.
     */
    final PlayerCard card;
    final String userId;
    final JSONObject data;

    ClickHandler(PlayerCard _pc, String _userId, JSONObject _data) {
        card = _pc;
        userId = _userId;
        data = _data;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Checked first, so an account awaiting deletion can never be switched to.
        if (card.deletePending) {
            card.game.getPlatformHost().showConfirmDialog(new RecoverAccountCallback(this), card.game.getLocalization().get("Recover account"), card.game.getLocalization().get("Yes"), card.game.getLocalization().get("No"), true);
        } else {
            // Taps inside the cancel button's bounds are left to that button, so deleting an
            // account does not also switch to it.
            if (!card.isOverCancel(x, y)) {
                // On the account screen the switch is immediate. Elsewhere it needs confirmation
                // and is skipped for the account whose rid is already current. The token chosen is
                // stored for the next start.
                if (card.game.getScreen().equals(card.game.settingsScreen)) {
                    card.game.getServerConnector().authToken = userId;
                    card.game.currentRid = data.optString("rid");
                    card.game.getController().setToken(userId);
                    // The registration flag is reset in both preferences and connector before
                    // authenticate runs, so registration happens again for the new token.
                    card.game.getController().getPreferences().putBoolean("isGcmRegistred", false).flush();
                    card.game.getServerConnector().gcmRegistered = false;
                    card.game.getServerConnector().authenticate(false);
                    // Leaves the settings screen only after authentication has been started.
                    card.game.setScreen(card.game.mainMenuScreen);
                } else {
                    if (!card.game.currentRid.equals(data.optString("rid"))) {
                        card.game.getPlatformHost().showConfirmDialog(new ChangeUserCallback(this), card.game.getLocalization().get("Change user"), card.game.getLocalization().get("Yes"), card.game.getLocalization().get("No"), true);
                    }
                }

            }
        }
    }
}
