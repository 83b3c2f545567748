/*
 * Builds one screen from a resource stream, then lays out, focuses, paints and routes keys for its
 * child widgets. load must run first: it reads colours, flags, slide settings and children in
 * stream order, keeping at most one ListMenu apart from the other children. layout() then sizes
 * the screen against the display, lays out every child, picks the initial focus, loads the
 * background image and may start a slide-in MenuOverlay. After that, paint, keyPressed and
 * setFocus all work from the shared focused, listMenu, menuShown, overlayVisible and transition
 * fields, and release frees the children and the background image.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public final class ContainerScreen extends BoxWidget implements Loadable, Paintable, CommandListener {
    /**
     * Midpoint of the focused item's box, set in layout(); an item spanning x 10 to 50 gives a
     * centre x of 30.
     */
    public Point focusCenter = null;
    public boolean dialog;
    public TextItem focused;
    public Vector pending;
    /**
     * The ...Default fields hold the values read by load so resetDefaults can put back what
     * setProperty changed.
     */
    private boolean bgTransparent;
    private boolean bgTransparentDefault;
    private int bgColor;
    private int defaultBgColor;
    public Image bgImage;
    private Rect bgRect;
    /**
     * Passed to ImageWidget.drawImage when the background image is painted.
     */
    private int imageSlotX;
    private int imageSlotY;
    public int bgImageId;
    private int defaultBgImageId;
    /**
     * The screen's one ListMenu, kept out of children and allChildren; if the stream holds
     * several, the last one read wins.
     */
    private ListMenu listMenu = null;
    private boolean menuShown = false;
    /**
     * Only the PositionedWidget children; used for geometry, focus choice and painting.
     */
    public Vector children;
    /**
     * Every child except the ListMenu; used for per-element layout, release and findElement.
     */
    public Vector allChildren;
    /**
     * Starts true and is cleared at the end of each layout() pass.
     */
    public boolean active3 = true;
    /**
     * Running slide animation, either the slide-in from layout() or the slide-out from
     * startSlideTransition.
     */
    private MenuOverlay transition;
    /**
     * Slide direction code: 1 to 4 pick a direction, while 0 and -1 mean no slide.
     */
    public int slideEffect;
    private int transitionSpeed;
    /**
     * Initial focus chosen in layout(); resetDefaults restores it.
     */
    private TextItem savedFocus = null;
    public boolean overlayEnabled;
    /**
     * Guards layoutChildren so screen geometry is computed once until invalidateLayout clears it.
     */
    private boolean layoutDone;
    /**
     * Set from outside through setSlidePending; layout() starts the slide-in only while it is
     * true.
     */
    private boolean slidePending;
    private boolean overlayVisible;

    /**
     * Reads must follow the stream order exactly, since each value is taken from the reader's
     * current position.
     */
    public final void load(int id, ResourceReader reader) {
        this.pageId = id;
        // The stored colour has its bytes in reverse order and is flipped before use.
        this.bgColor = Scroller.reverseColorBytes(reader.readInt());
        this.defaultBgColor = this.bgColor;
        this.bgImageId = reader.readInt();
        this.defaultBgImageId = this.bgImageId;
        this.readLayout(reader);
        // Three boolean flags share one field and are picked out by bit index 0, 1 and 2.
        this.dialog = reader.readFlag(0);
        this.bgTransparent = reader.readFlag(1);
        this.bgTransparentDefault = this.bgTransparent;
        this.overlayEnabled = reader.readFlag(2);
        this.slideEffect = reader.readByte();
        this.transitionSpeed = reader.readByte();
        this.imageSlotX = reader.readByte();
        this.imageSlotY = reader.readByte();
        // The count is a byte, so both vectors are presized to it; children is trimmed afterwards
        // because PositionedWidgets may be fewer.
        byte childCount = reader.readByte();
        this.allChildren = new Vector(childCount);
        this.children = new Vector(childCount);

        for (int index = 0; index < childCount; ++index) {
            Element child = (Element) reader.readObjectRef();
            // The ListMenu is marked active but stays out of both lists, so layout, release and
            // findElement never reach it.
            if (child instanceof ListMenu) {
                this.listMenu = (ListMenu) child;
                this.listMenu.owner = this;
                this.listMenu.active = true;
            } else {
                child.owner = this;
                this.allChildren.addElement(child);
                if (child instanceof PositionedWidget) {
                    this.children.addElement(child);
                }
            }
        }

        this.children.trimToSize();
        // Event bindings follow the children in the stream and must be read after them.
        AppController.getInstance().renderer.readEvents(this, reader);
        this.active = true;
        this.pending = new Vector();
        if (this.dialog) {
            this.alignment = 0;
        } else {
            this.alignment = 16;
        }

        this.alignFlags = 3;
    }

    public final void resetDefaults() {
        super.resetDefaults();
        this.bgColor = this.defaultBgColor;
        this.bgTransparent = this.bgTransparentDefault;
        // The cached image is dropped only when the id really changes; layout() reloads it because
        // bgImage is then null.
        if (this.bgImageId != this.defaultBgImageId) {
            this.bgImageId = this.defaultBgImageId;
            this.bgImage = null;
        }

        if (this.children != null) {
            Enumeration elements = this.children.elements();

            scan:
            while (true) {
                PositionedWidget child;
                // Null entries in children are skipped.
                do {
                    if (!elements.hasMoreElements()) {
                        break scan;
                    }

                    child = (PositionedWidget) elements.nextElement();
                } while (child == null);

                child.resetDefaults();
            }
        }

        // setFocus does nothing if savedFocus is already focused, and refuses an inactive item
        // unless the ListMenu is involved.
        this.setFocus(this.savedFocus);
    }

    public final boolean setProperty(String name, String value) {
        boolean handled = true;
        // The whole screen is repainted before the change is applied, with active held false
        // during that call.
        if (this.active) {
            this.active = false;
            this.invalidate();
            this.active = true;
        }

        // Superclass properties take priority; when the superclass handles the name, this method
        // returns without its own region repaint.
        if (super.setProperty(name, value)) {
            return true;
        } else {
            if (name.equals("SldEffect")) {
                // A non-numeric value throws NumberFormatException from Integer.parseInt.
                this.slideEffect = Integer.parseInt(value);
            } else if (name.equals("PID")) {
                this.bgImageId = ColorUtil.parseInt(value);
                this.bgImage = null;
                // The new background image is fetched at once instead of waiting for the next
                // layout().
                this.bgImage = AppController.getInstance().renderer.getResources().getImage(this.bgImageId, Rect.DEFAULT);
            } else if (name.equals("BgClr")) {
                this.bgColor = ColorUtil.parseColor(value);
            } else if (name.equals("BgTparent")) {
                this.bgTransparent = ColorUtil.parseBoolean(value);
            } else {
                // Unknown names return false and cause no repaint.
                handled = false;
            }

            if (handled) {
                repaintRegion(this.x, this.y, this.width, this.height);
            }

            return handled;
        }
    }

    public final void propertyChanged(String key) {
        AppController.getInstance().canvas.repaint(0, 0, AppController.screenWidth, AppController.screenHeight);
    }

    public final String getProperty(String name) {
        String value;
        // An empty string from the superclass means it does not know the name; this class also
        // returns an empty string for unknown names.
        if ((value = super.getProperty(name)).length() != 0) {
            return value;
        } else if (name.equals("PID")) {
            return String.valueOf(this.bgImageId);
        } else if (name.equals("BgClr")) {
            return ColorUtil.formatColor(this.bgColor);
        } else if (name.equals("BgTparent")) {
            return ColorUtil.formatBoolean(this.bgTransparent);
        } else {
            return "";
        }
    }

    public final void invalidateLayout() {
        this.layoutDone = false;
    }

    /**
     * Screen geometry runs once per invalidateLayout, but the ListMenu is re-laid over the full
     * display on every call.
     */
    public final void layoutChildren() {
        if (!this.layoutDone) {
            this.layoutDone = true;
            int scaleX = AppController.getInstance().renderer.scaleX;
            int scaleY = AppController.getInstance().renderer.scaleY;
            // Relative coordinates are stored in thousandths of the scale.
            int left = this.xRelative ? this.relX * scaleX / 1000 : this.x;
            // With relY 250 and scaleY 320, top becomes 250 * 320 / 1000 = 80.
            int top = this.yRelative ? this.relY * scaleY / 1000 : this.y;
            int boundsWidth = this.widthRelative ? this.relWidth * scaleX / 1000 : this.width;
            int boundsHeight = this.heightRelative ? this.relHeight * scaleY / 1000 : this.height;
            Rect bounds = new Rect(left, top, boundsWidth, boundsHeight);
            // Parent and clip bounds start as the whole display; layout(Rect, Rect, Rect) narrows
            // them to this screen's box.
            Rect parentBounds = new Rect(0, 0, AppController.screenWidth, AppController.screenHeight);
            Rect clipBounds = new Rect(0, 0, AppController.screenWidth, AppController.screenHeight);
            if (this.dialog) {
                new Rect(this.x, this.y, this.width, this.height);
                new Rect(0, 0, AppController.screenWidth, AppController.screenHeight);
            }

            this.layout(bounds, parentBounds, clipBounds);
        }

        if (this.listMenu != null) {
            this.listMenu.layoutBounds(0, 0, AppController.screenWidth, AppController.screenHeight);
        }

    }

    public final void layout(Rect bounds, Rect parentBounds, Rect clipBounds) {
        // The superclass sets this screen's x, y, width and height, which are then copied into the
        // same parentBounds and clipBounds objects, so the caller's rectangles are changed in
        // place.
        super.layout(bounds, parentBounds, clipBounds);
        parentBounds.x = this.x;
        parentBounds.y = this.y;
        parentBounds.width = this.width;
        parentBounds.height = this.height;
        clipBounds.x = this.x;
        clipBounds.y = this.y;
        clipBounds.width = this.width;
        clipBounds.height = this.height;
        this.postLayout(bounds, parentBounds, clipBounds);
    }

    public final void postLayout(Rect bounds, Rect parentBounds, Rect clipBounds) {
        // All children share the same three Rect objects. Each child's post-layout box is copied
        // into its saved fields as a snapshot.
        for (int index = 0; index < this.children.size(); ++index) {
            PositionedWidget child;
            (child = (PositionedWidget) this.children.elementAt(index)).parent = this;
            child.layout(bounds, parentBounds, clipBounds);
            child.savedX = child.x;
            child.savedY = child.y;
            child.savedWidth = child.width;
            child.savedHeight = child.height;
        }

    }

    /**
     * Order matters: geometry first, then each element's own layout, then focus, because
     * focusCenter needs the final item positions.
     */
    public final void layout() {
        this.layoutChildren();

        for (int index = 0; index < this.allChildren.size(); index++) {
            ((Element) this.allChildren.elementAt(index)).layout();
        }

        // Pick the initial focus: the first active item wins, else the first focusable one.
        TextItem initialFocus = null;

        // A focusable item that already has focus ends the search; otherwise the first focusable
        // item in children order is used.
        for (int index = 0; index < this.children.size(); index++) {
            Object child;
            if ((child = this.children.elementAt(index)) instanceof TextItem && ((TextItem) child).isFocusable()) {
                TextItem item;
                if ((item = (TextItem) child).hasFocus) {
                    initialFocus = item;
                    break;
                }

                if (initialFocus == null) {
                    initialFocus = item;
                }
            }
        }

        if (initialFocus != null) {
            this.savedFocus = initialFocus;
            this.focused = initialFocus;
            this.focusCenter = new Point((this.focused.x + this.focused.getRight()) / 2, (this.focused.y + this.focused.getBottom()) / 2);
            this.focused.requestFocus();
        }

        // bgRect is captured only when the image is loaded, so it keeps the screen bounds from
        // that moment.
        if (this.bgImage == null) {
            this.bgRect = new Rect(this.x, this.y, this.width, this.height);
            this.bgImage = AppController.getInstance().renderer.getResources().getImage(this.bgImageId, Rect.DEFAULT);
        }
        super.layout();
        // The slide-in starts from an offset position and moves to 0,0. For example, effect 3
        // starts one screen width to the right, while effects 1 and 4 use the dialog's own size
        // when dialog is set.
        if (this.slidePending && this.slideEffect != 0 && this.slideEffect != -1) {
            int offsetX = 0;
            int offsetY = 0;
            switch (this.slideEffect) {
                case 1:
                    offsetY = this.dialog ? -this.height : -AppController.screenHeight;
                    break;
                case 2:
                    offsetY = this.height;
                    break;
                case 3:
                    offsetX = AppController.screenWidth;
                    break;
                case 4:
                    offsetX = this.dialog ? -this.width : -AppController.screenWidth;
                    break;
                default:
                    // Any other code repaints and ends without a transition, with the same result
                    // as the normal ending.
                    AppController.getInstance().canvas.repaint();
                    this.active3 = false;
                    return;
            }
            this.transition = new MenuOverlay(this, offsetX, offsetY, 0, 0, this.transitionSpeed, null);
            this.transition.start();
        }

        AppController.getInstance().canvas.repaint();
        this.active3 = false;
    }

    /**
     * Switching to or from the ListMenu uses deactivate/activate; switching between ordinary items
     * uses releaseFocus/requestFocus. An inactive target is refused unless one side is the
     * ListMenu.
     */
    public final void setFocus(TextItem item) {
        if (this.focused != item) {
            // Any focus change hides the menu.
            this.menuShown = false;
            TextItem previous = null;
            if (item != null) {
                previous = this.focused;
                if (previous != this.listMenu && item != this.listMenu && !item.active) {
                    return;
                }
                this.focused = item;
                if (previous != this.listMenu && this.focused != this.listMenu) {
                    if (previous != null) {
                        previous.releaseFocus();
                    }

                    if (this.focused != this.listMenu) {
                        this.focused.requestFocus();
                    }
                } else {
                    if (previous != null) {
                        previous.deactivate();
                    }

                    this.focused.activate();
                }
            } else {
                // Clearing focus with null leaves previous null, so the old item gets no release
                // and no region update.
                this.focused = item;
            }

            if (previous != null) {
                previous.updateRegion();
            }

            if (item != null) {
                item.updateRegion();
            }

        }
    }

    /**
     * Focus moves to the ListMenu directly, without setFocus, so the old item is only deactivated,
     * and only if it still had focus. Returns false when there is no menu or the menu has no
     * items.
     */
    public final boolean openSubScreen() {
        if (this.listMenu != null && this.listMenu.items != null) {
            if (this.focused != null && this.focused.hasFocus) {
                this.focused.deactivate();
            }

            this.listMenu.requestFocus();
            this.focused = this.listMenu;
            this.menuShown = true;
            this.overlayVisible = true;
            this.listMenu.invalidate();
            repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
            return true;
        } else {
            return false;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    public final void setMenuShown(boolean shown) {
        this.menuShown = shown;
        this.overlayVisible = shown;
    }

    public final void setOverlayVisible(boolean visible) {
        this.overlayVisible = visible;
    }

    /**
     * Draws a single column of tiles at startX, from startY down to the bottom of the display.
     * With 20-pixel tiles, startY 0 and a screen height of 100, it draws at 0, 20, 40, 60, 80 and
     * 100.
     */
    public static final void drawTiledImage(Graphics g, int startX, int startY) {
        Image tile;
        int height = (tile = AppController.getInstance().getOverlayImage()).getHeight();

        for (int tileY = startY; tileY <= AppController.screenHeight; tileY += height) {
            g.drawImage(tile, startX, tileY, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void paint(Graphics g) {
        // A dialog first draws the offscreen image over the whole display beneath itself.
        if (this.dialog) {
            g.setClip(0, 0, AppController.screenWidth, AppController.screenHeight);
            Image offscreen;
            if ((offscreen = AppController.getInstance().getOffscreenImage()) != null) {
                g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        // While a transition runs, the transition object does the painting instead of
        // paintContent.
        if (this.transition != null && this.transition.isRunning()) {
            this.transition.paint(g);
        } else {
            this.paintContent(g);
        }
    }

    public final void paintContent(Graphics g) {
        int slideOffsetX = 0;
        int slideOffsetY = 0;
        // During a non-dialog transition, the offscreen image is drawn one screen away on the side
        // opposite the slide direction; for effect 3 it is drawn at x = -screenWidth.
        if (this.transition != null && this.transition.isRunning() && !this.dialog) {
            if (!this.dialog) {
                switch (this.slideEffect) {
                    case 1:
                        slideOffsetY = AppController.screenHeight;
                        break;
                    case 2:
                        slideOffsetY = -AppController.screenHeight;
                        break;
                    case 3:
                        slideOffsetX = -AppController.screenWidth;
                        break;
                    case 4:
                        slideOffsetX = AppController.screenWidth;
                }
            }

            g.drawImage(AppController.getInstance().getOffscreenImage(), slideOffsetX, slideOffsetY, Graphics.TOP | Graphics.LEFT);
        }

        g.clipRect(0, 0, AppController.screenWidth, AppController.screenHeight);
        if (!this.bgTransparent) {
            g.setColor(this.bgColor);
            g.fillRect(this.x, this.y, this.width, this.height);
        }

        Image drawn;
        if (this.bgImage != null) {
            // ImageWidget.drawImage returns either a replacement image, which is cached, or null,
            // in which case the image is drawn plainly at the screen's corner.
            if ((drawn = ImageWidget.drawImage(g, this.bgImageId, this.bgImage, this.bgRect, this.imageSlotY, this.imageSlotX)) == null) {
                g.drawImage(this.bgImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            } else {
                this.bgImage = drawn;
            }
        }

        PositionedWidget[] normalItems = new PositionedWidget[this.children.size()];
        int normalCount = 0;
        PositionedWidget[] raisedItems = new PositionedWidget[this.children.size()];
        int raisedCount = 0;
        int paintX = g.getClipX();
        int paintY = g.getClipY();
        int paintW = g.getClipWidth();
        int paintH = g.getClipHeight();
        boolean focusPending = false;
        int index = 0;

        PositionedWidget child;
        // Collect visible children intersecting the clip; the focused one is painted last in its group.
        while (index < this.children.size()) {
            if ((child = (PositionedWidget) this.children.elementAt(index)).active) {
                int pX = child.x;
                int pY = child.y;
                int pW = child.width;
                int pH = child.height;
                // The edge tests are inclusive, so a child whose edge only touches the clip
                // rectangle is still painted.
                if ((pX >= paintX && pX <= paintX + paintW || paintX >= pX && paintX <= pX + pW)
                        && (pY >= paintY && pY <= paintY + paintH || paintY >= pY && paintY <= pY + pH)) {
                    // The focused child is held back and added last to its group so it is drawn
                    // over its neighbours.
                    if (child.equals(this.focused)) {
                        focusPending = true;
                    } else if (child.savedActive) {
                        raisedItems[raisedCount++] = child;
                    } else {
                        normalItems[normalCount++] = child;
                    }
                }
            }

            index++;
        }

        if (focusPending) {
            if (this.focused.savedActive) {
                raisedItems[raisedCount++] = this.focused;
            } else {
                normalItems[normalCount++] = this.focused;
            }
        }

        for (int normalIndex = 0; normalIndex < normalCount; normalIndex++) {
            child = normalItems[normalIndex];

            try {
                child.paint(g);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            g.setClip(paintX, paintY, paintW, paintH);
        }

        for (int raisedIndex = 0; raisedIndex < raisedCount; raisedIndex++) {
            child = raisedItems[raisedIndex];

            try {
                child.paint(g);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            g.setClip(paintX, paintY, paintW, paintH);
        }

        // isOverlayActive guarantees focused is an EditField or an OptionList, so the cast in the
        // else branch holds.
        if (this.isOverlayActive()) {
            if (this.focused instanceof EditField) {
                ((EditField) this.focused).paintPopup(g);
            } else {
                OptionList optionList = (OptionList) this.focused;
                if (optionList.hasFocus && optionList.open) {
                    CharPicker.drawTitleBar(g, AppController.getInstance().getButtonLabel(0), AppController.getInstance().getButtonLabel(1),
                            AppController.getInstance().renderer.getFontManager().getFont(optionList.fontName, optionList.style),
                            optionList.textColor, optionList.border.bgColor);
                }
            }
        }

        // The tiled image needs both the runtime overlayVisible flag and the overlayEnabled flag
        // from the stream.
        if (this.overlayVisible && this.overlayEnabled) {
            drawTiledImage(g, paintX, paintY);
        }

        // The ListMenu is painted last, over everything else.
        if (this.menuShown) {
            this.listMenu.paint(g);
        }

        g.setClip(0, 0, AppController.screenWidth, AppController.screenHeight);
    }

    public static void repaintRegion(int x, int y, int w, int h) {
        AppController.getInstance().repaintRegion(x, y, w, h);
    }

    /**
     * Always repaints the full display, not just this screen's bounds.
     */
    public final void invalidate() {
        AppController.getInstance().repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
    }

    private final boolean isOverlayActive() {
        // True only while the focused item shows a popup: an EditField with penOn, or an
        // OptionList that is open.
        if (this.focused != null && (this.focused instanceof EditField && ((EditField) this.focused).penOn || this.focused instanceof OptionList && ((OptionList) this.focused).open)) {
            return true;
        } else {
            return false;
        }
    }

    public final void keyPressed(int keyCode) {
        // The overlay state is taken before the key reaches the focused item, so it reflects the
        // state before the key.
        boolean overlayActive = this.isOverlayActive();
        boolean menuFocused = this.focused instanceof ListMenu;
        boolean handled = false;
        if (this.focused != null) {
            // An inactive focused item gets only the soft-key handling; an active one handles the
            // key and reports whether it used it.
            if (!this.focused.active) {
                this.focused.handleSoftKeys();
            } else {
                handled = this.focused.handleKey(keyCode);
            }
        }

        // The event name is "30_" plus a key part. Key 53 ('5') gives "30_5", and key 106 gives
        // "30_106" unless an overlay was open and the key was handled, in which case it gives just
        // "30_". No event is raised while the ListMenu has focus.
        StringBuffer buffer = new StringBuffer(String.valueOf(30));
        if (!menuFocused) {
            buffer.append("_");
            // Digit keys ('0'..'9') are reported as their numeric value.
            if (keyCode >= 48 && keyCode <= 57) {
                buffer.append(keyCode - 48);
            } else if (keyCode != 106 && keyCode != 107) {
                buffer.append(keyCode);
            } else if (!overlayActive || !handled) {
                buffer.append(keyCode);
            }

            AppController.getInstance().renderer.raiseEvent(this, buffer.toString());
        }
    }

    /**
     * Any running transition is stopped first, and unknown effect codes return with nothing
     * running.
     */
    public final void startSlideTransition() {
        if (this.transition != null) {
            this.transition.stop();
        }

        int targetX = 0;
        int targetY = 0;
        switch (this.slideEffect) {
            case 1:
                // The targets move the screen fully off the display; for example, y 0 and height
                // 320 give targetY -320.
                targetY = -(this.y + this.height);
                break;
            case 2:
                targetY = AppController.screenHeight - this.y;
                break;
            case 3:
                targetX = AppController.screenWidth - this.x;
                break;
            case 4:
                targetX = -(this.x + this.width);
                break;
            default:
                return;
        }

        this.transition = new MenuOverlay(this, 0, 0, targetX, targetY, this.transitionSpeed, new ContainerCallback(this));
        this.transition.start();
    }

    public final MenuOverlay getTransition() {
        return this.transition;
    }

    public final void setSlidePending(boolean pending) {
        this.slidePending = pending;
    }

    /**
     * The ListMenu is not in allChildren, so it is not released here.
     */
    public final void release() {
        Enumeration elements = this.allChildren.elements();

        while (elements.hasMoreElements()) {
            Element child = (Element) elements.nextElement();
            child.release();
        }

        this.bgImage = null;
        // The resource cache entry for the image id is cleared as well as the field.
        AppController.getInstance().renderer.getResources().clearImage(this.bgImageId);
        super.release();
    }

    /**
     * Linear search of allChildren for the first element with this pageId; returns null when none
     * matches, and the ListMenu is never found.
     */
    public final Element findElement(int id) {
        Enumeration elements = this.allChildren.elements();

        Element child;
        do {
            if (!elements.hasMoreElements()) {
                return null;
            }

            try {
                child = (Element) elements.nextElement();
            } catch (Exception exception) {
                child = null;
            }
        } while (child.pageId != id);

        return child;
    }
}
