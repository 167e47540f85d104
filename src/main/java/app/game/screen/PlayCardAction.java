/*
 * One-shot action that brings a card from the deck into the local hand at a computed insertion
 * point. act shows the card at the deck, decrements the deck counter and plays a sound. It then
 * restacks the listed hand cards and the overlays, and tweens move, scale and rotation to the fan
 * slot for a hand of baseCount + totalCards cards. PlayedCardRunnable finishes the insertion after
 * the tween.
 */
package app.game.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.pelmelin.game101.utils.Card;

class PlayCardAction extends Action {

    final GameScreen outer;
    final Card card;
    final int cardId;
    /**
     * Hand card ids in stacking order; each one the controller holds gets its array position plus
     * 27 as its z-index.
     */
    final int[] cardIds;
    /**
     * Added to controller.totalCards to give the hand size used for the fan geometry.
     */
    final int baseCount;

    PlayCardAction(GameScreen outer, Card card, int cardId, int[] cardIds, int baseCount) {
        this.outer = outer;
        this.card = card;
        this.cardId = cardId;
        this.cardIds = cardIds;
        this.baseCount = baseCount;
    }

    @Override
    public boolean act(float delta) {
        card.setVisible(true);
        card.setPosition(outer.deckCard.getX(), outer.deckCard.getY());
        // The deck counter label is decremented by one; at 0 the deck image and counter are
        // hidden.
        outer.infoLabel.setText("" + (Integer.parseInt(outer.infoLabel.getText().toString()) - 1));
        if (Integer.parseInt(outer.infoLabel.getText().toString()) == 0) {
            outer.deckCard.setVisible(false);
            outer.infoLabel.setVisible(false);
        }
        card.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);
        if (outer.game.getSoundAssets().soundOn) {
            ((Sound) outer.game.getSoundAssets().dealShort.get(outer.random.nextInt(3) + 1)).play();
        }
        // findInsertIndex works out the card's slot from slotIndex and totalCards; that slot
        // drives both position and angle.
        int index = outer.controller.findInsertIndex(cardId, outer.controller.slotIndex, outer.controller.totalCards);
        for (int m = 0; m < cardIds.length; m++) {
            // Ids the controller does not hold are skipped, but their positions stay unused, so
            // each z-index stays tied to the array position.
            if (outer.controller.hasCard(cardIds[m])) {
                outer.controller.getCard(cardIds[m]).setZIndex(m + 27);
            }
        }
        outer.actionPanel.setZIndex(1001);
        if (outer.game.reconnectPanel.isVisible()) {
            outer.game.reconnectPanel.setZIndex(1002);
        }
        if (outer.dialogGroup.isVisible()) {
            outer.dialogGroup.setZIndex(1003);
        }
        if (outer.achievementsButton != null && outer.actionPanel != null
                && outer.actionPanel.chipPanel.discardRequested) {
            outer.achievementsButton.setZIndex(1004);
        }
        float finalX = outer.getCardX(index, baseCount + outer.controller.totalCards, outer.game.getController().getWidth());
        // The angle index is reversed as size minus index: with 10 cards and index 3 it is 7, as
        // in CardDealRunnable's re-layout.
        float finalAngle = outer.getCardAngle(baseCount + outer.controller.totalCards - index, baseCount + outer.controller.totalCards);
        MoveToAction actionMove = Actions.moveTo(finalX, outer.getCardY(index, baseCount + outer.controller.totalCards,
                outer.game.getController().getWidth(), outer.game.getController().getHeight()), outer.animDelay, outer.easing);
        // The move uses the screen's easing; the scale and rotation over the same animDelay are
        // linear.
        ScaleToAction actionScale = Actions.scaleTo(outer.controller.cardScale, outer.controller.cardScale, outer.animDelay);
        RunnableAction runnableAction = Actions.run(new PlayedCardRunnable(PlayCardAction.this));
        card.addAction(Actions.sequence(Actions.parallel(actionMove, actionScale, Actions.rotateTo(finalAngle, outer.animDelay)), runnableAction));
        // Returning true ends this action after one frame; the tween on the card keeps running.
        return true;
    }
}
