package unnamed;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.TaskQueueThread;

/**
 * Starts the real player (SmartfaceMidlet) in MicroEmulator without a window,
 * on an app written by AppBuilder into the test classes' /smfres/ folder,
 * which comes before the sample app on the class path.
 */
public final class PlayerHarness {

    /** The URLs the player asked the device to open (platformRequest). */
    public static final Vector platformRequests = new Vector();

    /** What the device answers a platformRequest: true when the player must end first. */
    public static boolean mustExit;

    private static Common emulator;

    /**
     * This context has no window: NoUiDisplayComponent paints nowhere, and tests read pixels
     * through paint().
     */
    private static final EmulatorContext context = new EmulatorContext() {
        private final DisplayComponent display = new NoUiDisplayComponent();
        private final InputMethod input = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fonts = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() {
            return display;
        }

        public InputMethod getDeviceInputMethod() {
            return input;
        }

        public DeviceDisplay getDeviceDisplay() {
            return deviceDisplay;
        }

        public FontManager getDeviceFontManager() {
            return fonts;
        }

        // Resources come from the current MIDlet's class, so the /smfres/ written under the test
        // classes is found before the sample app's.
        public InputStream getResourceAsStream(String name) {
            return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
        }

        // Every URL is recorded; the answer tells the player whether it must end first.
        public boolean platformRequest(String url) {
            platformRequests.addElement(url);
            return mustExit;
        }
    };

    /** The folder the player's bundled files are read from. */
    public static File smfres() throws Exception {
        // This is the smfres folder beside the test classes, taken from AppBuilder's code source
        // location.
        return new File(new File(AppBuilder.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "smfres");
    }

    /** Writes the app where the player finds its bundled files. */
    public static void install(AppBuilder app) throws Exception {
        // The old folder is deleted first so that no file of an earlier app is left behind.
        delete(smfres());
        app.writeTo(smfres());
    }

    /** Starts the player afresh (empty RMS) on the app; extra emulator arguments may follow. */
    public static void start(AppBuilder app, String... args) throws Exception {
        install(app);
        // The previous run's renderer is released before a new emulator is built.
        stop();
        emulator = new Common(context);
        List params = new ArrayList();
        // An in-memory RMS makes each start begin empty; restart reuses the emulator and so keeps
        // it.
        params.add("--rms");
        params.add("memory");
        // Loading the MIDlet with the system class loader lets the test read the same
        // AppController statics the player sets.
        params.add("--appclassloader");
        params.add("system");
        for (String a : args) {
            params.add(a);
        }
        params.add("biz.garvitix.smartface.player.SmartfaceMidlet");
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        launch();
    }

    /** Starts the player again with what RMS holds; a new app is installed first when one is given. */
    public static void restart(AppBuilder app) throws Exception {
        if (app != null) {
            install(app);
        }
        stop();
        launch();
    }

    private static void launch() throws Exception {
        // These are cleared on every launch, so a test sets mustExit only after start or restart.
        platformRequests.removeAllElements();
        mustExit = false;
        emulator.initMIDlet(true);
        idle();
    }

    private static void stop() {
        AppController app = AppController.getInstance();
        if (app != null && app.renderer != null) {
            app.renderer.release();
        }
    }

    public static AppController app() {
        return AppController.getInstance();
    }

    public static ScreenRenderer renderer() {
        return AppController.getInstance().renderer;
    }

    /** Waits until the worker thread has run everything queued, and what that queued in turn. */
    public static void idle() throws Exception {
        // A probe task is queued; when it runs it checks whether anything was queued behind it. If
        // something was, the probe repeats, for at most 50 rounds.
        for (int round = 0; round < 50; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            TaskQueueThread queue = renderer().getTaskQueue();
            // The pending queue is a private field, read by reflection.
            Field f = TaskQueueThread.class.getDeclaredField("queue");
            f.setAccessible(true);
            final Vector pending = (Vector) f.get(queue);
            final boolean[] empty = new boolean[1];
            queue.enqueue(new Runnable() {
                public void run() {
                    empty[0] = pending.isEmpty();
                    done.countDown();
                }
            });
            if (!done.await(20, TimeUnit.SECONDS)) {
                throw new IllegalStateException("the worker thread is stuck");
            }
            if (empty[0]) {
                return;
            }
        }
    }

    /** Presses and releases a device key (Canvas key code), then waits for the actions it ran. */
    public static void key(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        // Key events are handled on the display thread. Waiting there first means the worker tasks
        // they queue exist before idle() checks.
        onDisplay(null);
        idle();
    }

    /** Runs the task on the device's event thread, after the keys and paints queued there before it. */
    static void onDisplay(final Runnable task) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                if (task != null) {
                    task.run();
                }
                done.countDown();
            }
        });
        // Returns after 20 s even when the task has not run.
        done.await(20, TimeUnit.SECONDS);
    }

    /**
     * Key codes for key() other than the Canvas number keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** What the player paints now (painted on the device's event thread, as the canvas is). */
    public static Image paint() throws Exception {
        final Image img = Image.createImage(AppController.screenWidth, AppController.screenHeight);
        onDisplay(new Runnable() {
            public void run() {
                renderer().paint(img.getGraphics());
            }
        });
        return img;
    }

    /** The RGB colour of a pixel of what the player paints now. */
    public static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        paint().getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    static void delete(File f) {
        // listFiles gives null for a plain or missing file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
