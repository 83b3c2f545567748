/*
 * Periodic timer job that copies a reader's current progress to a listener.
 */
package unnamed;

import java.util.TimerTask;

import biz.garvitix.smartface.player.ProgressListener;

final class ProgressTask extends TimerTask {
    private final ProgressListener listener;
    private ResourceReader reader;

    ProgressTask(ResourceReader r, ProgressListener l) {
        reader = r;
        listener = l;
    }

    /**
     * Called on the timer's thread, so the listener receives each update there.
     */
    public final void run() {
        listener.setProgress(reader.getProgress());
    }
}
