package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask {
	private Gauge2 gauge;

	AnimationTask(final Gauge2 gauge) {
		this.gauge = gauge;
	}

	public final void run() {
		Gauge2.setSlowRate(this.gauge, (byte) (Gauge2.getSlowRate(this.gauge) + Gauge2.getDirection(this.gauge)));
		if (Gauge2.getSlowRate(this.gauge) < 1) {
			Gauge2.setSlowRate(this.gauge, (byte) 1);
		}
		this.gauge.value += (short)Gauge2.getSlowRate(this.gauge);
		if (this.gauge.value > Gauge2.getTarget(this.gauge)) {
			Gauge2.setSlowRate(this.gauge, Gauge2.getFastRate(this.gauge));
			this.gauge.value = (short)Gauge2.getTarget(this.gauge);
			Gauge2.getListener(this.gauge).onSyncStart();
			this.cancel();
		} else {
			Gauge2.getListener(this.gauge).onSyncEnd();
		}
	}
}
