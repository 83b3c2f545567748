package biz.garvitix.smartface.player;

import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * Shows a confirmation form and holds the caller until setDone runs. Cancel exits the MIDlet.
 */
public final class SmsConfirmForm implements CommandListener {

    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    private String message;
    private String sendingLabel;
    private String errorMessage;
    private String number;
    private volatile boolean done;

    public SmsConfirmForm(String phone, String enterText, String sendText,
            String errorText) {
        number = phone;
        message = enterText;
        sendingLabel = sendText;
        errorMessage = errorText;
    }

    /**
     * Sleeps in a 100 ms loop until done is set, and always returns true. The calling thread is
     * blocked the whole time.
     */
    public final boolean show() {
        Form qForm = new Form("SMS Confirmation");
        qForm.append(new StringItem(null, message));
        qForm.addCommand(okCommand);
        qForm.addCommand(cancelCommand);
        qForm.setCommandListener(this);
        Display.getDisplay(AppController.getInstance().midlet).setCurrent(qForm);

        while (!done) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Sending runs on its own thread so this callback returns right away.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            Form waitForm = new Form("Sending");
            Gauge gauge = new Gauge(sendingLabel, false, 2, 0);
            waitForm.append(gauge);
            Display.getDisplay(AppController.getInstance().midlet).setCurrent(waitForm);
            new SmsSenderThread(this).start();
        } else if (command == cancelCommand) {
            exitApp();
        }
    }

    private static void exitApp() {
        AppController.getInstance().midlet.notifyDestroyed();
    }

    static void quit(SmsConfirmForm confirm) {
        exitApp();
    }

    static String getNumber(SmsConfirmForm confirm) {
        return confirm.number;
    }

    /**
     * Always sets done to true, whatever value is passed.
     */
    static void setDone(SmsConfirmForm confirm, boolean value) {
        confirm.done = true;
    }

    /**
     * The error stays on screen for 3000 ms before MonitorTask runs on a new Timer.
     */
    static void showError(SmsConfirmForm confirm) {
        Form errForm = new Form("Error");
        errForm.append(new StringItem(null, confirm.errorMessage));
        Display.getDisplay(AppController.getInstance().midlet).setCurrent(errForm);
        new Timer().schedule(new MonitorTask(confirm), 3000);
    }
}
