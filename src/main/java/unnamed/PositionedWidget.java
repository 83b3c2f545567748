/*
 * Holds a widget's bounds as current values, saved defaults and parent-relative fractions, and
 * recomputes them when a container lays out its children. readLayout decodes the packed ints that
 * set each axis as absolute or relative. layout applies anchoring, relative values and docking
 * against a shared free-area rect. refreshChildren feeds that layout to each child of a
 * ContainerScreen. resetDefaults restores the saved bounds. setActive raises renderer events 10
 * and 11 only while the owner's page is the active screen's page.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public abstract class PositionedWidget extends Element
{
    /**
     * x, y, width and height are the current bounds; layout and resetDefaults change them in
     * place. The saved* fields hold what resetDefaults restores. The rel* fields hold thousandths
     * of the parent's extent, used while the matching *Relative flag is set.
     */
    public int x;
    public int savedX;
    public int relX;
    public int y;
    public int savedY;
    public int relY;
    public int height;
    public int savedHeight;
    public int relHeight;
    public int width;
    public int savedWidth;
    public int relWidth;
    /**
     * True when readLayout read an absolute value for that axis. While false, layout copies each
     * newly computed value into the matching saved* field, so resetDefaults returns to the
     * laid-out bounds rather than to zero.
     */
    private boolean xSet;
    private boolean ySet;
    private boolean widthSet;
    private boolean heightSet;
    public boolean xRelative;
    public boolean yRelative;
    public boolean widthRelative;
    public boolean heightRelative;
    /**
     * resetDefaults copies activeFlag into savedActive and applies wantActive through setActive;
     * active is the current state checked before raising events.
     */
    public boolean savedActive;
    public boolean activeFlag;
    public boolean active;
    public boolean wantActive;
    /**
     * alignFlags bits act only on axes that are not relative. Bit 4 alone makes x follow the
     * parent's right edge. Bits 1 and 4 together stretch the width. Bits 8 and 2 do the same
     * vertically. alignment selects one of the docking codes 1, 2, 4, 8 or 16 in layout.
     */
    public int alignFlags;
    public int alignment;
    public PositionedWidget parent;
    
    public PositionedWidget() {
        this.x = 0;
        this.y = 0;
        this.height = 0;
        this.width = 0;
    }
    
    // Bit 30 marks a value as relative to the parent, in thousandths
    protected final void readLayout(final ResourceReader reader) {
        // Reads four ints in the order x, y, width, height and decodes each the same way. A
        // non-negative value with bit 30 set has that bit cleared and becomes a fraction:
        // 0x400001F4 gives 500, which is half the parent. A non-negative value without it is an
        // absolute pixel value. For negative values, the relative branch keeps the raw value, and
        // the absolute branch ORs bit 30 in before storing.
        final int xValue;
        if ((xValue = reader.readInt()) < 0) {
            if ((xValue & 0x40000000) != 0x0) {
                this.relX = xValue;
                this.xRelative = true;
            }
            else {
                this.savedX = (this.x = (xValue | 0x40000000));
                this.xSet = true;
                this.xRelative = false;
            }
        }
        else if ((xValue & 0x40000000) != 0x0) {
            this.relX = (xValue & 0xBFFFFFFF);
            this.xRelative = true;
        }
        else {
            this.savedX = (this.x = xValue);
            this.xSet = true;
            this.xRelative = false;
        }
        final int yValue;
        if ((yValue = reader.readInt()) < 0) {
            if ((yValue & 0x40000000) != 0x0) {
                this.relY = yValue;
                this.yRelative = true;
            }
            else {
                this.savedY = (this.y = (yValue | 0x40000000));
                this.ySet = true;
                this.yRelative = false;
            }
        }
        else if ((yValue & 0x40000000) != 0x0) {
            this.relY = (yValue & 0xBFFFFFFF);
            this.yRelative = true;
        }
        else {
            this.savedY = (this.y = yValue);
            this.ySet = true;
            this.yRelative = false;
        }
        final int widthValue;
        if ((widthValue = reader.readInt()) < 0) {
            if ((widthValue & 0x40000000) != 0x0) {
                this.relWidth = widthValue;
                this.widthRelative = true;
            }
            else {
                this.savedWidth = (this.width = (widthValue | 0x40000000));
                this.widthSet = true;
                this.widthRelative = false;
            }
        }
        else if ((widthValue & 0x40000000) != 0x0) {
            this.relWidth = (widthValue & 0xBFFFFFFF);
            this.widthRelative = true;
        }
        else {
            this.savedWidth = (this.width = widthValue);
            this.widthSet = true;
            this.widthRelative = false;
        }
        final int heightValue;
        if ((heightValue = reader.readInt()) < 0) {
            if ((heightValue & 0x40000000) != 0x0) {
                this.relHeight = heightValue;
                this.heightRelative = true;
                return;
            }
            this.savedHeight = (this.height = (heightValue | 0x40000000));
            this.heightSet = true;
            this.heightRelative = false;
        }
        else if ((heightValue & 0x40000000) != 0x0) {
            this.relHeight = (heightValue & 0xBFFFFFFF);
            this.heightRelative = true;
        }
        else {
            this.savedHeight = (this.height = heightValue);
            this.heightSet = true;
            this.heightRelative = false;
        }
    }
    
    /**
     * rect is the parent's previous bounds and rect2 its new bounds, and their differences drive
     * anchoring. rect3 is the free area left for docking. It is shared by all siblings and is
     * shrunk here by each docked widget, so the order of the layout calls decides where each
     * widget docks.
     */
    public void layout(final Rect rect, final Rect rect2, final Rect rect3) {
        final int dx = rect2.x - rect.x;
        final int dy = rect2.y - rect.y;
        final int widthDelta2;
        final int widthDelta = widthDelta2 = rect2.width - rect.width;
        final int heightDelta2;
        final int heightDelta = heightDelta2 = rect2.height - rect.height;
        // Offsets of the parent's right and bottom edges. For example, a parent that stays at x 0
        // but widens from 200 to 240 gives dx 0 and dxRight 40.
        final int dxRight = dx + widthDelta2;
        final int dyBottom = dy + heightDelta2;
        // On each axis, relative values replace anchoring entirely; x and width are checked
        // together, so one relative value on the axis skips the alignFlags for both.
        if (this.xRelative || this.widthRelative) {
            if (this.xRelative) {
                // Moves to the parent's new origin plus the fraction of its width, with integer
                // truncation: with rect2.x 0, width 240 and relX 500, x becomes 120.
                this.moveX(rect2.x + rect2.width * this.relX / 1000 - this.x);
                if (!this.xSet) {
                    this.savedX = this.x;
                }
            }
            if (this.widthRelative) {
                this.growWidth(rect2.width * this.relWidth / 1000 - this.width);
                if (!this.widthSet) {
                    this.savedWidth = this.width;
                }
            }
        }
        else if ((this.alignFlags & 0x1) != 0x0 && (this.alignFlags & 0x4) != 0x0) {
            this.moveX(dx);
            this.growWidth(widthDelta);
        }
        else if ((this.alignFlags & 0x4) != 0x0) {
            this.moveX(dxRight);
        }
        else {
            this.moveX(dx);
        }
        if (!this.yRelative && !this.heightRelative) {
            // Vertical counterpart of the horizontal branch, using bit 2 with bit 8 to stretch and
            // bit 8 alone to follow the bottom edge.
            if (((this.alignFlags & 0x2) != 0x0) & ((this.alignFlags & 0x8) != 0x0)) {
                this.moveY(dy);
                this.growHeight(heightDelta);
            }
            else if ((this.alignFlags & 0x8) != 0x0) {
                this.moveY(dyBottom);
            }
            else {
                this.moveY(dy);
            }
        }
        else {
            if (this.yRelative) {
                this.moveY(rect2.y + rect2.height * this.relY / 1000 - this.y);
                if (!this.ySet) {
                    this.savedY = this.y;
                }
            }
            if (this.heightRelative) {
                this.growHeight(rect2.height * this.relHeight / 1000 - this.height);
                if (!this.heightSet) {
                    this.savedHeight = this.height;
                }
            }
        }
        // Docking runs after anchoring and overrides the docked axes. Each case places the widget
        // at one edge of rect3, sizes it across that edge and removes its extent from rect3. For
        // code 1 with rect3 (0,0,240,320) and width 50, the widget takes x 0, y 0 and height 320,
        // and rect3 becomes (50,0,190,320).
        switch (this.alignment) {
            case 1: {
                this.moveX(rect3.x - this.x);
                this.moveY(rect3.y - this.y);
                this.growHeight(rect3.height - this.height);
                this.saveUnsetBounds();
                rect3.x += this.width;
                rect3.width -= this.width;
                return;
            }
            case 2: {
                this.moveX(rect3.x - this.x);
                this.moveY(rect3.y - this.y);
                this.growWidth(rect3.width - this.width);
                this.saveUnsetBounds();
                rect3.y += this.height;
                rect3.height -= this.height;
                return;
            }
            case 4: {
                // Right dock: x is rect3's right edge minus the widget width; only rect3.width
                // shrinks, since its left edge stays.
                this.moveX(rect3.x + rect3.width - this.width - this.x);
                this.moveY(rect3.y - this.y);
                this.growHeight(rect3.height - this.height);
                this.saveUnsetBounds();
                rect3.width -= this.width;
                return;
            }
            case 8: {
                this.moveX(rect3.x - this.x);
                this.moveY(rect3.y + rect3.height - this.height - this.y);
                this.growWidth(rect3.width - this.width);
                this.saveUnsetBounds();
                rect3.height -= this.height;
                return;
            }
            // Code 16 fills whatever rect3 still holds and leaves rect3 unchanged, then falls
            // through to the empty default.
            case 16: {
                this.moveX(rect3.x - this.x);
                this.moveY(rect3.y - this.y);
                this.growWidth(rect3.width - this.width);
                this.growHeight(rect3.height - this.height);
                this.saveUnsetBounds();
            }
            default: {}
        }
    }
    
    public void postLayout(final Rect rect, final Rect rect2, final Rect rect3) {
    }
    
    /**
     * Copies current bounds into the saved fields for each axis readLayout left unset, so defaults
     * track the docked result.
     */
    private void saveUnsetBounds() {
        if (!this.xSet) {
            this.savedX = this.x;
        }
        if (!this.ySet) {
            this.savedY = this.y;
        }
        if (!this.widthSet) {
            this.savedWidth = this.width;
        }
        if (!this.heightSet) {
            this.savedHeight = this.height;
        }
    }
    
    /**
     * All three rects equal this widget's bounds, so every dx and size delta in layout is zero.
     * Only relative values and docking change the children, and they dock in the order of the
     * children vector. Each child must be a PositionedWidget or the cast throws
     * ClassCastException.
     */
    public final void refreshChildren() {
        final Rect rect = new Rect(this.x, this.y, this.width, this.height);
        final Rect rect2 = new Rect(this.x, this.y, this.width, this.height);
        final Rect rect3 = new Rect(this.x, this.y, this.width, this.height);
        if (this instanceof ContainerScreen) {
            final Enumeration<Element> elements = ((ContainerScreen)this).children.elements();
            while (elements.hasMoreElements()) {
                ((PositionedWidget) elements.nextElement()).layout(rect, rect2, rect3);
            }
        }
    }
    
    public final int getRight() {
        return this.x + this.width;
    }
    
    public final int getBottom() {
        return this.y + this.height;
    }
    
    private void moveX(final int x) {
        this.x += x;
    }
    
    private void moveY(final int y) {
        this.y += y;
    }
    
    private void growWidth(final int width) {
        this.width += width;
    }
    
    private void growHeight(final int height) {
        this.height += height;
    }
    
    public abstract void propertyChanged(final String key);
    
    public abstract void paint(final Graphics g);
    
    /**
     * Raises renderer event 10 when active; release below raises 11, the same codes setActive
     * uses.
     */
    public void layout() {
        if (this.active) {
            AppController.getInstance().renderer.raiseEvent(this, 10);
        }
    }
    
    public void release() {
        if (this.active) {
            AppController.getInstance().renderer.raiseEvent(this, 11);
        }
    }
    
    /**
     * Restores the saved bounds and activity, then calls propertyChanged with an empty key so
     * subclasses refresh after the reset.
     */
    public void resetDefaults() {
        this.width = this.savedWidth;
        this.height = this.savedHeight;
        this.x = this.savedX;
        this.y = this.savedY;
        this.savedActive = this.activeFlag;
        this.setActive(this.wantActive);
        this.propertyChanged("");
    }
    
    public void setActive(final boolean active) {
        // Nothing happens when the state is unchanged, so repeated calls raise no events and cause
        // no repaint.
        if (this.active != active) {
            this.active = active;
            // Events go out only when the owner is set and belongs to the page currently shown by
            // the renderer.
            if (this.owner != null && ((Element)AppController.getInstance().renderer.activeScreen).pageId == ((Element)this.owner).pageId) {
                if (this.active) {
                    AppController.getInstance().renderer.raiseEvent(this, 10);
                }
                else {
                    AppController.getInstance().renderer.raiseEvent(this, 11);
                }
            }
            // The repaint happens on every change, even when no event was raised.
            this.updateRegion();
        }
    }
    
    /**
     * Requests a repaint of the current bounds; widgets with no owner are skipped.
     */
    public final void updateRegion() {
        if (this.owner != null) {
            ContainerScreen.repaintRegion(this.x, this.y, this.width, this.height);
        }
    }
}
