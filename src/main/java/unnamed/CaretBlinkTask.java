package unnamed;

import java.util.TimerTask;

/**
 * The 250 ms tick of a MultiTapInput: it blinks the caret and, after a
 * pause, ends the letter cycle of the last key.
 */
final class CaretBlinkTask extends TimerTask {
	private final MultiTapInput owner;

	CaretBlinkTask(MultiTapInput owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the thread of the Timer it was scheduled on.
	 */
	public final void run() {
		this.owner.onTimerTick();
	}
}
