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
            this.progress.setLoadedBytes(SoapClient.getBytesRead());
            this.progress.setProgress((SoapClient.getBytesRead() * 20) / this.currentDelta);
        }
    }
}
