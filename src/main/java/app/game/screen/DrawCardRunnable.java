/*
 * Animates one back card drawn from the deck to an opponent's seat. run names the card, bumps the
 * hand count, decrements the deck counter and restacks the seat and overlays. It then eases the
 * card toward the seat avatar while scaling it to dimScale. A ReturnCardRunnable then re-fans that
 * hand. index is the player index and slot is the place index of their seat.
 */
package app.game.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.pelmelin.game101.utils.Card;

class DrawCardRunnable implements Runnable {

    final GameScreen outer;
    final Card card;
    final int index;
    final int slot;

    DrawCardRunnable(GameScreen outer, Card card, int index, int slot) {
        this.outer = outer;
        this.card = card;
        this.index = index;
        this.slot = slot;
    }

    @Override
    public void run() {
        card.setVisible(true);
        card.setName(index + "" + outer.controller.handCounts[index]);
        outer.controller.handCounts[index]++;
        // Decrements the deck counter label by one; at 0 the deck image and counter are hidden.
        outer.infoLabel.setText("" + (Integer.parseInt(outer.infoLabel.getText().toString()) - 1));
        if (Integer.parseInt(outer.infoLabel.getText().toString()) == 0) {
            outer.deckCard.setVisible(false);
            outer.infoLabel.setVisible(false);
        }
        // The seat group goes to 1000, below the panels at 1001–1003 and the achievements button
        // at 1004, which is raised only while a discard is requested.
        outer.places[slot].setZIndex(1000);
        card.setZIndex(Integer.parseInt(card.getName().substring(1, card.getName().length())));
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
        if (outer.game.getSoundAssets().soundOn) {
            ((Sound) outer.game.getSoundAssets().dealShort.get(outer.random.nextInt(3) + 1)).play();
        }
        // x centres the card under the seat avatar; y is fanOffsetY, with the new hand count as
        // both arguments, minus the card height, as in the opponent deal in ResponseHandler.
        MoveToAction actionMove = Actions.moveTo(outer.places[slot].avatar.getX() + outer.places[slot].avatar.getWidth() * .5f
                - card.getWidth() * .5f, outer.fanOffsetY(index, outer.controller.handCounts[index], outer.controller.handCounts[index]) - card.getHeight(), outer.animDelay, outer.easing);
        ScaleToAction actionScale = Actions.scaleTo(outer.controller.dimScale, outer.controller.dimScale, outer.animDelay);
        ParallelAction parallelAction = Actions.parallel(actionMove, actionScale);
        RunnableAction runnableAction = Actions.run(new ReturnCardRunnable(DrawCardRunnable.this));
        // ReturnCardRunnable runs only after both the move and the scale finish.
        card.addAction(Actions.sequence(parallelAction, runnableAction));
    }
}
