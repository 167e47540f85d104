/*
 * Hides the action panel's arrow hint as the last step of the sequence HintTimerTask queues.
 */
package app.game.screen;

class HideHintRunnable implements Runnable {

    final HintTimerTask outer;

    HideHintRunnable(HintTimerTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.actionPanel.arrowHint.setVisible(false);
    }
}
