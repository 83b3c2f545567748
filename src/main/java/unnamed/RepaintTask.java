/*
 * One-shot timer task: its first run repaints the owner's controller canvas and then cancels
 * itself.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{

	RepaintTask(ScreenRenderer screenRenderer)
	{
		owner = screenRenderer;
	}

	public final void run()
	{
		ScreenRenderer.getController(owner).canvas.repaint();
		cancel();
	}

	private ScreenRenderer owner;
}
