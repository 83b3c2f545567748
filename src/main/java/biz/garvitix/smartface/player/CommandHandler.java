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
	
	CommandHandler(AppController app, Command firstCommand, int linkedScreen, Command secondCommand) {
		this.app = app;
		this.firstCommand = firstCommand;
		this.linkedScreen = linkedScreen;
		this.secondCommand = secondCommand;
	}
	
	private final Command firstCommand;
	private final Command secondCommand;
	
	// Kind of dialog the commands belong to
	private final int linkedScreen;

	public final void commandAction(Command command, Displayable displayable) {
        if (command == firstCommand) {
        
            switch (linkedScreen) {
                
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
            
        } else if (command == secondCommand) {
            switch (linkedScreen) {
                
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
