package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private Gauge2 gauge;

	AnimationTask(final Gauge2 gauge) {
		this.gauge = gauge;
	}

	public final void run() {
		Gauge2.setSpeed(this.gauge, (byte) (Gauge2.getSpeed(this.gauge) + Gauge2.getAcceleration(this.gauge)));
		if (Gauge2.getSpeed(this.gauge) < 1) {
			Gauge2.setSpeed(this.gauge, (byte) 1);
		}
		this.gauge.value += (short)Gauge2.getSpeed(this.gauge);
		if (this.gauge.value > Gauge2.getMaxValue(this.gauge)) {
			Gauge2.setSpeed(this.gauge, Gauge2.getInitialSpeed(this.gauge));
			this.gauge.value = (short)Gauge2.getMaxValue(this.gauge);
			Gauge2.getListener(this.gauge).onComplete();
			this.cancel();
		} else {
			Gauge2.getListener(this.gauge).onStep();
		}
	}
}
