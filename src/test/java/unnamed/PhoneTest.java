package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.AppBuilder.refs;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import org.microemu.MIDletBridge;

/** SMS (action 8, the first-run registration) and dialling and links (actions 0 and 4). */
public class PhoneTest {

    private File log;
    private AppBuilder app;
    private int home, sent, failed;

    @Before
    public void setUp() throws Exception {
        // The temporary file is created only to get a unique name and then deleted, so the log
        // holds nothing but what the player writes.
        log = File.createTempFile("sms", ".log");
        log.delete();
        System.setProperty("smartface.sms.log", log.getPath());
        // This clears a failure switch a previous test may have left set.
        System.clearProperty("smartface.sms.fail");
        app = new AppBuilder();
    }

    @After
    public void tearDown() {
        System.clearProperty("smartface.sms.fail");
        log.delete();
    }

    /** Home screen: key 1 runs the action; events 3 and 4 of that action show the screens "sent" and "failed". */
    private void home(int action, String[] strings, int... values) throws Exception {
        sent = app.screen(0xffffff, false, 0, refs());
        failed = app.screen(0xffffff, false, 0, refs());
        // The two values of the command are passed through; events 3 and 4 of the command show the
        // "sent" and "failed" screens.
        int cmd = app.command(action, strings, refs(), values,
                "3", refs(PhoneRecords.show(app, sent)), "4", refs(PhoneRecords.show(app, failed)));
        // Event "30_1" is key 1 on this screen.
        home = app.screen(0xffffff, false, 0, refs(), "30_1", refs(cmd));
        app.screens = refs(home, sent, failed);
    }

    @Test
    public void smsActionSendsTheTextAndRaisesSent() throws Exception {
        // The first value is the number and the second the text; each SMS is logged as
        // "number\ttext\n".
        home(8, new String[0], app.setting(0, "5551234", -1), app.setting(0, "hello", -1));
        PlayerHarness.start(app);
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals(sent, PhoneRecords.screenAfter(home));
        assertEquals("5551234\thello\n", PhoneRecords.read(log));
    }

    @Test
    public void smsThatCannotBeSentRaisesFailed() throws Exception {
        home(8, new String[0], app.setting(0, "5551234", -1), app.setting(0, "hello", -1));
        PlayerHarness.start(app);
        // The switch is set after start and still takes effect, so the player reads it when it
        // sends.
        System.setProperty("smartface.sms.fail", "true");
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals(failed, PhoneRecords.screenAfter(home));
        assertEquals("", PhoneRecords.read(log));
    }

    /** The first run asks to send "UID <userId>"; once sent it is not asked again until action 43 clears it. */
    @Test
    public void registrationIsSentOnceUntilCleared() throws Exception {
        home(43, new String[0]);
        app.userId = "u42";
        app.registrationSms = new String[] {"1234", "Register?", "Sending", "Error"};
        // The confirmation form blocks start, so this thread waits for the form and answers it
        // while start runs.
        Thread user = new Thread() {
            public void run() {
                try {
                    PhoneRecords.choose(PhoneRecords.form("SMS Confirmation"), "OK");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        user.start();
        PlayerHarness.start(app);
        user.join();
        assertEquals(home, PlayerHarness.renderer().activeScreen.pageId);
        assertEquals("1234\tUID u42\n", PhoneRecords.read(log));
        // The "firstsms" entry is written after the send, so this waits up to 50 x 100 ms = 5 s
        // for it.
        for (int k = 0; k < 50 && !RmsStorage.hasEntry("firstsms"); k++) {
            Thread.sleep(100);
        }
        assertTrue(RmsStorage.hasEntry("firstsms"));

        // Restart keeps RMS. With "firstsms" set, no form appears and the log gains no second
        // line.
        PlayerHarness.restart(null);
        assertEquals(home, PlayerHarness.renderer().activeScreen.pageId);
        assertEquals("1234\tUID u42\n", PhoneRecords.read(log));
        // Key 1 runs action 43, which clears the entry, so the next run asks again.
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertFalse(RmsStorage.hasEntry("firstsms"));
    }

    @Test
    public void cancellingTheRegistrationExits() throws Exception {
        assertTrue(exitsAfterRegistration("Cancel", null));
        assertEquals("", PhoneRecords.read(log));
    }

    @Test
    public void aRegistrationThatFailsShowsTheErrorAndExits() throws Exception {
        System.setProperty("smartface.sms.fail", "true");
        assertTrue(exitsAfterRegistration("OK", "Error"));
    }

    /** Starts the app at its first run, chooses that command on the form, waits for the form that follows. */
    private boolean exitsAfterRegistration(String choice, String next) throws Exception {
        home(43, new String[0]);
        app.registrationSms = new String[] {"1234", "Register?", "Sending", "Error"};
        // The app ends while start is still waiting, so start never returns. It runs on a daemon
        // thread so the JVM can still exit.
        Thread player = new Thread() {
            public void run() {
                try {
                    PlayerHarness.start(app);
                } catch (Throwable e) {
                    // the worker waits on the form for good: the app has ended
                }
            }
        };
        player.setDaemon(true);
        player.start();
        Form form = PhoneRecords.form("SMS Confirmation");
        assertNotNull(form);
        // The MIDlet is taken before the choice so that exited() checks the instance that showed
        // the form.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        PhoneRecords.choose(form, choice);
        if (next != null) {
            assertNotNull(PhoneRecords.form(next));
        }
        return PhoneRecords.exited(midlet);
    }

    @Test
    public void dialAsksTheDeviceToCallTheNumber() throws Exception {
        home(0, new String[0], app.setting(0, "5551234", -1));
        PlayerHarness.start(app);
        PlayerHarness.key(Canvas.KEY_NUM1);
        assertEquals("[tel:5551234]", PhoneRecords.requests(1).toString());
    }

    /** A link without a scheme is opened as http; the device opens it while the app runs on, so no dialog. */
    @Test
    public void linkAsksTheDeviceToOpenTheUrl() throws Exception {
        int plain = app.command(4, new String[0], refs(), refs(app.setting(0, "example.com/a", -1)));
        int full = app.command(4, new String[0], refs(), refs(app.setting(0, "http://example.com/b", -1)));
        home = app.screen(0xffffff, false, 0, refs(), "30_1", refs(plain), "30_2", refs(full));
        app.screens = refs(home);
        PlayerHarness.start(app);
        PlayerHarness.key(Canvas.KEY_NUM1);
        PlayerHarness.key(Canvas.KEY_NUM2);
        assertEquals("[http://example.com/a, http://example.com/b]", PhoneRecords.requests(2).toString());
        assertTrue(PhoneRecords.shown(Canvas.class, null) instanceof Canvas);
    }

    @Test
    public void linkThatNeedsTheAppToEndAsksFirst() throws Exception {
        int link = app.command(4, new String[0], refs(), refs(app.setting(0, "example.com", -1)));
        home = app.screen(0xffffff, false, 0, refs(), "30_1", refs(link));
        app.screens = refs(home);
        PlayerHarness.start(app);
        // launch() resets mustExit to false, so it must be set after start.
        PlayerHarness.mustExit = true;
        PlayerHarness.key(Canvas.KEY_NUM1);
        // Cancel keeps the app on its canvas; the second press, answered with Ok, ends it.
        PhoneRecords.choose(PhoneRecords.form("Sample"), "Cancel");
        assertTrue(PhoneRecords.shown(Canvas.class, null) instanceof Canvas);
        PlayerHarness.key(Canvas.KEY_NUM1);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        PhoneRecords.choose(PhoneRecords.form("Sample"), "Ok");
        assertTrue(PhoneRecords.exited(midlet));
    }
}
