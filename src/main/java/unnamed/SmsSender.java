/*
 * A background thread that sends one text message through a Wireless Messaging API connection to
 * the given address. It reports the outcome through the renderer: event 3 on the listener after
 * sending, or event 4 if opening, building or sending fails.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import biz.garvitix.smartface.player.AppController;

final class SmsSender extends Thread
{

  SmsSender(CommandTask command, String addr, String msg, Object listener)
  {
    address = addr;
    message = msg;
    this.listener = listener;
  }

  public final void run()
  {
    MessageConnection mc = null;
    try
    {
        mc = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(address).toString());
        TextMessage txt = (TextMessage)mc.newMessage("text");
        txt.setPayloadText(message);
        mc.send(txt);
        AppController app = AppController.getInstance();
        app.renderer.raiseEvent(listener, 3);
    }
    catch(Exception e)
    {
        AppController app = AppController.getInstance();
        app.renderer.raiseEvent(listener, 4);
    }
    finally 
    {
        // The connection is closed on both paths, and a failure while closing is only printed.
        try 
        {
            if(mc != null)
              mc.close();
        }
        catch (Exception e1) 
        {
            e1.printStackTrace();
        }
    }

  }

  private final String address;
  private final String message;
  private final Object listener;
}
