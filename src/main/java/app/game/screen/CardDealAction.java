/*
 * Deals one of the current player's own cards from the deck image into the fanned hand, as a
 * one-shot scene2d action. When act runs, it shows the card at the deck position, plays a random
 * short deal sound, lifts the overlay panels above the card and queues a parallel move, scale and
 * rotate to the card's fan slot. Once that tween ends, a CardDealRunnable adds the card to the
 * hand and re-lays the whole hand.
 */
package app.game.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.pelmelin.game101.utils.Card;

class CardDealAction extends Action {

    /**
     * The ResponseHandler that queued this action; every screen field is reached through
     * outer.outer.
     */
    final ResponseHandler outer;
    final Card card;
    final int cardId;
    /**
     * Position of the card in slotIndex order as dealt; only the rotation angle uses it, while the
     * target position uses controller.indexOfCard(cardId).
     */
    final int index;

    CardDealAction(ResponseHandler outer, Card card, int cardId, int index) {
        this.outer = outer;
        this.card = card;
        this.cardId = cardId;
        this.index = index;
    }

    @Override
    public boolean act(float delta) {
        card.setVisible(true);
        card.setPosition(outer.outer.deckCard.getX(), outer.outer.deckCard.getY());
        // The deck counter label is parsed as an integer, and at 0 the deck image and counter are
        // hidden; this action reads the counter but does not decrement it.
        if (Integer.parseInt(outer.outer.infoLabel.getText().toString()) == 0) {
            outer.outer.deckCard.setVisible(false);
            outer.outer.infoLabel.setVisible(false);
        }
        card.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);
        // nextInt(3) + 1 picks key 1, 2 or 3 from dealShort.
        if (outer.outer.game.getSoundAssets().soundOn) {
            ((Sound) outer.outer.game.getSoundAssets().dealShort.get(outer.outer.random.nextInt(3) + 1)).play();
        }
        // Hand cards stack at their hand index plus 27; 1001, 1002 and 1003 keep the action panel,
        // the reconnect panel and the dialog above them, in that order.
        card.setZIndex(outer.outer.controller.indexOfCard(cardId) + 27);
        outer.outer.actionPanel.setZIndex(1001);
        if (outer.outer.game.reconnectPanel.isVisible()) {
            outer.outer.game.reconnectPanel.setZIndex(1002);
        }
        if (outer.outer.dialogGroup.isVisible()) {
            outer.outer.dialogGroup.setZIndex(1003);
        }
        // Target x and y come from the card's current hand index and the current player's hand
        // count, scaled to the controller's width and height.
        MoveToAction actionMove = Actions.moveTo(outer.outer.getCardX(outer.outer.controller.indexOfCard(cardId),
                        outer.outer.controller.handCounts[outer.outer.controller.currentPlayer], outer.outer.game.getController().getWidth())
                , outer.outer.getCardY(outer.outer.controller.indexOfCard(cardId),
                        outer.outer.controller.handCounts[outer.outer.controller.currentPlayer], outer.outer.game.getController().getWidth()
                        , outer.outer.game.getController().getHeight()), outer.outer.moveDuration);
        ScaleToAction actionScale = Actions.scaleTo(outer.outer.controller.cardScale, outer.outer.controller.cardScale, outer.outer.moveDuration);
        int i = index;
        RotateToAction actionRotate = Actions.rotateTo(outer.outer.getCardAngle(i, outer.outer.controller.handCounts[outer.outer.controller.currentPlayer]), outer.outer.moveDuration);
        ParallelAction parallelAction1 = Actions.parallel(actionMove, actionScale, actionRotate);
        RunnableAction runnableAction = Actions.run(new CardDealRunnable(CardDealAction.this));
        // The sequence starts CardDealRunnable only after all three tweens of the parallel have
        // finished.
        card.addAction(Actions.sequence(parallelAction1, runnableAction));
        // Returning true ends this action after one frame, while the tween added to the card keeps
        // running on its own.
        return true;
    }
}
