package unnamed;

import java.util.TimerTask;

/**
 * 
 * Timer task that steps the value of a gauge down
 * toward its target, changing the step by the gauge's
 * direction on each tick.
 */
final class DecayTask extends TimerTask {

  /** Scroller driven by this task */
  private Scroller owner;

  /**
   * Defines a parameterized constructor.
   * @param owner -> owner of this task.
   */
  DecayTask(Scroller owner) { this.owner=owner; }

  /**
   *  Performs one step; once the value falls below the target
   *  it is set to the target, the listener is told and the task
   *  cancels itself.
   */
  public final void run()
  {
    // The step changes by direction each tick. The floor of 1 keeps value strictly decreasing, so
    // the target is always reached.
    owner.slowRate += owner.direction;
    if (owner.slowRate < 1) owner.slowRate = 1;
    owner.value -= owner.slowRate;

    // Strict less-than: reaching exactly the target runs one more tick, which then overshoots and
    // snaps.
    if (owner.value < owner.target)
    {
      // reset acceleration...
      owner.slowRate = owner.fastRate;

      owner.value = owner.target;
      owner.listener.onComplete();
      // Called after the listener, so no later run follows onComplete.
      cancel();
    }
    else
    // let it move
      owner.listener.onStep();
  }
}
