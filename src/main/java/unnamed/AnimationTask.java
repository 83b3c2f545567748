package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private Scroller gauge;

	AnimationTask(final Scroller gauge) {
		this.gauge = gauge;
	}

	public final void run() {
		Scroller.setSlowRate(this.gauge, (byte) (Scroller.getSlowRate(this.gauge) + Scroller.getDirection(this.gauge)));
		if (Scroller.getSlowRate(this.gauge) < 1) {
			Scroller.setSlowRate(this.gauge, (byte) 1);
		}
		this.gauge.value += (short)Scroller.getSlowRate(this.gauge);
		if (this.gauge.value > Scroller.getTarget(this.gauge)) {
			Scroller.setSlowRate(this.gauge, Scroller.getFastRate(this.gauge));
			this.gauge.value = (short)Scroller.getTarget(this.gauge);
			Scroller.getListener(this.gauge).onComplete();
			this.cancel();
		} else {
			Scroller.getListener(this.gauge).onStep();
		}
	}
}
