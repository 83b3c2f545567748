/*
 * Button widget that is either an image button showing one of four images or a text button drawn
 * as a beveled or flat box. load reads its fields from a ResourceReader in one of two layouts,
 * picked by AppController.locked. A state index from 0 to 3 picks which image id is drawn. Each
 * state change sets cachedImage to null so that paint fetches the image again. notifyOwner marks
 * the button pressed, and a later handleKeyRelease(105) moves it back to state 1 and forwards to
 * the inherited notifyOwner. onAction copies a DataSet column into the button text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public final class Button extends WrappedTextView implements Loadable, ValueListener {
    private int type;                                  // 0 = image button, 1 = beveled, other = flat
    /**
     * Sets the corner radius in paint as depth * height / 10, capped at 22, and also drives
     * getPaddingTop.
     */
    private int depth;
    /**
     * paint indexes this array with state, so state must stay within 0..3.
     */
    private int[] itemIds = {-1, -1, -1, -1};          // unselected, active, pressed, disabled
    /**
     * Holds the ids read by load, which resetDefaults restores; setProperty changes only itemIds.
     */
    private int[] defaultIds = {-1, -1, -1, -1};
    /**
     * Filled by layout and emptied by release, one entry per state, and only for image buttons.
     */
    private Image[] images = new Image[4];
    private int bgColor;
    private int defaultBgColor;
    private int state = 0;                             // 0=unselected, 1=active, 2=pressed, 3=disabled
    private String dataColumn;
    /**
     * Image for the current state. It is set to null whenever state or the ids change, and it can
     * be replaced by the scaled copy that drawImage returns.
     */
    private Image cachedImage = null;
    /**
     * Set by notifyOwner and cleared by a 105 key release or by deactivate; it also swaps the
     * bevel colors in paint.
     */
    private boolean pressed;

    // ============================================================
    // Resource loading
    // ============================================================
    public final void load(int pid, ResourceReader reader) {
        AppController app;

        // The locked layout has no font name, style, alignment names, text color or text id. It
        // reads the text itself and registers it with TextItem.loadShared. Every field must be
        // read in the exact order it was written, or all later reads go out of step.
        if (AppController.locked) {
            pageId = pid;
            text = reader.readString();
            TextItem.loadShared(text);
            dataColumn = reader.readString();
            readLayout(reader);
            bgColor = Scroller.reverseColorBytes(reader.readInt());
            defaultBgColor = bgColor;
            int defId0 = reader.readInt();
            int defId1 = reader.readInt();
            int defId2 = reader.readInt();
            int defId3 = reader.readInt();
            // readFlag(0) reads a new flags byte, and readFlag(1) and readFlag(2) test other bits
            // of that same byte, so flag 0 has to be read first.
            active = reader.readFlag(0);
            wantActive = active;
            enabled = reader.readFlag(1);
            defaultEnabled = enabled;
            // Tests bit 2 and discards the result; no stream bytes are consumed here.
            reader.readFlag(2);
            type = reader.readByte();
            depth = reader.readByte();
            // True only when the stored byte is exactly 1.
            activeFlag = reader.readByte() == 1;
            savedActive = activeFlag;
            alignment = reader.readByte();
            alignFlags = reader.readByte();
            imageAlign = reader.readByte();
            imageMode = reader.readByte();

            // Only image buttons keep the four ids; the values are still read in every case so the
            // stream stays aligned.
            if (type == 0) {
                itemIds[0] = defaultIds[0] = defId0;
                itemIds[1] = defaultIds[1] = defId1;
                itemIds[2] = defaultIds[2] = defId2;
                itemIds[3] = defaultIds[3] = defId3;
            } else {
                // In this layout a text button is always centered on both axes.
                setAlignment('C', 'C');
            }
            app = AppController.getInstance();
            // Event data follows the fixed fields, so it has to be read last.
            app.renderer.readEvents(this, reader);
            // Returns early, so TextItem.shareFont is called only in the unlocked layout.
            return;
        }

        pageId = pid;
        fontName = defaultFontName = reader.readString();
        String styleName = reader.readString();
        String vAlignName = reader.readString();
        String hAlignName = reader.readString();
        dataColumn = reader.readString();
        readLayout(reader);
        textColor = Scroller.reverseColorBytes(reader.readInt());
        defaultColor = textColor;
        bgColor = Scroller.reverseColorBytes(reader.readInt());
        defaultBgColor = bgColor;
        // The same value serves as selectedIndex and as the text id that loadText uses for text
        // buttons.
        selectedIndex = reader.readInt();
        textId = selectedIndex;
        int defId0 = reader.readInt();
        int defId1 = reader.readInt();
        int defId2 = reader.readInt();
        int defId3 = reader.readInt();
        active = reader.readFlag(0);
        wantActive = active;
        enabled = reader.readFlag(1);
        defaultEnabled = enabled;
        reader.readFlag(2);
        type = reader.readByte();
        depth = reader.readByte();
        activeFlag = reader.readByte() == 1;
        savedActive = activeFlag;
        alignment = reader.readByte();
        alignFlags = reader.readByte();
        imageAlign = reader.readByte();
        imageMode = reader.readByte();

        if (type == 0) {
            itemIds[0] = defaultIds[0] = defId0;
            itemIds[1] = defaultIds[1] = defId1;
            itemIds[2] = defaultIds[2] = defId2;
            itemIds[3] = defaultIds[3] = defId3;
        } else {
            // The style and both alignment names must be non-empty, or charAt(0) throws
            // StringIndexOutOfBoundsException.
            style = defaultStyle = styleName.charAt(0);
            setAlignment(vAlignName.charAt(0), hAlignName.charAt(0));
            loadText(textId);
        }

        app = AppController.getInstance();
        app.renderer.readEvents(this, reader);
        TextItem.shareFont(this);
    }

    // ============================================================
    // Property system
    // ============================================================
    public final boolean setProperty(String key, String value) {
        // The superclass gets the key first, so any key it handles never reaches the
        // button-specific keys.
        if (super.setProperty(key, value)) {
            return true;
        }
        // Set to false only by the final else branch, so every recognized key triggers the redraw
        // below.
        boolean handled = true;

        if (key.equals("BgClr")) {
            bgColor = ColorUtil.parseColor(value);
        } else if (key.equals("IPID")) {
            // IPID, APID, PPID and DPID write slots 0, 1, 2 and 3, the slots that states 0 to 3
            // select in paint.
            itemIds[0] = ColorUtil.parseInt(value);
        } else if (key.equals("APID")) {
            itemIds[1] = ColorUtil.parseInt(value);
        } else if (key.equals("PPID")) {
            itemIds[2] = ColorUtil.parseInt(value);
        } else if (key.equals("DPID")) {
            itemIds[3] = ColorUtil.parseInt(value);
        } else if (key.equals("Type")) {
            // Changing the type switches paint between the image path and the box path. layout
            // loads images only if type is 0 at the time it runs.
            type = ColorUtil.parseInt(value);
        } else {
            handled = false;
        }

        // Dropping cachedImage makes paint fetch the image for the new ids or colors.
        if (handled) {
            cachedImage = null;
            updateRegion();
        }
        return handled;
    }

    public final String getProperty(String key) {
        String result = super.getProperty(key);
        // A non-empty result from the superclass wins; an empty string means the key was not its
        // own.
        if (result.length() > 0) {
            return result;
        }
        if (key.equals("BgClr")) {
            return ColorUtil.formatColor(bgColor);
        }
        if (key.equals("IPID")) {
            return String.valueOf(itemIds[0]);
        }
        if (key.equals("APID")) {
            return String.valueOf(itemIds[1]);
        }
        if (key.equals("PPID")) {
            return String.valueOf(itemIds[2]);
        }
        if (key.equals("DPID")) {
            return String.valueOf(itemIds[3]);
        }
        return "";
    }

    // ============================================================
    // State changes
    // ============================================================
    public final void setEnabled(boolean val) {
        super.setEnabled(val);
        // Disabled gives state 3. Enabled gives 1 with focus and 0 without.
        if (!enabled) {
            state = 3;
        } else {
            state = hasFocus ? 1 : 0;
        }
        cachedImage = null;
        updateRegion();
    }

    public final void resetDefaults() {
        super.resetDefaults();
        // Focus is cleared before state is recomputed, so an enabled image button always returns
        // to state 0.
        hasFocus = false;
        bgColor = defaultBgColor;
        enabled = defaultEnabled;
        hAlign = defaultHAlign;
        vAlign = defaultVAlign;
        // For text buttons, state and cachedImage are left as they were.
        if (type == 0) {
            itemIds[0] = defaultIds[0];
            itemIds[3] = defaultIds[3];
            itemIds[1] = defaultIds[1];
            itemIds[2] = defaultIds[2];
            cachedImage = null;
            if (!enabled) {
                state = 3;
            } else {
                state = 0;
            }
        }
    }

    public final void layout() {
        AppController app;

        if (type == 0) {
            // layout starts every image button in state 0 and preloads all four images at default
            // bounds.
            state = 0;
            app = AppController.getInstance();
            ResourceTable table = app.renderer.getResources();
            for (int i = 0; i < images.length; i++) {
                images[i] = table.getImage(itemIds[i], Rect.DEFAULT);
            }
        }
        // Text buttons parse their style after the superclass layout has run.
        super.layout();
        if (type != 0) {
            parseStyle(text);
        }
    }

    public final void release() {
        AppController app;

        super.release();
        if (type == 0) {
            app = AppController.getInstance();
            ResourceTable table = app.renderer.getResources();
            for (int i = 0; i < images.length; i++) {
                // Every slot is cleared, including slots whose id is -1.
                table.clearImage(itemIds[i]);
                images[i] = null;
            }
        }
        cachedImage = null;
        // A synthetic release of key 105 ends any press still in progress: when pressed is set,
        // state becomes 1 and the owner is notified.
        handleKeyRelease(105);
    }

    public final void activate() {
        super.activate();
        // State changes only when the button has focus.
        if (hasFocus) {
            state = 1;
            cachedImage = null;
        }
    }

    public final void deactivate() {
        super.deactivate();
        pressed = false;
        state = 0;
        cachedImage = null;
    }

    public final void notifyOwner() {
        // State 2 selects the pressed image, and pressed stays set until a 105 release or
        // deactivate.
        state = 2;
        cachedImage = null;
        pressed = true;
        updateRegion();
    }

    public final boolean isFocusable() {
        return true;
    }

    // ============================================================
    // Input handling
    // ============================================================
    public final boolean handleKeyRelease(int keyCode) {
        if (super.handleKeyRelease(keyCode)) {
            return true;
        }
        // Only key 105 ends a press. The method returns false even when it has handled the
        // release.
        if (keyCode == 105 && pressed) {
            state = 1;
            cachedImage = null;
            pressed = false;
            updateRegion();
            super.notifyOwner();
        }
        return false;
    }

    // ============================================================
    // Text
    // ============================================================
    public final void setText(String t) {
        // A null text is stored as an empty string, so parseStyle never receives null.
        if (t == null) {
            t = "";
        }
        text = t;
        parseStyle(text);
    }

    // ============================================================
    // Painting
    // ============================================================
    public final void paint(Graphics g) {
        // An inactive button draws nothing at all.
        if (!active) {
            return;
        }

        int radius;
        if (type != 0) {
            // Compute radius from depth
            if (depth == 0) {
                radius = 0;
            } else {
                // With depth 3 and height 40 the radius is 12. Depth 8 at the same height gives
                // 32, which is capped to 22.
                radius = depth * height / 10;
            }
            if (radius > 22) {
                radius = 22;
            }
            // A radius of 22 gives 2 + (int)(0.293 * 11) = 5. A radius of 0 gives 2.
            int inset = 2 + (int)(0.293 * (radius / 2.0));

            if (type == 1) {
                // Beveled button
                g.setColor(bgColor);
                int r = g.getRedComponent();
                int gr = g.getGreenComponent();
                int b = g.getBlueComponent();
                // Each channel is scaled by 5/6 with integer division. For example, red 240
                // becomes 200 here and 166 in darkest ((240*5/6)*5/6, left to right).
                int darkerBright = (r * 5 / 6) << 16 | (gr * 5 / 6) << 8 | (b * 5 / 6);
                int darkest = (r * 5 / 6 * 5 / 6) << 16 | (gr * 5 / 6 * 5 / 6) << 8 | (b * 5 / 6 * 5 / 6);

                int topColor, bottomColor, edgeColor;
                // Pressing swaps the light and dark roles, so the bevel appears to sink.
                if (!pressed) {
                    topColor = darkerBright;
                    bottomColor = darkest;
                    edgeColor = 16777215;
                } else {
                    topColor = 16777215;
                    bottomColor = darkerBright;
                    edgeColor = darkerBright;
                }

                if (depth == 0) {
                    // Rectangle button
                    g.setColor(-65536);
                    g.fillRect(x, y, width, height);
                    g.setColor(topColor);
                    // The fill that follows stops one pixel short, so this outline survives only
                    // on the right and bottom edges.
                    g.drawRect(x, y, width - 1, height - 1);
                    g.setColor(bgColor);
                    g.fillRect(x, y, width - 1, height - 1);
                    g.setColor(bottomColor);
                    g.drawRect(x + 1, y + 1, width - 3, height - 3);
                    g.setColor(edgeColor);
                    // This clip cuts off the right and bottom lines of the next rectangle, so
                    // edgeColor shows only on the top and left. The clip is not restored in this
                    // branch.
                    g.clipRect(x, y, width - 2, height - 2);
                    g.drawRect(x + 1, y + 1, width - 3, height - 3);
                } else {
                    // Rounded corner button
                    int savedClipX = g.getClipX();
                    int savedClipY = g.getClipY();
                    int savedClipW = g.getClipWidth();
                    int savedClipH = g.getClipHeight();

                    g.setColor(topColor);
                    Scroller.drawRoundedBox(g, x, y, width, height, radius);
                    g.setColor(bgColor);
                    g.fillRoundRect(x + 1, y + 1, width - 2, height - 2, radius, radius);
                    g.setColor(topColor);
                    g.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
                    g.setColor(bottomColor);
                    g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, radius, radius);
                    g.setColor(edgeColor);
                    // Clipping by inset keeps the edge color to the top and left parts of the
                    // rounded outline.
                    g.clipRect(x, y, width - inset, height - inset);
                    g.drawRoundRect(x + 1, y + 1, width - 3, height - 3, radius, radius);
                    g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
                }
            } else {
                // Flat button
                g.setColor(bgColor);
                g.fillRect(x, y, width, height);
            }

            g.setColor(textColor);
            // The focus ring is drawn only when focused and not pressed. Stroke style 1 is
            // Graphics.DOTTED and 0 is Graphics.SOLID.
            if (hasFocus && !pressed) {
                g.setStrokeStyle(1);
                g.setColor(0);
                if (depth == 0) {
                    g.drawRect(x + 3, y + 3, width - 7, height - 7);
                } else {
                    // With radius 12, halfR is 6, so the ring starts at x + 6 and is width - 13
                    // wide.
                    int halfR = radius / 2;
                    g.drawRect(x + halfR, y + 3, width - halfR * 2 - 1, height - 7);
                }
                g.setStrokeStyle(0);
            }
            // Text is clipped to a 3-pixel inner margin, and the clip is left in place after
            // paintLines.
            g.clipRect(x + 3, y + 3, width - 7, height - 7);
            paintLines(g);
        } else {
            // Image button: draw the image for the current state
            if (cachedImage == null) {
                AppController app = AppController.getInstance();
                ResourceTable table = app.renderer.getResources();
                cachedImage = table.getImage(itemIds[state], Rect.DEFAULT);
            }

            Rect bounds = new Rect(x, y, width, height);
            g.clipRect(x, y, width, height);
            if (cachedImage != null) {
                // A non-null result is cached, which in mode 2 is the scaled copy, so later paints
                // reuse it. Null means mode 4: the button takes the image's own size and redraws
                // its region.
                Image result = ImageWidget.drawImage(g, itemIds[state], cachedImage, bounds, imageMode, imageAlign);
                if (result != null) {
                    cachedImage = result;
                } else {
                    width = cachedImage.getWidth();
                    height = cachedImage.getHeight();
                    g.drawImage(cachedImage, bounds.x, bounds.y, Graphics.TOP | Graphics.LEFT);
                    updateRegion();
                }
            }
        }
    }

    public final int getPaddingTop() {
        // Depth 0 gives 3. Depth 5 gives 6 + 2 = 8.
        if (depth == 0) {
            return 3;
        }
        return 6 + depth / 2;
    }

    // ============================================================
    // Value listener
    // ============================================================
    public final void onAction(DataSet sender, byte eventType) {
        // A null value leaves the current text unchanged.
        String val = sender.getValue(dataColumn);
        if (val != null) {
            setText(val);
        }
    }
}
