package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import biz.garvitix.smartface.player.AppController;
import biz.garvitix.smartface.player.ProgressListener;
import biz.garvitix.smartface.player.SmsConfirmForm;
import biz.garvitix.smartface.player.TaskQueueThread;
import biz.garvitix.smartface.player.UpdateChecker;

/**
 * The engine of the player: it loads the application from data.smf, holds
 * its screens, timers, resources, fonts and data sets, runs the actions
 * bound to events and paints the screen shown.
 *
 * Its own record (object type 2, the first object of data.smf):
 * <pre>
 * UTF appId, UTF appLabel, UTF server address (serverAddress), UTF appTitle,
 * UTF title (the application's name, kept in "smfproperties"), UTF userId,
 * int reference screen height, int[] screen heights, int[] font sizes,
 * flags: bit 0 the device has a keyboard, bit 1 the caret stays drawn,
 * String[] registration SMS (none, or number, text, sending text, error text),
 * byte n, n object refs: the screens, the first one is the home screen,
 * the resource list (ValueParser records: a header, one "." record for
 * each resource with resId, type, wsId, pId, onDemand and text, then ",").
 * </pre>
 * The event bindings that every object's record carries (readEvents):
 * byte n, n times (UTF event key, byte m, m object refs to CommandTasks).
 * An event key is the event number, or a number and a detail as in "30_105".
 */
public final class ScreenRenderer implements Loadable {

    private AppController controller;
    private Timer timer = new Timer();
    private TaskQueueThread taskQueue = new TaskQueueThread();
    private ResourceTable resources = new ResourceTable();
    private FontManager fontManager = new FontManager();
    private ItemRegistry itemRegistry = new ItemRegistry();
    private UpdateChecker updateChecker = new UpdateChecker();
    private Hashtable events = new Hashtable();
    private Vector history = new Vector();
    private ContainerScreen home;
    private int referenceHeight;
    private int[] screenHeights;
    private int[] fontSizes;
    private String[] registrationSms;

    public ContainerScreen activeScreen;
    public Vector windows = new Vector();
    public int overlayCount;
    public String title;
    public String userId;
    public int scaleX;
    public int scaleY;
    public boolean hasKeyboard;
    public boolean keepAwake;

    public ScreenRenderer(AppController controller) {
        this.controller = controller;
    }

    static AppController getController(ScreenRenderer renderer) {
        return renderer.controller;
    }

    public final void load(int id, ResourceReader reader) {
        AppController.appId = reader.readString();
        AppController.appLabel = reader.readString();
        AppController.serverAddress = reader.readString();
        // A Smartface-Server property in the application descriptor overrides the address from
        // data.smf; with no midlet the file's address stays.
        String server = controller.midlet == null ? null : controller.midlet.getAppProperty("Smartface-Server");
        if (server != null) {
            AppController.serverAddress = server;
        }
        AppController.appTitle = reader.readString();
        title = reader.readString();
        userId = reader.readString();
        referenceHeight = reader.readInt();
        screenHeights = reader.readIntArray();
        fontSizes = reader.readIntArray();
        hasKeyboard = reader.readFlag(0);
        keepAwake = reader.readFlag(1);
        registrationSms = reader.readStringArray();
        windows = reader.readVector();
        // The first screen is the home screen; an empty list throws here.
        home = (ContainerScreen) windows.elementAt(0);
        // The resource list follows on the same stream, so ValueParser goes on from where this
        // reader stands.
        ValueParser.source = reader.getStream();
        resources.parse();
        // Runs after the height and font tables are read, since updateSize uses them.
        updateSize();
    }

    /**
     * Loads the application while the listener shows the progress, then
     * shows the home screen. After an update the registration is not asked again.
     */
    public final void load(ProgressListener listener, boolean reload) {
        try {
            // On a read error nothing more happens: no registration and no home screen.
            ResourceReader.open("data.smf").load(listener, 0);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The registration SMS needs all four texts and is asked only while no "firstsms" entry is
        // stored.
        if (!reload && registrationSms.length >= 4 && !RmsStorage.hasEntry("firstsms")) {
            new SmsConfirmForm(registrationSms[0], registrationSms[1], registrationSms[2], registrationSms[3]).show();
        }
        itemRegistry.resetAll();
        // back is true so, on a reload, the screen shown before is released instead of being
        // stacked.
        showScreen(home.pageId, false, true);
    }

    /** Stops the timers and the worker, and frees the screen shown. */
    public final void release() {
        // A cancelled Timer takes no new tasks; schedule throws IllegalStateException after
        // release.
        timer.cancel();
        if (activeScreen != null) {
            activeScreen.release();
        }
        taskQueue.stop();
    }

    public final void paint(Graphics g) {
        if (activeScreen == null) {
            return;
        }
        Image buffer = controller.getOffscreenBuffer();
        // Orientation 1 paints into the offscreen buffer and draws it turned a quarter turn;
        // without a buffer it paints unrotated.
        if (controller.orientation == 1 && buffer != null) {
            activeScreen.paint(buffer.getGraphics());
            g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            activeScreen.paint(g);
        }
    }

    /** The sizes that relative coordinates and fonts depend on, after a start or a rotation. */
    public final void updateSize() {
        scaleX = AppController.screenWidth;
        scaleY = AppController.screenHeight;
        fontManager.setSizeForScreen(referenceHeight, screenHeights, fontSizes);
    }

    /** Lays the screen shown out again and repaints it. */
    public final void refresh() {
        if (activeScreen != null) {
            activeScreen.invalidateLayout();
            activeScreen.layout();
        }
    }

    public final ContainerScreen getScreen(int pageId) {
        for (int i = 0; i < windows.size(); i++) {
            ContainerScreen screen = (ContainerScreen) windows.elementAt(i);
            if (screen.pageId == pageId) {
                return screen;
            }
        }
        return null;
    }

    /**
     * Shows a screen. A dialog screen stays over the one before it,
     * which action 22 or 23 comes back to; any other screen, modal or not,
     * ends the history, since 22 and 23 go home from it;
     * back is true when the screen is shown again on the way back.
     */
    public final void showScreen(int pageId, boolean modal, boolean back) {
        ContainerScreen screen = getScreen(pageId);
        ContainerScreen previous = activeScreen;
        if (screen == null || screen == previous) {
            return;
        }
        if (previous != null) {
            // The outgoing screen is drawn into the offscreen image before it may be released
            // below.
            previous.paint(controller.getOffscreenImage().getGraphics());
            // Going back never stacks: the screen left is released, so moving back and forth does
            // not grow the history.
            if (!back && (modal || screen.dialog)) {
                history.addElement(previous);
                overlayCount++;
            } else {
                previous.release();
            }
        }
        // A modal screen that is not a dialog stacks the previous one here only to release it at
        // once; overlayCount returns to 0.
        if (!screen.dialog) {
            for (int i = 0; i < history.size(); i++) {
                ((ContainerScreen) history.elementAt(i)).release();
            }
            history.removeAllElements();
            overlayCount = 0;
        }
        activeScreen = screen;
        screen.setSlidePending(true);
        screen.layout();
        schedule(new RepaintTask(this), 100L);
    }

    public final void showHome() {
        showScreen(home.pageId, false, true);
    }

    /** Leaves a dialog: it slides out when it has a slide effect, then the screen under it is back. */
    public final void goBack() {
        // Only slide effects 1 to 4 slide out first; any other value closes at once.
        if (activeScreen.slideEffect > 0 && activeScreen.slideEffect <= 4) {
            activeScreen.startSlideTransition();
        } else {
            closeDialog(activeScreen);
        }
    }

    final void closeDialog(ContainerScreen dialog) {
        // Only the dialog shown can close, and only with a screen under it; a late or repeated
        // call does nothing.
        if (dialog != activeScreen || history.isEmpty()) {
            return;
        }
        dialog.release();
        activeScreen = (ContainerScreen) history.lastElement();
        history.removeElementAt(history.size() - 1);
        // overlayCount follows the history size.
        overlayCount--;
        activeScreen.invalidate();
    }

    /** Closes the options menu's dimming before another screen is shown. */
    public final void clearOverlay() {
        if (activeScreen != null) {
            activeScreen.setOverlayVisible(false);
        }
    }

    /** Reads the event bindings of an object. */
    public final void readEvents(Object owner, ResourceReader reader) {
        int count = reader.readByte();
        Hashtable bindings = new Hashtable();
        for (int i = 0; i < count; i++) {
            String key = reader.readString();
            // A repeated key replaces the earlier one.
            bindings.put(key, reader.readObjectArray());
        }
        // Objects with no bindings get no entry, so raiseEvent finds nothing for them; a second
        // read for the same owner replaces its bindings.
        if (count > 0) {
            events.put(owner, bindings);
        }
    }

    public final void raiseEvent(Object source, int event) {
        // The number becomes the key as text: 30 looks up "30", never a detailed key such as
        // "30_105".
        raiseEvent(source, String.valueOf(event));
    }

    /** Runs the actions bound to the source's event, in order, on the worker. */
    public final void raiseEvent(Object source, String event) {
        Hashtable bindings = (Hashtable) events.get(source);
        Object[] actions = bindings == null ? null : (Object[]) bindings.get(event);
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                // Every entry must be a CommandTask; each is queued separately and runs in order
                // on the worker, not on the caller's thread.
                taskQueue.enqueue(new CommandRunner((CommandTask) actions[i]));
            }
        }
    }

    public final void schedule(TimerTask task, long delay, long period) {
        // All tasks share one Timer thread, so a slow task delays every other one.
        timer.schedule(task, delay, period);
    }

    public final void schedule(TimerTask task, long delay) {
        timer.schedule(task, delay);
    }

    public final TaskQueueThread getTaskQueue() {
        return taskQueue;
    }

    public final ResourceTable getResources() {
        return resources;
    }

    public final FontManager getFontManager() {
        return fontManager;
    }

    public final ItemRegistry getItemRegistry() {
        return itemRegistry;
    }

    public final UpdateChecker getUpdateChecker() {
        return updateChecker;
    }
}
