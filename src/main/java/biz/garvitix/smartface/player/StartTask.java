/*
 * Runs the start sequence. A resume after a pause only redisplays the canvas. Otherwise it shows
 * state 1, checks that stored records belong to the current title, checks for a pending update and
 * loads the splash. It then switches to state 0 and drops the splash.
 */
package biz.garvitix.smartface.player;

import unnamed.RmsStorage;

final class StartTask implements Runnable {
  StartTask(SmartfaceMidlet smartfaceMidlet) {
  }

  public final void run() {
    AppController controller = AppController.getInstance();
    if (controller.wasPaused) {
      // The flag is cleared so that a later start takes the full path.
      controller.wasPaused = false;
      controller.showCanvas();
      return;
    }

    controller.setState(1);
    controller.showCanvas();
    String title = AppController.readAppTitle();
    String stored;
    // stored data belongs to another application: wipe it
    if ((stored = RmsStorage.loadProperties()) != null) {
      if (!stored.equals(title)) {
        RmsStorage.saveProperties(title);
        RmsStorage.deleteAll();
      }
    } else {
      // No title is stored yet, so leftovers are cleared and this title is recorded.
      RmsStorage.deleteAll();
      RmsStorage.saveProperties(title);
    }

    controller.checkPendingUpdate();
    controller.renderer.load(controller.splash, false);
    System.gc();
    controller.setState(0);
    controller.splash = null;
    controller.showCanvas();
  }
}
