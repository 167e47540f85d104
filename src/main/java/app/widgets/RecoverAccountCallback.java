/*
 * Confirmation callback that asks the game to recover the tapped account by its token; a
 * JSONException from that call is printed, and cancel does nothing.
 */
package app.widgets;

import org.json.JSONException;

class RecoverAccountCallback implements ConfirmListener {
    final ClickHandler handler;

    RecoverAccountCallback(ClickHandler _h) {
        handler = _h;
    }

    @Override
    public void onConfirm() {
        try {
            handler.card.game.recoverAccount(handler.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {

    }
}
