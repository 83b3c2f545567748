package unnamed;

import java.util.TimerTask;

/** One 50 ms step of an animated GIF: the FrameAnimation moves on once its frame's delay has passed. */
final class FrameTickTask extends TimerTask {
	private FrameAnimation owner;

	FrameTickTask(final FrameAnimation owner) {
		this.owner = owner;
	}

	public final void run() {
		this.owner.tick();
	}
}
