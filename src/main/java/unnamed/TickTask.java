package unnamed;

import java.util.TimerTask;

final class TickTask extends TimerTask {
    private final LoadingScreen progress;
    private final int currentDelta;

    TickTask(LoadingScreen bar, int interval) {
        this.progress = bar;
        this.currentDelta = interval;
    }

    @Override
    public final void run() {
        if (this.progress != null) {
            this.progress.setProgress(SoapClient.getBytesRead());
            this.progress.setPercent((SoapClient.getBytesRead() * 20) / this.currentDelta);
        }
    }
}
