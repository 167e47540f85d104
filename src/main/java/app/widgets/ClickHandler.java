package app.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONObject;

/**
 * Tap handler for a PlayerCard row.
 */
class ClickHandler extends ClickListener {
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
        // With a deletion pending, every tap asks to recover the account, including taps over the
        // hidden cancel area.
        if (card.deletePending) {
            card.game.getDialogs().showConfirm(new RecoverAccountCallback(this), card.game.getTranslator().translate("Recover account"), card.game.getTranslator().translate("Yes"), card.game.getTranslator().translate("No"), true);
        } else {
            // Taps over the cancel area are left to the cancel button's own listener.
            if (!card.isOverCancel(x, y)) {
                // On the account screen the switch is immediate. Elsewhere it needs confirmation
                // and is skipped for the account whose rid is already current.
                if (card.game.getScreen().equals(card.game.accountScreen)) {
                    card.game.getConnection().authToken = userId;
                    card.game.currentRid = data.optString("rid");
                    // Both the stored flag and the connection's flag are cleared before
                    // authenticate runs.
                    card.game.getAssets().getPreferences().putBoolean("isGcmRegistred", false).flush();
                    card.game.getConnection().gcmRegistered = false;
                    card.game.getConnection().authenticate(false);
                    card.game.setScreen(card.game.mainScreen);
                } else {
                    if (!card.game.currentRid.equals(data.optString("rid"))) {
                        card.game.getDialogs().showConfirm(new ChangeUserCallback(this), card.game.getTranslator().translate("Change user"), card.game.getTranslator().translate("Yes"), card.game.getTranslator().translate("No"), true);
                    }
                }

            }
        }
    }
}
