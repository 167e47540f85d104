/*
 * Restacks the current player's hand in sorted order, with card j of sortedHand at z-index j + 27.
 * The action panel goes to 1000, and the reconnect panel and dialog go to 1001 and 1002 when
 * visible, reapplied on each pass. Every card in a re-layout queues its own refresher, so this
 * runs once per hand card.
 */
package app.game.screen;

class ZIndexRefresher implements Runnable {

    final CardDealRunnable outer;

    ZIndexRefresher(CardDealRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (int j = 0; j < outer.outer.outer.outer.controller.handCounts[outer.outer.outer.outer.controller.currentPlayer]; j++) {
            outer.outer.outer.outer.controller.getCard(outer.outer.outer.outer.controller.sortedHand[j]).setZIndex(j + 27);
            outer.outer.outer.outer.actionPanel.setZIndex(1000);
            if (outer.outer.outer.outer.game.reconnectPanel.isVisible()) {
                outer.outer.outer.outer.game.reconnectPanel.setZIndex(1001);
            }
            if (outer.outer.outer.outer.dialogGroup.isVisible()) {
                outer.outer.outer.outer.dialogGroup.setZIndex(1002);
            }
        }
    }
}
