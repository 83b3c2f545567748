/*
 * Timer task that, on each run, reads ResourceUpdater's static progress state and pushes a
 * percentage and a loaded byte count to a LoadingScreen.
 */
package biz.garvitix.smartface.player;

import java.util.TimerTask;

import unnamed.LoadingScreen;

final class ProgressUpdater extends TimerTask {

    private final LoadingScreen target;

    ProgressUpdater(LoadingScreen target) {
        this.target = target;
    }

    public final void run() {
        if (ResourceUpdater.isUsingBuffer()) {
            if (ResourceUpdater.isBufferReady()) {
                // Once the buffer is ready, the percentage starts at 50 and rises with half of
                // progress/progressStep.
                target.setProgress(50 + (int) (ResourceUpdater.progress / 2 / ResourceUpdater.progressStep));
            } else {
                target.setLoadedBytes(ResourceUpdater.getBufferLength());
                // While the buffer fills, it covers 0–50: e.g. 300 of 1200 bytes gives 300*50/1200
                // = 12.
                target.setProgress((ResourceUpdater.getBufferLength() * 50) / ResourceUpdater.totalSize);
            }
        } else {
            target.setProgress((int) (ResourceUpdater.progress / ResourceUpdater.progressStep));
            target.setLoadedBytes(ResourceUpdater.progress);
        }
    }
}
