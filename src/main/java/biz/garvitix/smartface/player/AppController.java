package biz.garvitix.smartface.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.ContainerScreen;
import unnamed.EditField;
import unnamed.PathHelper;
import unnamed.RmsStorage;
import unnamed.ScreenRenderer;
import unnamed.StorageUtil;

/**
 * Single controller for the player, created once through createInstance. The screen size fields
 * are static and are swapped whenever the orientation changes, so every reader sees logical
 * (rotated) dimensions.
 */
public final class AppController {

    public static boolean locked;
    public MIDlet midlet;
    public Canvas canvas;
    private String locale;
    public SplashScreen splash;
    public static int screenWidth;
    public static int screenHeight;
    public static String serverAddress;
    public static String appId;
    public static String appLabel;
    public static String appTitle;
    public boolean paused;
    public boolean updateRequired;
    public boolean wasPaused;
    private static AppController instance;
    private int state;
    private Image offscreenImage;
    private Image overlayImage;
    private Image offscreenBuffer;
    private Image unknownImage;
    
    public ScreenRenderer renderer;
    public int orientation;
    private static Class resourceClass;

    /**
     * Must run before getInstance is used; until then getInstance returns null.
     */
    public static final void createInstance(MIDlet midlet) {
        instance = new AppController(midlet);
    }

    private AppController(MIDlet midlet) {
        this.midlet = midlet;
        renderer = new ScreenRenderer(this);
        canvas = new PlayerCanvas(this);
        canvas.setFullScreenMode(true);
        splash = new SplashScreen(midlet, canvas);

        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        // String.valueOf turns a missing property into "null", so toUpperCase cannot fail.
        // Anything not starting with TR or AR, including that case, becomes EN.
        locale = String.valueOf(System.getProperty("microedition.locale")).toUpperCase();
        if (locale.startsWith("TR")) {
            locale = "TR";
        } else if (locale.startsWith("AR")) {
            locale = "AR";
        } else {
            locale = "EN";
        }
    }

    /**
     * Loaded lazily. If loading fails, this returns null and the load is tried again on the next
     * call.
     */
    public final Image getUnknownImage() {
        if (unknownImage == null) {
            try {
                PathHelper.getInstance();
                unknownImage = Image.createImage(PathHelper.resolve("/smfres/unknown.png"));
            } catch (Exception ex) {
            }
        }
        return unknownImage;
    }

    public final Image getOffscreenImage() {
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
        }
        return offscreenImage;
    }

    /**
     * A strip screenWidth by 20 pixels, with every pixel black at alpha 0x44 (about 27% opaque).
     * It is built at the width current on first use.
     */
    public final Image getOverlayImage() {
        if (overlayImage == null) {
            int overlayHeight = 20;
            int[] data = new int[screenWidth * overlayHeight];

            int c = 0x44000000;
            for (int i = data.length - 1; i >= 0; i--) {
                data[i] = c;
            }
            overlayImage = Image.createRGBImage(data, screenWidth, overlayHeight, true);
        }
        return overlayImage;
    }

    public final Image getOffscreenBuffer() {
        return offscreenBuffer;
    }

    public static final AppController getInstance() {
        return instance;
    }

    /**
     * Order matters. The entries are reloaded first. If the update marker exists, temporary
     * records are cleared; a "step=1" marker also wipes all storage and reloads before the marker
     * itself is removed. If data.smf is then missing, the bundled files are installed. On failure
     * every record store is deleted and the install runs once more, and that second result is not
     * checked.
     */
    public final void checkPendingUpdate() {
        RmsStorage.loadEntries();
        byte[] bytes = StorageUtil.readBytes("~onupdatenow");
        if (bytes != null) {
            String str = new String(bytes);
            RmsStorage.clearTempRecords();
            if (str.indexOf("step=1") >= 0) {
                RmsStorage.deleteAll();
                RmsStorage.loadEntries();
            }
            StorageUtil.remove("~onupdatenow");
        }
        String dataPath = "data.smf";
        if (!RmsStorage.hasEntry(dataPath)) {
            updateRequired = true;
            boolean result = ResourceUpdater.applyBundledFiles();
            if (!result) {
                RmsStorage.deleteAllRecordStores();
                ResourceUpdater.applyBundledFiles();
            }
        }
    }

    /**
     * Calling with the current mode does nothing. Any change swaps width and height, so modes act
     * as a toggle between two orientations. The swap must happen before updateSize and the buffer
     * allocation so they get the new size. Only mode 1 keeps an offscreen buffer.
     */
    public final void setOrientation(int mode) {
        if (orientation != mode) {
            orientation = mode;
            int w = screenWidth;
            screenWidth = screenHeight;
            screenHeight = w;

            renderer.updateSize();
            renderer.refresh();

            if (orientation == 1) {
                offscreenBuffer = Image.createImage(screenWidth, screenHeight);
            } else {
                offscreenBuffer = null;
                System.gc();
            }

            Vector windows = renderer.windows;
            for (int i = 0; i < windows.size(); i++) {
                ((ContainerScreen) windows.elementAt(i)).invalidateLayout();
            }
            instance.canvas.repaint();
        }
    }

    public final void showCanvas() {
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.setFullScreenMode(true);
    }

    /**
     * Each value is wrapped in '#' and separated by ", ", giving for example "#id#, #title#,
     * #label#, #server#". A null field prints as "null".
     */
    public final String getStateString() {
        StringBuffer stb = new StringBuffer(100);
        stb.append('#');
        stb.append(appId);
        stb.append("#, #");
        stb.append(appTitle);
        stb.append("#, #");
        stb.append(appLabel);
        stb.append("#, #");
        stb.append(serverAddress);
        stb.append('#');
        return stb.toString();
    }

    /**
     * Maps device key codes to the player's codes 101 to 110; unmatched codes come back unchanged.
     * The game-action tests run first, so a code the device also reports as a direction is treated
     * as a direction. Keys 2, 4, 6, 8 and 5 are excluded so they stay digits.
     */
    public final int translateKey(int code) {
        int key = code;
        int g = canvas.getGameAction(code);

        // directions are rotated when orientation is 1
        if (g == Canvas.UP && code != Canvas.KEY_NUM2) {
            key = orientation == 1 ? 103 : 101;
        } else if (g == Canvas.DOWN && code != Canvas.KEY_NUM8) {
            key = orientation == 1 ? 104 : 102;
        } else if (g == Canvas.LEFT && code != Canvas.KEY_NUM4) {
            key = orientation == 1 ? 102 : 103;
        } else if (g == Canvas.RIGHT && code != Canvas.KEY_NUM6) {
            key = orientation == 1 ? 101 : 104;
        } else if (code == -7 || code == -4 || code == -22 || code == -19) {
            key = 106;
        } else if (code == -6 || code == -1 || code == -21) {
            key = 107;
        } else if (code == Canvas.KEY_STAR) {
            key = 108;
        } else if (code == Canvas.KEY_POUND) {
            key = 109;
        } else if ((g == Canvas.FIRE && code != Canvas.KEY_NUM5) || code == -5) {
            key = 105;
        } else if (code == -8) {
            key = 110;
        }
        return key;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final void shutdown() {
        renderer.getItemRegistry().refreshAll();
        getInstance().getUnknownImage();
        RmsStorage.removePending();
    }

    /**
     * On OutOfMemoryError, runs the collector and retries once. An exception in either attempt
     * gives the unknown image, which may be null. An error thrown by the retry propagates.
     */
    public final Image loadImage(InputStream stream) {
        Image img = null;
        try {
            img = Image.createImage(stream);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            try {
                img = Image.createImage(stream);
            } catch (Exception ex) {
                img = getUnknownImage();
            }
        } catch (Exception ex) {
            img = getUnknownImage();
        }
        return img;
    }

    /**
     * Same recovery as loadImage, but reads the whole array from offset 0.
     */
    public final Image loadImageBytes(byte[] data, int bitmapIndex) {
        Image img = null;
        try {
            img = Image.createImage(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            System.gc();
            System.gc();
            try {
                img = Image.createImage(data, 0, data.length);
            } catch (Exception ex) {
                img = getUnknownImage();
            }
        } catch (Exception ex) {
            img = getUnknownImage();
        }
        return img;
    }

    /**
     * Only OutOfMemoryError is handled on the first attempt. Other exceptions from it reach the
     * caller.
     */
    public final Image createImageFromRgb(int[] rgb, int width, int height,
            boolean contains) {
        Image img = null;
        try {
            img = Image.createRGBImage(rgb, width, height, true);
        } catch (OutOfMemoryError err) {
            System.gc();
            System.gc();
            try {
                img = Image.createRGBImage(rgb, width, height, true);
            } catch (Exception ex) {
                img = getUnknownImage();
            }
        }
        return img;
    }

    /**
     * Index 0 to 3 is OK, Cancel, Delete and Edit. Only TR gets Turkish; every other locale, AR
     * included, gets English. Any other index returns null.
     */
    public final String getButtonLabel(int index) {
        if (locale.equals("TR")) {
            switch (index) {
                case 0:
                    return "Tamam";
                case 1:
                    return "\u0130ptal";
                case 2:
                    return "Sil";
                case 3:
                    return "D\u00fczenle";
            }
        } else {
            switch (index) {
                case 0:
                    return "Ok";
                case 1:
                    return "Cancel";
                case 2:
                    return "Delete";
                case 3:
                    return "Edit";
            }
        }
        return null;
    }

    /**
     * Types 1 to 4 choose the message; any other type shows an empty one. When not cancellable,
     * the handler receives a null cancel command.
     */
    public final void showConfirmDialog(int type, boolean b,
            boolean cancellable) {
        String message = "";
        switch (type) {
            case 1:
                message = "There is not enough memory to update. Even so, do you want to go on ?";
                break;
            case 2:
                message = "There is not enough memory to update with backup. Even so, do you want to go on ?";
                break;
            case 3:
            case 4:
                message = "To go link, application must be shut down. Do you want to go link ?";
                break;
        }

        // Concatenation turns a null title into "null" rather than failing.
        Form qForm = new Form("" + instance.renderer.title);
        qForm.append(new StringItem("", message, StringItem.PLAIN));
        Command cancelCommand = null;
        Command okCommand = new Command(getButtonLabel(0), Command.OK, 1);
        qForm.addCommand(okCommand);
        if (cancellable) {
            cancelCommand = new Command(getButtonLabel(1), Command.CANCEL, 2);
            qForm.addCommand(cancelCommand);
        }
        qForm.setCommandListener(new CommandHandler(this, cancelCommand, type, okCommand));
        Display.getDisplay(instance.midlet).setCurrent(qForm);
    }

    public final void showTextEditor(EditField textField) {
        Command okCommand = new Command(getButtonLabel(0), Command.OK, 1);
        Command cancelCommand = new Command(getButtonLabel(1), Command.CANCEL, 2);
        // A maxLength of zero or less falls back to 1000 characters. Password mode wins over
        // numeric.
        int mc = textField.maxLength <= 0 ? 1000 : textField.maxLength;
        int ic = TextField.ANY;
        if (textField.passwordMode) {
            ic = TextField.PASSWORD;
        } else if (textField.numeric) {
            ic = TextField.NUMERIC;
        }
        TextBox box;
        // TextBox rejects text that exceeds the size or breaks the constraint. In that case the
        // editor opens empty.
        try {
            box = new TextBox("Edit", textField.getText(), mc, ic);
        } catch (Exception ex) {
            box = new TextBox("Edit", "", mc, ic);
        }
        box.addCommand(okCommand);
        box.addCommand(cancelCommand);
        Display.getDisplay(instance.midlet).setCurrent(box);
        box.setCommandListener(new TextBoxCommandListener(this, box, cancelCommand, okCommand, textField));
    }

    /**
     * data.smf starts with a block length. A value of 1000000 or more is followed by the real
     * length in the next int. The block is skipped, four UTF strings are skipped, and the fifth is
     * the title. Returns null on an I/O error.
     */
    public static String readAppTitle() {
        String str = null;

        Class res = resourceClass;
        if (res == null) {
            res = AppController.class;
            resourceClass = res;
        }
        PathHelper.getInstance();
        DataInputStream dis = new DataInputStream(res.getResourceAsStream(PathHelper.resolve("/smfres/data.smf")));
        try {
            int arrSize;
            int readed;

            arrSize = dis.readInt();
            if (arrSize >= 1000000) {
                arrSize = dis.readInt();
            }
            readed = 0;
            while (readed != arrSize) {
                readed += dis.skip(arrSize - readed);
            }
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            dis.readUTF();
            str = dis.readUTF();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * In orientation 1, a logical rectangle is mapped to canvas coordinates. Take a 240-wide
     * canvas, so screenHeight is 240: x=10, y=20, w=50, h=30 repaints (190, 10, 30, 50).
     */
    public final void repaintRegion(int x, int y, int w,
            int h) {
        if (orientation == 1) {
            canvas.repaint(screenHeight - y - h, x, h, w);
        } else {
            canvas.repaint(x, y, w, h);
        }
    }

    /**
     * A pending update is applied and the non-cancellable shutdown dialog is shown instead of
     * reloading. Otherwise every cached image and the renderer are dropped before collecting, so
     * the new renderer loads with that memory free.
     */
    public final void reinitialize() {
        byte[] bytes = StorageUtil.readBytes("~onupdatenow");
        if (bytes != null) {
            checkPendingUpdate();
            showConfirmDialog(3, true, false);
            return;
        }
        renderer.release();
        renderer = null;
        offscreenImage = null;
        overlayImage = null;
        offscreenBuffer = null;
        unknownImage = null;
        System.gc();
        System.gc();
        renderer = new ScreenRenderer(this);
        splash = new SplashScreen(midlet, canvas);
        state = 1;

        try {
            renderer.load(splash, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reset to 0 even when load throws.
        state = 0;
        splash = null;
    }

    static int getState(AppController controller) {
        return controller.state;
    }
}
