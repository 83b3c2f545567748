/*
 * Timer task that, on each run, pushes SoapClient's running byte count to a LoadingScreen and sets
 * its progress on a 0 to 20 scale.
 */
package unnamed;

import java.util.TimerTask;

final class TickTask extends TimerTask {
    private final LoadingScreen screen;
    private final int contentLength;

    TickTask(LoadingScreen screen, int contentLength) {
        this.screen = screen;
        this.contentLength = contentLength;
    }

    @Override
    public final void run() {
        if (this.screen != null) {
            this.screen.setLoadedBytes(SoapClient.getBytesRead());
            // With 500 of 1000 bytes read this sets 10; a contentLength of 0 throws
            // ArithmeticException.
            this.screen.setProgress((SoapClient.getBytesRead() * 20) / this.contentLength);
        }
    }
}
