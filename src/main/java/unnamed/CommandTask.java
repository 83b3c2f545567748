/*
 * Reads a scripted command from a resource stream and performs it in execute, which switches on
 * the command type. The type is the first byte argument, or -1 when there are no byte arguments.
 * What each argument means depends on the type: objectArgs hold the target objects (data sets,
 * settings, widgets, screens), valueArgs hold SettingEntry objects whose text supplies values, and
 * stringArgs hold "1"/other flags. The commands cover worker threads, URL requests, SMS, data set
 * navigation and editing, media playback, bounded setting steps, navigation between screens, and
 * exit.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;

import biz.garvitix.smartface.player.ResourceDownloader;
import biz.garvitix.smartface.player.AppController;

public final class CommandTask implements Loadable {

	private int              type;
	private String[]         stringArgs;
	private byte[]           byteArgs;
	private Object[]         objectArgs;
	private Object[]		 valueArgs;
	
	
	/**
	 * The reads follow the fixed stream layout, so three of them are discarded but still consumed.
	 * The events sit between the object and value arrays.
	 */
	public final void load(int script, ResourceReader reader) {
		reader.readStringArray(); // not used
		stringArgs = reader.readStringArray();
		reader.readIntArray();	  // not used
		int size = reader.readByte();
		byteArgs = new byte[size];
		for (int i = 0; i < size; i++) {
			byteArgs[i] = reader.readByte();
		}
		
		// The first byte argument is the command type, -1 when there is none.
		if(byteArgs.length > 0){
			type = byteArgs[0];
		}else{
			type = -1;
		}
		
		objectArgs = reader.readObjectArray();
		
		AppController app = AppController.getInstance();
		app.renderer.readEvents(this, reader);
		
		valueArgs = reader.readObjectArray();
		
	}
	
	
	/**
	 * Parses a setting value. A trailing % scales the number by the screen
	 * width (W, X) or height (H, Y), in thousandths.
	 */
	private static int parseDimension(String dim, String s) {
		// An empty value counts as zero.
		if (s.length() == 0) 
			return 0;

		int val;
		// Example: dim "W", text "500%" and a screen width of 240 give 500*240/1000 = 120. A
		// trailing % with any other dim only strips the sign, and text that is not a number throws
		// NumberFormatException to the caller.
		if (s.endsWith("%")) {
			val = Integer.parseInt(s.substring(0, s.length() - 1));
			if (dim.equals("W") || dim.equals("X")) {
				val *= AppController.screenWidth;
				val /= 1000;
			}
			else if (dim.equals("H") || dim.equals("Y")) {
				val *= AppController.screenHeight;
				val /= 1000;
			}
		}
		else {
			val = Integer.parseInt(s);
		}
		return val;
	}
	
	
	
	
	
	/**
	 * Runs the command according to its type.
	 */
	static void execute(CommandTask cmd) {
		
		// After the switch nothing else runs, so break and return end the command the same way.
		switch (cmd.type) {
			// Run in a worker thread [0]
			case 0:
				final DialerThread worker = new DialerThread(cmd);
				worker.start();
				return;
				
			// Go back [1]
			case 1:
				AppController.getInstance().renderer.getUpdateChecker().closeConnections();
				return;
				
			case 2:
				return;
				
			// Queue command [3]
			case 3:
				AppController.getInstance().renderer.getUpdateChecker().start(cmd, true);
				break;
			
			case 4:
				final SettingEntry se = (SettingEntry)cmd.valueArgs[0];
				String url = se.getText();
				if (!url.startsWith("http://"))
					url = "http://" + url;
				
				try {
					final AppController app;
					boolean ok = (app = AppController.getInstance()).midlet.platformRequest(url);
					// In MIDP, platformRequest returns true when the MIDlet must exit before the
					// request can be served, and only then is the confirm dialog shown.
					if (ok) {
						app.showConfirmDialog(4, true, true);
					}
				}
				catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
				
				
			case 5:
				final RecordSet dbo = (RecordSet)cmd.objectArgs[0];
				// The abort flag is cleared before syncing, so a later type 10 command can set it
				// to cancel the sync.
				ResourceDownloader.aborted = false;
				dbo.data.syncRecords(dbo);
				return;
				
			case 6: 
				((MediaItem)cmd.objectArgs[0]).refresh();
				return;
				
			case 7:
				HttpTask t;
				Object v = null;
				String s = null;
				// With two object arguments, the first is the SettingEntry that supplies the value
				// and key and the second is the HttpTask; with one argument, the task's target is
				// set to two nulls.
				if (cmd.objectArgs.length > 1) {
					t = (HttpTask)cmd.objectArgs[1];
					final SettingEntry entry = (SettingEntry)cmd.objectArgs[0];
					v = entry.value;
					s = entry.key;
				}
				else {
					t = (HttpTask)cmd.objectArgs[0];
				}
				t.setTarget(v, s);
				return;
				
			case 8:
				final SettingEntry number = (SettingEntry)cmd.valueArgs[0];
				final SettingEntry text = (SettingEntry)cmd.valueArgs[1];
				final String pNumber = number.getText();
				final String pText = text.getText();
				
				final SmsSender sms = new SmsSender(cmd, pNumber, pText, cmd);
				sms.start();
				return;
			
				
			case 9:
				return;
				
				
			// Cancel database change.
			case 10:
				ResourceDownloader.aborted = true;
				return;
				
			// Queue command execution [11]
			case 11:
				AppController.getInstance().renderer.getUpdateChecker().start(cmd, false);
				break;
			// Set setting [12]
			case 12:
				final SettingEntry o = (SettingEntry)cmd.objectArgs[0];
				final SettingEntry val = (SettingEntry)cmd.valueArgs[0];
				o.setText(val.getText());
				return;
				
			// Increment setting [13]
			case 13:
				final SettingEntry sett;
				if ((sett = (SettingEntry)cmd.objectArgs[0]).value != null) {
					final String dimension = sett.key;
					final String currentText = sett.getText();
					final String d = ((SettingEntry)cmd.valueArgs[0]).getText();
					final String maxim = ((SettingEntry)cmd.valueArgs[1]).getText();
					final int current = parseDimension(dimension, currentText);
					final int delta = parseDimension(dimension, d);
					final int maxVal = parseDimension(dimension, maxim);
					
					// Example: "10" plus "5" with maximum "12" is capped at 12 and raises event
					// 35. The result is stored as a plain number, so a "500%" setting becomes an
					// absolute value after one step.
					if ((current + delta) > maxVal) {	
						AppController app = AppController.getInstance();
						app.renderer.raiseEvent(cmd, 35);
						sett.setText(String.valueOf(maxVal));		
					} else {
					
					sett.setText(String.valueOf(current + delta));
					}
				}
				return;
				
			// Decrement setting [14]
			case 14:
				final SettingEntry sett2;
				if ((sett2 = (SettingEntry)cmd.objectArgs[0]).value != null) {
					final String dimension = sett2.key;
					final String currentText = sett2.getText();
					final String d = ((SettingEntry)cmd.valueArgs[0]).getText();
					final String minim = ((SettingEntry)cmd.valueArgs[1]).getText(); 
					final int current = parseDimension(dimension, currentText);
					final int delta = parseDimension(dimension, d);
					final int minVal = parseDimension(dimension, minim);
					
					// The mirror of the increment: "10" minus "5" with minimum "8" is clamped to 8
					// and raises event 35.
					if ((current - delta) < minVal) {	
						AppController app = AppController.getInstance();
						app.renderer.raiseEvent(cmd, 35);
						sett2.setText(String.valueOf(minVal));		
					} else {
					
					sett2.setText(String.valueOf(current - delta));
					}
				}
				return;	
				
			// Reset item defaults [15]
			case 15:
				final PositionedWidget item = (PositionedWidget)cmd.objectArgs[0];
				item.resetDefaults();
				return;
				
			// Media Stop [16]
			case 16:
				VideoManager.instance().stop();
				return;
				
			// Media play [17]
			case 17:
				final SettingEntry name = (SettingEntry)cmd.valueArgs[0];
				final boolean loop = cmd.stringArgs[0].equals("1");
				VideoManager.instance().play(name.getText(), cmd, loop, false);
				return;
				
			// Media play init [18]
			case 18:
				VideoWidget video = (VideoWidget)cmd.objectArgs[0];
				final boolean videoLoop = cmd.stringArgs[0].equals("1");
				final VideoManager manager = VideoManager.instance();
				if (video.active) {
					manager.current = video;
					manager.play(video.getSource(), cmd, videoLoop, true);
				}
				return;
				
			// Change volume [19]
			case 19:
				final SettingEntry set = (SettingEntry)cmd.valueArgs[0];
				try {
					// Scales the setting text by ten: "5" gives volume 50.
					int vol = Integer.parseInt(set.getText()) * 10;
					VideoManager.instance().setVolume((byte)vol);
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
				return;
				
			// Pause [20]
			case 20:
				VideoManager.instance().pause();
				return;
			// Pause [21]
			case 21:
				VideoManager.instance().pause();
				
				final VideoWidget pausedVideo = (VideoWidget)cmd.objectArgs[0];
				pausedVideo.updateRegion();
				return;
				
			// Leave overlay or go home [22]
			case 22:
				ScreenRenderer renderer = AppController.getInstance().renderer;
				// Only a dialog screen with open overlays steps back; otherwise the home screen is
				// shown.
				if (renderer.activeScreen.dialog && renderer.overlayCount != 0) {
					// Return from overlay.
					renderer.goBack();
					return;
				}
				// Return home.
				AppController.getInstance().renderer.showHome();
				return;
				
			// Leave overlay or go home [23]
			case 23:
				ScreenRenderer renderer2 = AppController.getInstance().renderer;
				if (renderer2.activeScreen.dialog && renderer2.overlayCount != 0) {
					// Return from overlay.
					renderer2.goBack();
					return;
				}
				// cmd.type is 23 in this branch, so only the dialog test decides. A non-dialog
				// screen ends the command without going home.
				if (!renderer2.activeScreen.dialog && cmd.type != 22) {
					break;
				}
				// Return home.
				AppController.getInstance().renderer.showHome();
				return;
			
			// Exit point [24]
			case 24:
				StorageUtil.clear("EX,");			
				AppController.getInstance().shutdown();
				
				// The MIDlet is destroyed only when one exists; shutdown has already run either
				// way.
				if (AppController.getInstance().midlet != null) {
					AppController.getInstance().midlet.notifyDestroyed();
					return;
				}
				
				break;
				
			case 25:
				AppController.getInstance().showCanvas();
				return;
				
			case 26:
    			// In MIDP, setting a null displayable asks for the application to be moved to the
    			// background.
    			Display.getDisplay(AppController.getInstance().midlet).setCurrent(null);	
				return;
				
			// Fire key release [27]
			case 27:
				if (AppController.getInstance().renderer.activeScreen.focused != null) {
					// The owner is notified before the fire key release is delivered to the
					// focused item.
					AppController.getInstance().renderer.activeScreen.focused.notifyOwner();
					// 105 is the fire key code
					AppController.getInstance().renderer.activeScreen.focused.handleKeyRelease(105);
					return;
				}
				break;
	
			// Focus to and center on item [28]
			case 28:
				final TextItem fitem = (TextItem)cmd.objectArgs[0];
				final ContainerScreen owner = fitem.owner;
				owner.setFocus(fitem);
				
				// The focus centre is the midpoint of the item's box: x 10 and right 50 give 30.
				int centerX = (fitem.x + fitem.getRight()) / 2;
				int centerY = (fitem.y + fitem.getBottom()) / 2;
				owner.focusCenter = new Point(centerX, centerY);
				
				return;
				
				// Switch screen
			case 29:
				final ContainerScreen screen = (ContainerScreen)cmd.objectArgs[0];
				final int scID = screen.pageId;
				// The second string argument "1" makes the new screen modal; the overlay is
				// cleared before the switch.
				final boolean modal = cmd.stringArgs[1].equals("1");
				
				// Exit overlay before switching screen.
				AppController.getInstance().renderer.clearOverlay();
				
				// Switch screen.
				AppController.getInstance().renderer.showScreen(scID, modal, false);
				return;
				
				// Set orientation [30]
			case 30: 
				
				final SettingEntry setRot = (SettingEntry)cmd.valueArgs[0];
				// The rotation text must be an integer; a NumberFormatException is not caught
				// here.
				final int rot = Integer.parseInt(setRot.getText());
					
				AppController.getInstance().setOrientation(rot);
				
				break;
				
				
			case 31:
			
				return;
			
			case 32:
				final DataSet dataSet = (DataSet)cmd.objectArgs[0];
				dataSet.addRow();
				// Event codes used with fireEvent in this switch: 0 after filtering, 1 after a
				// cursor move, 2 after adding a row, 3 after deleting one.
				dataSet.fireEvent((byte) 2);
				return;

			case 33:
				final DataSet data = (DataSet)cmd.objectArgs[0];
				data.save();
				return;
				
			case 34:
				final DataSet delData = (DataSet)cmd.objectArgs[0];
				delData.deleteRow();
				delData.fireEvent((byte) 3);
				return;
				
			case 35:
				return;
				
			case 36:
				final DataSet first = (DataSet)cmd.objectArgs[0];
				first.setCursor(0);
				first.fireEvent((byte) 1);
				return;

			case 37:
				final DataSet last = (DataSet)cmd.objectArgs[0];
				// The last row is count - 1, so an empty data set gets cursor -1.
				last.setCursor(last.getRowCount() - 1);
				last.fireEvent((byte) 1);
				return;
				
			case 38:
				final DataSet next = (DataSet)cmd.objectArgs[0];
				// No bound check is made here; the next and previous steps leave range handling to
				// setCursor.
				next.setCursor(next.getCursor() + 1);
				next.fireEvent((byte) 1);
				return;

			case 39:
				final DataSet previous = (DataSet)cmd.objectArgs[0];
				previous.setCursor(previous.getCursor() - 1);
				previous.fireEvent((byte) 1);
				return;

			case 40:
				final DataSet filtered = (DataSet)cmd.objectArgs[0];
				filtered.applyFilters();
				filtered.fireEvent((byte) 0);
				return;
				
			case 41:
				final DataSet positioned = (DataSet)cmd.objectArgs[0];
				final SettingEntry recNo = (SettingEntry)cmd.valueArgs[0];
				final int recordNumber = Integer.parseInt(recNo.getText());
				// Record numbers are 1-based: text "3" moves the cursor to row 2.
				positioned.setCursor(recordNumber-1);
				positioned.fireEvent((byte) 1);
				return;
				
			case 42:			
				AppController.getInstance().renderer.activeScreen.openSubScreen();
				return;
				
			case 43:
				final String checkKey = "firstsms";
				// The "firstsms" entry is removed only when it exists.
				if (RmsStorage.hasEntry(checkKey)) {
					StorageUtil.remove(checkKey);
				}
				return;
				
		}
	}

    static Object[] getValueArgs(CommandTask cmd){
      // Returns the array itself, so callers see and can change this command's value arguments.
      return cmd.valueArgs;
	}
}
