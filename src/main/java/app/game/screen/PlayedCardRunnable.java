/*
 * Completes PlayCardAction after its tween: final scale, id added to the controller, listener
 * attached and state 1. Then each held card in cardIds is restacked at position plus 27. For each
 * such card the overlays are also sent to 1000. In libGDX a z-index past the end moves an actor to
 * the front of its siblings, so among siblings the last of these calls, the "achievements" actor,
 * ends frontmost.
 */
package app.game.screen;

class PlayedCardRunnable implements Runnable {

    final PlayCardAction outer;

    PlayedCardRunnable(PlayCardAction outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.card.setScale(outer.outer.controller.cardScale);
        outer.outer.controller.addCard(outer.cardId);
        outer.card.addCaptureListener(outer.outer.createCardListener(outer.cardId));
        outer.card.state = 1;
        for (int m = 0; m < outer.cardIds.length; m++) {
            if (outer.outer.controller.hasCard(outer.cardIds[m])) {
                outer.outer.controller.getCard(outer.cardIds[m]).setZIndex(m + 27);
                outer.outer.actionPanel.setZIndex(1000);
                if (outer.outer.game.reconnectPanel.isVisible()) {
                    outer.outer.game.reconnectPanel.setZIndex(1000);
                }
                if (outer.outer.achievementsButton != null && outer.outer.actionPanel != null
                        && outer.outer.actionPanel.chipPanel.discardRequested) {
                    outer.outer.achievementsButton.setZIndex(1000);
                }
                if (outer.outer.dialogGroup.isVisible()) {
                    outer.outer.dialogGroup.setZIndex(1000);
                }
                // findActor looks up the actor named "achievements" under the stage root and may
                // return null, hence the check.
                if (outer.outer.game.stage.getRoot().findActor("achievements") != null) {
                    outer.outer.game.stage.getRoot().findActor("achievements").setZIndex(1000);
                }
            }
        }
    }
}
