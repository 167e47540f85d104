/*
 * Timer task that shows a sliding arrow over the action button while the first seat's green timer
 * runs. It hides the timer label and cancels and hides any current arrow animation. If no
 * auto-play is pending, it queues a sequence: show, slide 20 units down over dealSpeed with circle
 * interpolation, then hide. feedback is passed to ShowHintRunnable for sound and vibration.
 */
package app.game.screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;

class HintTimerTask extends Timer.Task {

    final boolean feedback;
    final GameScreen outer;

    HintTimerTask(GameScreen outer, boolean feedback) {
        this.outer = outer;
        this.feedback = feedback;
    }

    @Override
    public void run() {
        try {
            outer.timerLabel.setVisible(false);
            // Clearing first stops an earlier cycle's moveTo from fighting the new one.
            outer.actionPanel.arrowHint.clearActions();
            outer.actionPanel.arrowHint.setVisible(false);
            if (outer.places[0].greenTimer.isRunning()) {
                if (!outer.autoPlayPending) {
                    // Setting the position here matters, because the moveTo below takes getY() -
                    // 20 from this position when it is built.
                    outer.actionPanel.arrowHint.setPosition(outer.actionPanel.actionButton.getX() + (outer.actionPanel.actionButton.getWidth() - outer.actionPanel.arrowHint.getWidth()) * .5f, outer.actionPanel.getTop() + 20);
                    outer.actionPanel.arrowHint.addAction(Actions.sequence(Actions.run(new ShowHintRunnable(HintTimerTask.this)),
                            Actions.parallel(
                                    Actions.moveTo(outer.actionPanel.arrowHint.getX(), outer.actionPanel.arrowHint.getY() - 20, outer.dealSpeed, Interpolation.circle))
                            , Actions.run(new HideHintRunnable(HintTimerTask.this))));
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed inside run, so it does not leave the task.
            e.printStackTrace();
        }
    }
}
