/*
 * Sends one text message to the number held by the owning confirm form, with the payload "UID "
 * plus the renderer's user id. On success it marks the form done and saves a "1" flag under
 * "firstsms"; any exception instead makes the form show an error.
 */
package biz.garvitix.smartface.player;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.StorageUtil;

/**
 * Sender thread for the {@link SmsConfirmForm} class.
 * 
 */
final class SmsSenderThread extends Thread {
	
	private SmsConfirmForm owner;
	
	SmsSenderThread(SmsConfirmForm owner) {
		this.owner = owner;
	}
	
	public final void run() {
		MessageConnection messageConnection = null;
		
		try {
			messageConnection = (MessageConnection)Connector.open(new StringBuffer("sms://").append(SmsConfirmForm.getNumber(owner)).toString());
			TextMessage sms = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
			AppController app = AppController.getInstance();
			sms.setPayloadText(new StringBuffer("UID ").append(app.renderer.userId).toString());
			messageConnection.send(sms);
			// The form is marked done and the flag is saved only after send returns without
			// throwing.
			SmsConfirmForm.setDone(owner, true);
			StorageUtil.saveText("1", "firstsms");
		} catch(Exception e) {
			SmsConfirmForm.showError(owner);
		} finally {
			// Null here means open failed, so there is nothing to close.
			if(messageConnection != null) {
				try {
					messageConnection.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
