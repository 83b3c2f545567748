package unnamed;

import biz.garvitix.smartface.player.AppController;

/**
 * Runs when a dialog screen has slid out: the screen under it comes back.
 */
final class ContainerCallback implements Runnable {
    private ContainerScreen screen;

    ContainerCallback(ContainerScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        AppController.getInstance().renderer.closeDialog(screen);
    }
}
