/*
 * Timer task that walks a Scroller's value toward its target. Each tick it changes the step by the
 * direction, never letting it drop below 1, and on passing the target it snaps to the target and
 * cancels itself.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private Scroller scroller;

	AnimationTask(final Scroller scroller) {
		this.scroller = scroller;
	}

	public final void run() {
		Scroller.setSlowRate(this.scroller, (byte) (Scroller.getSlowRate(this.scroller) + Scroller.getDirection(this.scroller)));
		if (Scroller.getSlowRate(this.scroller) < 1) {
			Scroller.setSlowRate(this.scroller, (byte) 1);
		}
		this.scroller.value += Scroller.getSlowRate(this.scroller);
		// An overshoot such as 96 + 6 = 102 against a target of 100 sets value to 100 and restores
		// the fast rate.
		if (this.scroller.value > Scroller.getTarget(this.scroller)) {
			Scroller.setSlowRate(this.scroller, Scroller.getFastRate(this.scroller));
			this.scroller.value = Scroller.getTarget(this.scroller);
			Scroller.getListener(this.scroller).onComplete();
			this.cancel();
		} else {
			Scroller.getListener(this.scroller).onStep();
		}
	}
}
