package unnamed;

import java.util.TimerTask;

final class RefreshTask2 extends TimerTask
{
	private ScrollLayer owner;

	RefreshTask2(ScrollLayer owner)
	{
		this.owner = owner;		
	}

	public final void run()
	{
		// Advance the owning scroll layer on each timer tick
		this.owner.advance();
	}
}
