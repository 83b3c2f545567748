/*
 * Maps OK and Cancel on the player's confirmation dialogs to actions chosen by a numeric dialog
 * type, then returns the display to the player canvas. Types 1 and 2 are download prompts whose OK
 * resumes the pending download on the update checker. Type 3 confirms a reinitialization and type
 * 4 confirms exit. Cancel on types 1 to 3 only hides the progress view.
 */
package biz.garvitix.smartface.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The command handler of the player's confirmation dialogs.
 */
final class CommandHandler implements CommandListener {
	
	/**
	 * The owning application controller
	 */
	private AppController app;
	
	CommandHandler(AppController app, Command cancelCommand, int dialogType, Command okCommand) {
		this.app = app;
		this.cancelCommand = cancelCommand;
		this.dialogType = dialogType;
		this.okCommand = okCommand;
	}
	
	private final Command cancelCommand;
	private final Command okCommand;
	
	// Kind of dialog the commands belong to
	private final int dialogType;

	/**
	 * Commands are matched by identity against the two instances given to the constructor. Any
	 * other command, or an unknown type, leads only to showCanvas.
	 */
	public final void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
        
            switch (dialogType) {
                
                case 1:
                case 2:
                case 3: {
                	AppController app = AppController.getInstance();
                	app.renderer.getUpdateChecker().cancelProgress();
                    break;
                }
                
                default: {
                    break;
                }
            }
            
        } else if (command == okCommand) {
            switch (dialogType) {
                
                case 1:
                case 2: {
                    AppController.getInstance().renderer.getUpdateChecker().confirmDownload();
                    break;
                }
                
                case 3: {
                	app.reinitialize();
                	break;
                }
                
                case 4: {
                	// Shutdown runs before notifyDestroyed because the platform does not call
                	// destroyApp after a MIDlet destroys itself.
                	app.shutdown();
                	app.midlet.notifyDestroyed();
                    break;
                }
                
                default: {
                    break;
                }
            }
        }
        AppController.getInstance().showCanvas();		
	}

}
