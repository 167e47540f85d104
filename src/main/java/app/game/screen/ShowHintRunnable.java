/*
 * First step of the hint sequence: puts the arrow above the action button again and shows it. With
 * feedback on, it plays the button sound at half volume when sound is on, and vibrates for 500 ms
 * when musicOn is set.
 */
package app.game.screen;

import com.badlogic.gdx.Gdx;

class ShowHintRunnable implements Runnable {

    final HintTimerTask outer;

    ShowHintRunnable(HintTimerTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // x centres the arrow over the button: button x 100, width 80 and arrow width 20 give 100
        // + 30 = 130.
        outer.outer.actionPanel.arrowHint.setPosition(
                outer.outer.actionPanel.actionButton.getX() + (outer.outer.actionPanel.actionButton.getWidth() - outer.outer.actionPanel.arrowHint.getWidth()) * .5f,
                outer.outer.actionPanel.getTop() + 20);
        outer.outer.actionPanel.arrowHint.setVisible(true);
        if (outer.feedback) {
            if (outer.outer.game.getSoundAssets().soundOn) {
                outer.outer.game.getSoundAssets().button.play(0.5f);
            }
            if (outer.outer.game.getSoundAssets().musicOn) {
                Gdx.input.vibrate(500);
            }
        }
    }
}
