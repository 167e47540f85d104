package app.widgets;

/**
 * Same account switch that ClickHandler does on the account screen, but the current screen is
 * kept.
 */
class ChangeUserCallback implements ConfirmListener {
    final ClickHandler handler;

    ChangeUserCallback(ClickHandler _h) {
        handler = _h;
    }

    @Override
    public void onConfirm() {
        handler.card.game.getConnection().authToken = handler.userId;
        handler.card.game.currentRid = handler.data.optString("rid");
        handler.card.game.getAssets().getPreferences().putBoolean("isGcmRegistred", false).flush();
        handler.card.game.getConnection().gcmRegistered = false;
        handler.card.game.getConnection().authenticate(false);
    }

    @Override
    public void onCancel() {

    }
}
