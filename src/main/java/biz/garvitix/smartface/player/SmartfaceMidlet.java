/*
 * Creates the controller singleton when the MIDlet is built and passes lifecycle calls to it.
 * startApp, which also runs on each resume, queues a StartTask instead of starting inline.
 */
package biz.garvitix.smartface.player;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet entry point of the player.
 */
public class SmartfaceMidlet extends MIDlet {
	
	public SmartfaceMidlet() {
		AppController.createInstance(this);
	}
	
	public void startApp() {
		AppController app = AppController.getInstance();
		app.renderer.getTaskQueue().enqueue(new StartTask(this));		
	}
	
	public void pauseApp() {
		AppController.getInstance().wasPaused = true;
	}
	
	public void destroyApp(boolean unconditional) {
		AppController.getInstance().shutdown();
	}
	
}
