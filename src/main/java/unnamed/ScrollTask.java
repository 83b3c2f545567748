package unnamed;

import java.util.TimerTask;

final class ScrollTask extends TimerTask
{
	private ScrollLayer owner;

	ScrollTask(ScrollLayer owner)
	{
		this.owner = owner;		
	}

	public final void run()
	{
		// Advance the owning scroll layer on each timer tick
		this.owner.advance();
	}
}
