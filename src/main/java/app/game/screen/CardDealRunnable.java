/*
 * Finishes the deal of one own card once its flight ends. The card gets its final scale, its id
 * goes into the controller's hand, a capture listener is attached and state becomes 1. Then every
 * card in the current player's sorted hand gets a parallel rotate, move and ZIndexRefresher run,
 * so the fan is laid out again around the new card.
 */
package app.game.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

class CardDealRunnable implements Runnable {

    final CardDealAction outer;

    CardDealRunnable(CardDealAction outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.card.setScale(outer.outer.outer.controller.cardScale);
        // The loop below reads handCounts and sortedHand after this call.
        outer.outer.outer.controller.addCard(outer.cardId);
        outer.card.addCaptureListener(outer.outer.outer.createCardListener(outer.cardId));
        outer.card.state = 1;
        for (int j = 0; j < outer.outer.outer.controller.handCounts[outer.outer.outer.controller.currentPlayer]; j++) {
            Actor removed = outer.outer.outer.controller.getCard(outer.outer.outer.controller.sortedHand[j]);
            // The angle index is reversed: with 5 cards, j = 0 gets 5 and j = 4 gets 1, while x
            // and y use j directly.
            RotateToAction rotateUntil = Actions.rotateTo(outer.outer.outer.getCardAngle(outer.outer.outer.controller.handCounts[outer.outer.outer.controller.currentPlayer] - j, outer.outer.outer.controller.handCounts[outer.outer.outer.controller.currentPlayer]), outer.outer.outer.moveDuration);
            float cardX = outer.outer.outer.getCardX(j, outer.outer.outer.controller.handCounts[outer.outer.outer.controller.currentPlayer], outer.outer.outer.game.getController().getWidth());
            float cardY = outer.outer.outer.getCardY(j, outer.outer.outer.controller.handCounts[outer.outer.outer.controller.currentPlayer], outer.outer.outer.game.getController().getWidth(), outer.outer.outer.game.getController().getHeight());
            MoveToAction move = Actions.moveTo(cardX, cardY, outer.outer.outer.moveDuration);
            // A run action inside a parallel fires on the first frame, so restacking happens as
            // the re-layout starts, not after it.
            RunnableAction delay = Actions.run(new ZIndexRefresher(CardDealRunnable.this));
            removed.addAction(Actions.parallel(rotateUntil, move, delay));
        }
    }
}
