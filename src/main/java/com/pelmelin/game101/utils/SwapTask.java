/*
 * A Runnable that PlaceClickListener posts to the render thread. It asks the platform host for a
 * confirm dialog with localized texts and buttons, and hands it a SwapCallback that acts on the
 * answer. The tapped user's id is stored when the task is created, so later seat changes don't
 * alter it.
 */
package com.pelmelin.game101.utils;

class SwapTask implements Runnable{
    final PlaceClickListener listener;
    final long userId;

    SwapTask(PlaceClickListener placeClickListener, long userId) {
        listener = placeClickListener;
        this.userId = userId;
    }

    @Override
    public void run() {
        // If the platform dialog throws, the exception is printed and dropped, and the tap has no
        // further effect.
        try {
            listener.place.game.getPlatformHost()
                    .showConfirmDialog(new SwapCallback(this),
                            listener.place.game.getLocalization().get("Confirm text swap or look"),
                            listener.place.game.getLocalization().get("See"),
                            listener.place.game.getLocalization().get("Swap"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
