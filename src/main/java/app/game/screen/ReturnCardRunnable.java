/*
 * Final step of DrawCardRunnable: re-fans the drawing player's hand through arrangeFan with the
 * updated count, passing 0 as the first timing argument and a fifth of animDelay as the second.
 */
package app.game.screen;

class ReturnCardRunnable implements Runnable {

    final DrawCardRunnable outer;

    ReturnCardRunnable(DrawCardRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.arrangeFan(outer.card, outer.index, outer.outer.controller.handCounts[outer.index], 0, outer.outer.animDelay * 0.2f);
    }
}
