/*
 * Restacks an opponent's back card from its name: act drops the first character and parses the
 * rest as the z-index, so "23" gives 3, then completes at once.
 */
package app.game.screen;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.pelmelin.game101.utils.Card;

class CardZIndexAction extends Action {

    final ResponseHandler outer;
    final Card card;

    CardZIndexAction(ResponseHandler outer, Card card) {
        this.outer = outer;
        this.card = card;
    }

    @Override
    public boolean act(float delta) {
        card.setZIndex(Integer.parseInt(card.getName().substring(1, card.getName().length())));
        return true;
    }
}
