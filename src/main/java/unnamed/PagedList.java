/*
 * Base for lists that show a window of visibleCount items out of items. topIndex is the first
 * visible item and selectedIndex is the offset within the window, so their sum is the chosen item.
 * moveSelection steps the selection and wraps around at both ends. truncate shortens labels with
 * an ellipsis to fit the list's font.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public abstract class PagedList extends TextItem {
    public Vector items;
    public int itemHeight;
    public int maxVisible = 0;
    public int visibleCount = 0;
    public int topIndex = 0;
    public int selectedIndex = 0;
    public int rowCount = 0;
    public boolean wrap;

    public final void resetIndices() {
        topIndex = 0;
        selectedIndex = 0;
    }

    /**
     * Down moves within the window, then scrolls, then wraps to the start. Up mirrors this. With
     * 10 items and visibleCount 4, pressing down at top 6, offset 3 resets to 0,0, and pressing up
     * at 0,0 goes to top 6, offset 3. The wrap assumes visibleCount is no larger than
     * items.size(); otherwise topIndex becomes negative.
     */
    public final boolean moveSelection(int keyCode) {
        if (items == null) {
            return false;
        }
        switch (keyCode) {
            case 102: // KEY_DOWN
                if (selectedIndex < visibleCount - 1) {
                    selectedIndex++;
                } else if (topIndex < items.size() - visibleCount) {
                    topIndex++;
                } else {
                    resetIndices();
                }
                return true;
            case 101: // KEY_UP
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else if (topIndex > 0) {
                    topIndex--;
                } else {
                    topIndex = items.size() - visibleCount;
                    selectedIndex = visibleCount - 1;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Draws a shadow offset by 2 pixels, then the fill. When borderWidth is above 0 it adds
     * borderWidth + 1 nested outlines and a one-pixel outline just outside the box.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int bgColor, int borderColor, int borderWidth) {
        g.setColor(0x999999);
        g.fillRect(x + 2, y + 2, w - 2, h - 2);
        g.setColor(bgColor);
        g.fillRect(x, y, w - 1, h - 1);
        if (borderWidth > 0) {
            g.setColor(borderColor);
            g.drawRect(x, y, w - 2, h - 2);
            for (int i = 1; i <= borderWidth; i++) {
                g.drawRect(x + i, y + i, w - 2 - i * 2, h - 2 - i * 2);
            }
            g.setColor(0xffffff);
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }
    }

    public final int getAbsoluteIndex() {
        return topIndex + selectedIndex;
    }

    public final String getItemText(boolean getName) {
        // Every element must be a Layer, or the cast throws ClassCastException.
        Layer layer = (Layer) items.elementAt(getAbsoluteIndex());
        if (getName) {
            return layer.name;
        }
        return layer.label;
    }

    /**
     * Text that fits is returned unchanged. Otherwise characters are added until the text plus
     * "..." would exceed maxWidth. With 6-pixel characters, a 12-pixel ellipsis and a 40-pixel
     * maximum, the result is 4 characters plus "...".
     */
    public final String truncate(String str, int maxWidth) {
        AppController app = AppController.getInstance();
        BitmapFont font = app.renderer.getFontManager().getFont(fontName, style);
        int charWidth = 0;
        int ellipsisWidth = font.stringWidth("...");
        if (font.stringWidth(str) <= maxWidth) {
            return str;
        }
        for (int i = 0; i < str.length(); i++) {
            charWidth += font.charWidth(str.charAt(i));
            if (charWidth + ellipsisWidth > maxWidth) {
                return new StringBuffer(String.valueOf(str.substring(0, i))).append("...").toString();
            }
        }
        return str;
    }
}
