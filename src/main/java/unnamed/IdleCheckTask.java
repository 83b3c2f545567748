/*
 * Timer task that checks the owning LoadingScreen once, may deactivate it, then cancels itself
 * whatever the outcome.
 */
package unnamed;

import java.util.TimerTask;

final class IdleCheckTask extends TimerTask
{

  IdleCheckTask(LoadingScreen loadingscreen)
  {
    owner = loadingscreen;
  }

  public final void run()
  {
    // Fires when the deadline is at most 10 ms away and either progress is 100 outside stage 10,
    // or the stage is 6, 7 or 9.
    if(System.currentTimeMillis() + 10L >= LoadingScreen.getDeadline(owner) && (LoadingScreen.getProgress(owner) == 100 && LoadingScreen.getStage(owner) != 10 || LoadingScreen.getStage(owner) == 9 || LoadingScreen.getStage(owner) == 7 || LoadingScreen.getStage(owner) == 6))
        owner.setActive(false);
    cancel();
  }

  private LoadingScreen owner;
}
