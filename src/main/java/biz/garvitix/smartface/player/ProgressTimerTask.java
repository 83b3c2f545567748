/*
 * Each timer tick reports download progress for ResourceDownloader, whose static members hold all
 * the shared state. Once the shared aborted flag is set, the tick closes the current connection
 * and the given stream. Otherwise it pushes the byte count and a progress value to the progress
 * screen, if one exists.
 */
package biz.garvitix.smartface.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.io.Connection;

final class ProgressTimerTask extends TimerTask {
  private final DataInputStream stream;

  ProgressTimerTask(DataInputStream stream) {
    this.stream = stream;
  }

  public final void run() {
    if (ResourceDownloader.aborted) {
      try {
        Connection connection = ResourceDownloader.getConnection();
        if (connection != null) {
          connection.close();
        }
        this.stream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return;
    }

    if (ResourceDownloader.getProgressScreen() != null) {
      ResourceDownloader.getProgressScreen().setLoadedBytes(ResourceDownloader.getDownloadedBytes() + ResourceDownloader.getBytesRead());
      if (ResourceDownloader.isUnknownLength()) {
        ResourceDownloader.getProgressScreen().setProgress(ResourceDownloader.getTotalProgress());
        return;
      }
      // Scales bytes read against the content length into this file's share of progress. For
      // example, 500 of 2000 bytes with 40 per file gives 10, which is added to the total.
      ResourceDownloader.setProgressBase((int)(ResourceDownloader.getBytesRead() * ResourceDownloader.getProgressPerFile() / ResourceDownloader.getContentLength()));
      ResourceDownloader.getProgressScreen().setProgress(ResourceDownloader.getTotalProgress() + ResourceDownloader.getProgressBase());
    }
  }
}
