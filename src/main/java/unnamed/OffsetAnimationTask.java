package unnamed;

import java.util.TimerTask;

import biz.garvitix.smartface.player.AppController;

/**
 * Grows the newly selected row of an ItemScreen from the row template's
 * height to the highlight template's height: every tick the flipper's
 * y offset moves by the increment, and after five steps (or once the
 * full difference is reached) the animation stops.
 */
final class OffsetAnimationTask extends TimerTask {
	private PageFlipper owner;
	private int increment;

	OffsetAnimationTask(PageFlipper owner, int increment) {
		this.owner = owner;
		this.increment = increment;
	}

	public final void run() {
		int steps = PageFlipper.getAnimIncrement(this.owner) + 1;
		PageFlipper.setAnimIncrement(this.owner, steps);
		int full = PageFlipper.getEndItem(this.owner).outerHeight - PageFlipper.getStartItem(this.owner).outerHeight;
		int offset = PageFlipper.getYOffset(this.owner) + this.increment;
		if (steps >= 5 || (full >= 0 ? offset >= full : offset <= full)) {
			PageFlipper.stopAnimation(this.owner);
		} else {
			PageFlipper.setYOffset(this.owner, offset);
		}
		ContainerScreen.repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
	}
}
