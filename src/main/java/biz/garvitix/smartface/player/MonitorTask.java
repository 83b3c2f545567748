package biz.garvitix.smartface.player;

import java.util.TimerTask;

/**
 * Timer task that notifies its {@link SmsConfirmForm} when it fires.
 */
final class MonitorTask extends TimerTask {
	
	private SmsConfirmForm owner;
		
	MonitorTask(SmsConfirmForm owner) {
		this.owner = owner;
	}
	
	public final void run() {
		SmsConfirmForm.quit(owner);
	}
	
}
