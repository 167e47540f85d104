/*
 * Runs as an opponent's dealt card starts its second move. It plays a random short deal sound,
 * then calls arrangeFan for player index with that player's hand count, passing half of
 * moveDuration as both timing arguments.
 */
package app.game.screen;

import com.badlogic.gdx.audio.Sound;
import com.pelmelin.game101.utils.Card;

class DealCompleteRunnable implements Runnable {

    final ResponseHandler outer;
    final Card card;
    final int index;

    DealCompleteRunnable(ResponseHandler outer, Card card, int index) {
        this.outer = outer;
        this.card = card;
        this.index = index;
    }

    @Override
    public void run() {
        if (outer.outer.game.getSoundAssets().soundOn) {
            ((Sound) outer.outer.game.getSoundAssets().dealShort.get(outer.outer.random.nextInt(3) + 1)).play();
        }
        outer.outer.arrangeFan(card, index,
                outer.outer.controller.handCounts[index],
                outer.outer.moveDuration * .5f, outer.outer.moveDuration * .5f);
    }
}
