/*
 * Timer task that, each time it runs, calls invalidate on whatever MenuOverlay.getTarget returns
 * for the overlay it was built with.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    private MenuOverlay owner;

    RefreshTask(MenuOverlay owner) {
        this.owner = owner;
    }

    public final void run() {
        MenuOverlay.getTarget(owner).invalidate();
    }
}
