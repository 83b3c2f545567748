/*
 * A Runnable that posts a SOAP request built from the public message, action and url fields, so
 * those fields must be set before run. It raises events 22 and 23 before sending. On success it
 * passes the response bytes to the owning MediaItem and starts its loader. On an IOException it
 * raises event 21 instead.
 */
package unnamed;

import java.io.IOException;

import biz.garvitix.smartface.player.AppController;

public final class XmlRequestTask implements Runnable {

	private boolean stopped = false;
	public String message;
	public String action;
	private MediaItem owner;
	public String url;
	private byte[] response;
	private boolean sendUserInfo = false;
	private String contentType;
	
	public XmlRequestTask(MediaItem item) {
		this.owner = item;
	}
	
	private synchronized void sendRequest() {
		// The owner's flag can only turn this task's flag on, never back off.
		if (owner.sendUserInfo) {
			sendUserInfo = true;
		}
		
		try {
			contentType = "text/xml;charset=UTF-8";
			// Soap
			
			AppController app = AppController.getInstance();
			app.renderer.raiseEvent(owner, 22);
		
			app = AppController.getInstance();
			app.renderer.raiseEvent(owner, 23);
			
			response = SoapClient.postSoap(message, action, url, contentType, sendUserInfo);
			
		}catch(IOException e) {
			AppController app = AppController.getInstance();
			app.renderer.raiseEvent(owner, 21);
			return;
		}
		
		// The payload has to be set before initLoader, which starts the loading.
		owner.setPayload(response);
		owner.initLoader();
		
	}
	
	/**
	 * The Worker Thread Run method.
	 * 
	 * Checks for exceptions
	 */
	public final synchronized void run() {
		try {
			// Exceptions other than the handled IOException are printed and end the run.
			sendRequest();
		}catch(Exception e){ e.printStackTrace(); }
	}
}
