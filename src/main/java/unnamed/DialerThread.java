/*
 * Dials the phone number held in the owning CommandTask's first value argument by passing a tel:
 * URI to the MIDlet's platformRequest, on its own thread.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;

final class DialerThread extends Thread
{

  DialerThread(CommandTask cmdtask)
  {
    owner = cmdtask;
  }

  public final void run()
  {
    try
    {
        SettingEntry tel = (SettingEntry)CommandTask.getValueArgs(owner)[0];
        AppController app = AppController.getInstance();
        app.midlet.platformRequest((new StringBuffer("tel:")).append(tel.getText()).toString());
    }
    catch (Exception e) 
    {
        e.printStackTrace();
    }
  }

  private CommandTask owner;

}
