/*
 * JSON callback that starts a round's deal from a server response. onResult marks the screen busy
 * and the controller as START, hides lobby UI, then refreshes the deck counter and the amount
 * labels. It reads "cards" for per-player counts: the current player's cards come face down from
 * slotIndex, and each gets a delayed CardDealAction. Other players get new back cards in their
 * seat group with a two-stage tween. Players listed in "off" get a disconnect icon, then the timer
 * is refreshed and clearTask is scheduled after moveDuration.
 */
package app.game.screen;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.JsonCallback;

class ResponseHandler implements JsonCallback {

    final GameScreen outer;

    ResponseHandler(GameScreen outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(String tag, JSONObject obj) {
        outer.busy = true;
        outer.controller.state = GameController.GAME_STATE.START;
        if (outer.cameFromLobby) {
            // cannotLeave is only ever set here, never cleared.
            outer.cannotLeave = true;
        }
        outer.footerLabel.setVisible(false);
        outer.setSeatsVisible(false);
        // Six badges are hidden, so badges needs at least six entries.
        for (int k = 0; k < 6; k++) {
            outer.badges[k].setVisible(false);
        }
        outer.glowImage.setVisible(false);
        outer.updateShirt(false);
        if (outer.bannerGroup != null) {
            outer.bannerGroup.setVisible(false);
        }
        if (outer.chipView != null) {
            outer.chipView.setVisible(false);
        }
        outer.actionPanel.chipPanel.trashButton.setTouchable(Touchable.enabled);
        // A positive roundIndex is written to the deck counter; otherwise the label keeps its old
        // text, which the check below parses.
        if (outer.controller.roundIndex > 0) {
            outer.infoLabel.setText("" + outer.controller.roundIndex);
        }
        if (Integer.parseInt(outer.infoLabel.getText().toString()) == 0) {
            outer.deckCard.setVisible(false);
            outer.infoLabel.setVisible(false);
        }
        // lastUpdate is playerCount times endTime: 4 players and 50 give 200, shown formatted in
        // both moneyLabel and messageLabel.
        outer.controller.lastUpdate = outer.controller.playerCount * outer.controller.endTime;
        outer.moneyLabel.setText(outer.game.formatNumber(outer.controller.lastUpdate));
        outer.messageLabel.setText(outer.game.formatNumber(outer.controller.lastUpdate));
        outer.avatarGroup.setVisible(!outer.cameFromLobby);
        // optBoolean gives false when "r" is missing; 0f shows the direction with no delay.
        outer.showDirection(obj.optBoolean("r"), 0f);
        if (obj.has("l")) {
            // The "l" value is shown only when the key is present.
            outer.betLabel.setText("" + obj.optInt("l"));
            outer.betLabel.setVisible(true);
        }
        // Keys are player indices as strings from "0" to length() - 1; a missing key reads as 0
        // cards through optInt.
        JSONObject cardsObj = obj.optJSONObject("cards");
        // cardIndex advances through slotIndex only for the current player's cards.
        int cardIndex = 0;
        for (int k = 0; k < cardsObj.length(); k++) {
            int cardCount = cardsObj.optInt("" + k);
            if (k == outer.controller.currentPlayer) {
                for (int l = 0; l < cardCount; l++) {
                    // After the post-increment, cardIndex - 1 is this card's position, and it is
                    // passed to CardDealAction as its index.
                    int cardId = outer.controller.slotIndex[cardIndex++];
                    Card card = outer.controller.getCard(cardId);
                    card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                    card.setScale(outer.controller.handScale);
                    card.setOrigin(12);
                    card.setRotation(outer.deckCard.getRotation());
                    card.setPosition(outer.deckCard.getX(), outer.deckCard.getY());
                    // The card stays hidden on the stage until CardDealAction shows it at the
                    // deck.
                    card.setVisible(false);
                    outer.game.stage.addActor(card);
                    // The overlays are lifted again after each card is added, because a newly
                    // added actor lands in front of them.
                    outer.actionPanel.setZIndex(1000);
                    if (outer.game.reconnectPanel.isVisible()) {
                        outer.game.reconnectPanel.setZIndex(1000);
                    }
                    if (outer.achievementsButton != null && outer.actionPanel != null
                            && outer.actionPanel.chipPanel.discardRequested) {
                        outer.achievementsButton.setZIndex(1000);
                    }

                    if (outer.dialogGroup.isVisible()) {
                        outer.dialogGroup.setZIndex(1000);
                    }
                    if (outer.game.stage.getRoot().findActor("achievements") != null) {
                        outer.game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    }
                    // The delay uses the player index k, not the card position, so all own cards
                    // start together: player 2 waits 0.2 s.
                    card.addAction(Actions.sequence(Actions.delay(k * .1f, new CardDealAction(this, card, cardId, cardIndex - 1))));
                }
            } else {
                int placeIndex = outer.getPlaceIndex(k);
                for (int m = 0; m < cardCount; m++) {
                    // Back cards for other players use id -1 and are not taken from slotIndex.
                    final Card card = new Card(-1, outer.controller);
                    card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                    card.setScale(outer.controller.handScale);
                    // As a child of the seat group, the card's position is relative to the seat,
                    // so the deck position minus the seat origin puts it over the deck.
                    card.setPosition(outer.deckCard.getX() - outer.places[placeIndex].getX(), outer.deckCard.getY() - outer.places[placeIndex].getY());
                    card.setRotation(outer.deckCard.getRotation());
                    // The name is k followed by the count before the increment: player 1 holding 2
                    // cards gives "12", which CardZIndexAction turns into z-index 2.
                    card.setName(k + "" + outer.controller.handCounts[k]);
                    outer.controller.handCounts[k]++;
                    outer.places[placeIndex].addActor(card);
                    // The origin at bottom centre makes scaling pivot there.
                    card.setOrigin(card.getWidth() * .5f, card.getHeight());
                    outer.places[placeIndex].setZIndex(1000);
                    // Stage one moves to (0, -height) over moveDuration while the scale reaches
                    // dimScale in half that time.
                    MoveToAction moveToAction = Actions.moveTo(0, -card.getHeight(), outer.moveDuration);
                    ScaleToAction scaleToAction = Actions.scaleTo(outer.controller.dimScale, outer.controller.dimScale, outer.moveDuration * .5f);
                    ParallelAction parallelAction1 = Actions.parallel(moveToAction, scaleToAction);
                    CardZIndexAction actionZIndex = new CardZIndexAction(this, card);
                    float finalX = outer.places[placeIndex].getWidth() * .5f - card.getWidth() * .5f;
                    // fanOffsetY gets the already-incremented hand count as both arguments.
                    float finalY = outer.fanOffsetY(k, outer.controller.handCounts[k], outer.controller.handCounts[k]) - card.getHeight();
                    MoveToAction moveToAction1 = Actions.moveTo(finalX, finalY, outer.moveDuration);
                    // DealCompleteRunnable fires as the final move starts, not when it ends.
                    ParallelAction parallelAction2 = Actions.parallel(moveToAction1, Actions.run(new DealCompleteRunnable(ResponseHandler.this, card, k)));
                    card.addAction(Actions.sequence(parallelAction1, actionZIndex, parallelAction2));

                }
            }
        }
        // "off" lists player indices whose seats are marked disconnected.
        JSONArray offArray = obj.optJSONArray("off");
        for (int n = 0; n < offArray.length(); n++) {
            int offIndex = offArray.optInt(n);
            int placeIndex = outer.getPlaceIndex(offIndex);
            outer.places[placeIndex].disconnectIcon.setVisible(true);
        }
        outer.updateTimer();
        // Timer.clear cancels every task on this scheduler, so clearTask is the only one pending
        // afterwards.
        outer.scheduler.clear();
        outer.scheduler.scheduleTask(outer.clearTask, outer.moveDuration);
    }
}
