package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

/**
 * The loading panel (object type 18), a widget on a screen that shows what a
 * network job is doing: a message for the stage, the bytes loaded and a
 * progress bar. Stage codes: 0 checking for an update, 1 downloading the
 * interface update, 2 downloading / receiving, 3 sending, 4 done, 5 error,
 * 6 no update, 9 server error, 10 connecting.
 *
 * Record: x, y, width, height (readLayout), int background colour, int border
 * colour, int bar colour, int text colour, byte border width, String[] the
 * message of each stage code, flags (bit 0 shown at start), byte raised,
 * the event bindings.
 */
public final class LoadingScreen extends BoxWidget implements Loadable {

    /**
     * Made once and reused for every call made while the shown screen has no panel, so getInstance
     * never returns null.
     */
    private static LoadingScreen shared;

    private String[] messages = new String[0];
    private int barColor;
    private int textColor;
    private int stage;
    private int progress;
    private int loadedBytes;
    private long deadline;

    public final void load(int id, ResourceReader reader) {
        this.pageId = id;
        readLayout(reader);
        // The file stores colours BGR; Graphics.setColor wants RGB.
        int bgColor = Scroller.reverseColorBytes(reader.readInt());
        int borderColor = Scroller.reverseColorBytes(reader.readInt());
        this.barColor = Scroller.reverseColorBytes(reader.readInt());
        this.textColor = Scroller.reverseColorBytes(reader.readInt());
        // Normal and active states share the same colours; not transparent, roundness 0.
        setBorder(borderColor, bgColor, borderColor, bgColor, reader.readByte(), false, 0);
        this.messages = reader.readStringArray();
        this.active = this.wantActive = reader.readFlag(0);
        this.savedActive = this.activeFlag = reader.readByte() == 1;
        AppController.getInstance().renderer.readEvents(this, reader);
    }

    /** The loading panel of the screen shown, or null when it has none. */
    public static LoadingScreen getCurrent() {
        ContainerScreen screen = AppController.getInstance().renderer.activeScreen;
        if (screen != null) {
            // Only the screen's direct children are searched, and the first panel found wins.
            for (int i = 0; i < screen.children.size(); i++) {
                if (screen.children.elementAt(i) instanceof LoadingScreen) {
                    return (LoadingScreen) screen.children.elementAt(i);
                }
            }
        }
        return null;
    }

    /** The loading panel of the screen shown, or one on no screen that shows nothing. */
    public static LoadingScreen getInstance() {
        LoadingScreen current = getCurrent();
        if (current != null) {
            return current;
        }
        if (shared == null) {
            shared = new LoadingScreen();
        }
        return shared;
    }

    static long getDeadline(LoadingScreen screen) {
        return screen.deadline;
    }

    static int getProgress(LoadingScreen screen) {
        return screen.progress;
    }

    static int getStage(LoadingScreen screen) {
        return screen.stage;
    }

    /**
     * The stage indexes messages; a stage with no message shows empty text.
     */
    public final void setStage(int stage) {
        this.stage = stage;
        updateRegion();
    }

    /** Percent done. */
    public final void setProgress(int percent) {
        // Not clamped here; paint keeps the bar within 0 to 100.
        this.progress = percent;
        updateRegion();
    }

    public final void setLoadedBytes(int bytes) {
        this.loadedBytes = bytes;
        updateRegion();
    }

    /** Starts a progress run. */
    public final void begin() {
        this.progress = 0;
        this.loadedBytes = 0;
        updateRegion();
    }

    /** Ends a progress run: the bar is full. */
    public final void end() {
        this.progress = 100;
        updateRegion();
    }

    public final void setResult(boolean ok) {
        setStage(ok ? 4 : 5);
    }

    public final void hide() {
        this.active = false;
        updateRegion();
    }

    /** Hides the panel after ms when the run is over by then (IdleCheckTask). */
    public final void hideAfter(int ms) {
        // The deadline is kept for IdleCheckTask, which reads it through getDeadline; a later call
        // replaces it.
        this.deadline = System.currentTimeMillis() + ms;
        AppController.getInstance().renderer.schedule(new IdleCheckTask(this), ms);
    }

    /** A property (X, Y, W, H, colours) changed: paint the panel again. */
    public final void propertyChanged(String key) {
        updateRegion();
    }

    public final void paint(Graphics g) {
        // A hidden panel paints nothing, not even its border.
        if (!this.active) {
            return;
        }
        paintBorder(g, false);
        // Two pixels of padding inside the border.
        int inset = this.border.borderWidth + 2;
        // A stage at or beyond the message count shows no text.
        String text = this.stage < this.messages.length ? this.messages[this.stage] : "";
        if (this.loadedBytes > 0) {
            // Whole kilobytes, rounded down: 1536 bytes show "1 KB", 500 bytes show "0 KB".
            text = new StringBuffer(text).append(' ').append(this.loadedBytes / 1024).append(" KB").toString();
        }
        Font font = Font.getDefaultFont();
        g.setFont(font);
        g.setColor(this.textColor);
        g.drawString(text, this.x + this.width / 2, this.y + inset, Graphics.TOP | Graphics.HCENTER);
        // Clamped so an out-of-range value draws neither a negative nor an overlong bar.
        int percent = Math.max(0, Math.min(100, this.progress));
        g.setColor(this.barColor);
        // A 4 px bar along the bottom inside the padding: width 100 and border 2 give inset 4, so
        // 45% fills 92 * 45 / 100 = 41 px.
        g.fillRect(this.x + inset, this.y + this.height - inset - 4, (this.width - 2 * inset) * percent / 100, 4);
    }
}
