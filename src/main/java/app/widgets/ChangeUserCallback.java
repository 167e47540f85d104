/*
 * Runs the account switch once the user confirms the dialog opened by ClickHandler, with the same
 * steps as ClickHandler's direct switch except returning to the main menu. Cancel does nothing.
 */
package app.widgets;

class ChangeUserCallback implements ConfirmListener {
    final ClickHandler handler;

    ChangeUserCallback(ClickHandler _h) {
        handler = _h;
    }

    @Override
    public void onConfirm() {
        handler.card.game.getServerConnector().authToken = handler.userId;
        handler.card.game.currentRid = handler.data.optString("rid");
        handler.card.game.getController().setToken(handler.userId);
        handler.card.game.getController().getPreferences().putBoolean("isGcmRegistred", false).flush();
        handler.card.game.getServerConnector().gcmRegistered = false;
        handler.card.game.getServerConnector().authenticate(false);
    }

    @Override
    public void onCancel() {

    }
}
