package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Records of the phone and media objects, in the order their load reads them, and what their tests share. */
final class PhoneRecords {

    /** A VideoWidget (type 19): data column ("" for none), box, video resource id, shown, events. */
    static int video(AppBuilder app, String column, int x, int y, int w, int h, int videoId, boolean shown,
            Object... events) throws IOException {
        int id = app.add(19);
        // shown is written twice: once among the flags and once as a byte.
        app.rec(id).utf(column).bounds(x, y, w, h).i(videoId).flags(shown).b(shown ? 1 : 0).b(0).events(events);
        return id;
    }

    /** Action 29: show that screen. */
    static int show(AppBuilder app, int screen) throws IOException {
        return app.command(29, new String[] {"", "0"}, AppBuilder.refs(screen), AppBuilder.refs());
    }

    /** A tenth of a second of silence as a wav file. */
    static byte[] wav() throws IOException {
        // 8000 Hz, 16 bit, mono, signed, little endian: two bytes a frame, so 1600 bytes are 800
        // frames, a tenth of a second.
        AudioFormat f = new AudioFormat(8000f, 16, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), f, 800),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** Waits (at most 10 s) until the player shows another screen than that one; returns the one shown. */
    static int screenAfter(int pageId) throws Exception {
        // 100 rounds of 100 ms; idle lets the player run between checks.
        for (int k = 0; k < 100 && PlayerHarness.renderer().activeScreen.pageId == pageId; k++) {
            Thread.sleep(100);
            PlayerHarness.idle();
        }
        return PlayerHarness.renderer().activeScreen.pageId;
    }

    /** Waits (at most 10 s) for the device to be asked to open n URLs. */
    static Vector requests(int n) throws Exception {
        // Returns the shared list even on timeout, so callers check its size themselves.
        for (int k = 0; k < 100 && PlayerHarness.platformRequests.size() < n; k++) {
            Thread.sleep(100);
        }
        return PlayerHarness.platformRequests;
    }

    /** Waits (at most 10 s) for a form with that title on the display; null if none came. */
    static Form form(String title) throws Exception {
        Displayable d = shown(Form.class, title);
        // shown returns whatever is current when it gives up, so the class and title are checked
        // again here.
        return d instanceof Form && title.equals(d.getTitle()) ? (Form) d : null;
    }

    /** Waits (at most 10 s) for a displayable of that class (and title, unless null); returns what is shown. */
    static Displayable shown(Class type, String title) throws Exception {
        Displayable d = null;
        for (int k = 0; k < 100; k++) {
            // The MIDlet access is null until a MIDlet is running; keep polling until then.
            DisplayAccess da = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
            d = da == null ? null : da.getCurrent();
            if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) {
                break;
            }
            Thread.sleep(100);
        }
        return d;
    }

    /** Chooses the command with that label on the form, as the user does (on the device's event thread). */
    static void choose(final Form form, String label) throws Exception {
        // getCommands is not public, so it is reached by reflection.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(form);
        for (int k = 0; k < commands.size(); k++) {
            final Command c = (Command) commands.elementAt(k);
            if (c.getLabel().equals(label)) {
                final DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
                // Runs on the display's event thread, as a real command does, so the test thread
                // does not race the player.
                da.getDisplay().callSerially(new Runnable() {
                    public void run() {
                        da.commandAction(c, form);
                    }
                });
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** Whether the MIDlet told the device that it has ended (notifyDestroyed); waits at most 10 s for it. */
    static boolean exited(MIDlet midlet) throws Exception {
        // The destroyed field is not public, so it is read by reflection.
        Field f = MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        for (int k = 0; k < 100 && !f.getBoolean(midlet); k++) {
            Thread.sleep(100);
        }
        return f.getBoolean(midlet);
    }

    static String read(File f) throws IOException {
        // A missing file reads as the empty string.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }
}
