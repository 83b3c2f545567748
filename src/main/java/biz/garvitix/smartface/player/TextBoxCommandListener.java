/*
 * Handles commands on a text-entry TextBox: OK copies the entered string into the EditField and
 * returns to the canvas, and Cancel returns to the canvas without changing the field.
 */
package biz.garvitix.smartface.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import unnamed.EditField;

final class TextBoxCommandListener implements CommandListener {

	private final TextBox textBox;
	private final Command cancelCommand;
	private final Command okCommand;
	private final EditField target;

	TextBoxCommandListener(AppController controller, TextBox textBox,
			Command cancelCommand, Command okCommand, EditField target) {
		this.textBox = textBox;
		this.cancelCommand = cancelCommand;
		this.okCommand = okCommand;
		this.target = target;
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		// Commands from any other displayable are ignored, and commands are matched by reference
		// against the ones passed to the constructor.
		if (displayable == textBox) {
			if (command == cancelCommand) {
				AppController.getInstance().showCanvas();
			} else if (command == okCommand) {
				target.setText(textBox.getString());
				AppController.getInstance().showCanvas();
			}
		}
	}

}
