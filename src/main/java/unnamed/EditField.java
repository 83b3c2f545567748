/*
 * An editable text item that keeps its content as laid-out lines and a caret held by a lazily
 * created MultiTapInput. A table of line start offsets maps that caret to a line and column.
 * Loading reads the field's attributes from a ResourceReader in one of two record layouts, chosen
 * by AppController.locked. insertChar, replaceChar and deleteChar rewrite the text around
 * brace-wrapped template segments, lay it out again and report whether the line count changed. In
 * masked mode text holds only asterisks while displayText keeps the clear characters, so both must
 * change together. paint scrolls to keep the caret visible, then draws the caret and a case
 * indicator while pen mode is on.
 */
package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public final class EditField extends SelectableItem implements Loadable {
    /**
     * Cycles through 0, 1 and 2 on key 109, and paint shows these as "abc", "ABC" and "123".
     */
    public int caseIndex;
    /**
     * Set whenever the pen timer is started. While it is true and pen mode is on, paint draws the
     * case indicator. togglePen and clearTimerArmed clear it.
     */
    private boolean timerArmed;
    /**
     * Static, so it is loaded on the first indicator paint of any field and then shared by all of
     * them.
     */
    private static Image penImage;
    /**
     * Created on demand by getEditor, and rebuilt by resetEditor. Every caret query goes through
     * this object.
     */
    private MultiTapInput editor;
    /**
     * Pen (editing) mode. While it is on, the caret is painted, key 107 leaves the mode, and
     * plain-mode keys go to the editor.
     */
    public boolean penOn;
    /**
     * Character index at which each laid-out line starts, with one entry per line. The array is
     * {0} when there are no lines.
     */
    private int[] lineOffsets;
    private int currentLine;
    private CharPicker popup;
    /**
     * Holds the font id read at load time. A value of zero, on a device without a keyboard,
     * selects plain mode.
     */
    private int inputMode;
    private TimerTask blinkTimer;
    public boolean numeric;
    public boolean passwordMode;
    public boolean masked;
    public boolean multiLine;
    public boolean popupAllowed;
    /**
     * A maxLength of zero or less means insertChar applies no length limit.
     */
    public int maxLength, defaultMaxLength;
    public int cursorColor;
    public String displayText;

    /**
     * The two paths read different record layouts, so the reader must be positioned at a record
     * written for the current locked state.
     */
    public final void load(int id, ResourceReader reader) {
        if (!AppController.locked) {
            loadUnlocked(id, reader);
        } else {
            loadLocked(id, reader);
        }
    }

    /**
     * The read order below is the record format. Moving any read shifts every field that follows
     * it.
     */
    private void loadUnlocked(int id, ResourceReader reader) {
        this.pageId = id;
        this.fontName = this.defaultFontName = reader.readString();
        // Must come after the font name is set, because isPlainMode and the popup depend on this
        // id.
        this.inputMode = this.getFontId();

        String tag;
        // "Nmb" sets numeric, and "Pwd" sets both password and masked mode. A null or other tag
        // leaves all three false.
        if ((tag = reader.readString()) != null) {
            if (tag.equals("Nmb")) {
                this.numeric = true;
            } else if (tag.equals("Pwd")) {
                this.passwordMode = true;
                this.masked = true;
            }
        }
        this.dataColumn = reader.readString();
        this.caseIndex = 0;
        this.readLayout(reader);

        // One stored text color seeds the current, default, normal and focused colors alike.
        this.textColor = this.defaultColor = this.normalColor = this.focusedColor = Scroller.reverseColorBytes(reader.readInt());
        this.cursorColor = Scroller.reverseColorBytes(reader.readInt());

        // Border values come in the order border color, dark color, thickness, light color.
        // setBorder receives borderColor twice.
        int borderColor = Scroller.reverseColorBytes(reader.readInt()),
            darkBorder = Scroller.reverseColorBytes(reader.readInt()),
            thickness = reader.readInt(),
            lightBorder = Scroller.reverseColorBytes(reader.readInt());

        this.maxLength = this.defaultMaxLength = reader.readInt();
        this.textId = reader.readInt();
        // Flags 0 to 4 select, in turn: active, enabled, multi-line, multi-tap and popup
        // permission.
        this.active = this.wantActive = reader.readFlag(0);
        this.enabled = this.defaultEnabled = reader.readFlag(1);
        this.multiLine = reader.readFlag(2);
        boolean multiTap = reader.readFlag(3);
        this.popupAllowed = reader.readFlag(4);
        byte borderStyle = reader.readByte(),
            activeAttr = reader.readByte();

        // Only an attribute byte of exactly 1 sets savedActive and activeFlag. Any other value
        // clears both.
        this.savedActive = this.activeFlag = (activeAttr == 1);
        this.alignment = reader.readByte();
        this.alignFlags = reader.readByte();
        this.style = this.defaultStyle = (char) reader.readByte();
        this.setAlignment((char) reader.readByte(), (char) reader.readByte());
        this.setBorder(borderColor, borderColor, darkBorder, lightBorder, thickness, multiTap, borderStyle);
        AppController.getInstance().renderer.readEvents(this, reader);
        // The text is looked up by textId in the resources. setText also places the caret and
        // resets the current line.
        this.setText(AppController.getInstance().renderer.getResources().getText(this.textId));
        this.popup = new CharPicker(this, this.isPlainMode());
        TextItem.shareFont(this);
    }

    /**
     * The locked layout carries the text inline. It has no font name, text color, text id, style
     * or alignment bytes, so records from the two layouts are not interchangeable.
     */
    private void loadLocked(int id, ResourceReader reader) {
        this.pageId = id;
        this.text = reader.readString();
        TextItem.loadShared(this.text);

        String tag;
        if ((tag = reader.readString()) != null) {
            if (tag.equals("Nmb")) {
                this.numeric = true;
            } else if (tag.equals("Pwd")) {
                this.passwordMode = true;
                this.masked = true;
            }
        }
        this.dataColumn = reader.readString();
        this.caseIndex = 0;
        this.readLayout(reader);

        this.cursorColor = Scroller.reverseColorBytes(reader.readInt());
        int borderColor = Scroller.reverseColorBytes(reader.readInt()),
            darkBorder = Scroller.reverseColorBytes(reader.readInt()),
            thickness = reader.readInt(),
            lightBorder = Scroller.reverseColorBytes(reader.readInt());
            
        this.maxLength = this.defaultMaxLength = reader.readInt();
        this.active = this.wantActive = reader.readFlag(0);
        this.enabled = this.defaultEnabled = reader.readFlag(1);
        this.multiLine = reader.readFlag(2);
        boolean multiTap = reader.readFlag(3);
        this.popupAllowed = reader.readFlag(4);
        byte borderStyle = reader.readByte(),
            activeAttr = reader.readByte();
            
        this.savedActive = this.activeFlag = (activeAttr == 1);
        this.alignment = reader.readByte();
        this.alignFlags = reader.readByte();
        this.setBorder(borderColor, borderColor, darkBorder, lightBorder, thickness, multiTap, borderStyle);
        AppController.getInstance().renderer.readEvents(this, reader);

        // For password fields the clear text is rebuilt from the template. Each segment that
        // starts with "&" loses everything up to and including its first space, and the pieces are
        // joined. For example, segments "&k ab" and "cd" give displayText "abcd", and text then
        // becomes "****".
        if (this.masked) {
            Vector parts = TextItem.splitTemplate(this.text);
            Enumeration enumeration = parts.elements();
            this.displayText = "";
            while (enumeration.hasMoreElements()) {
                String segment = (String) enumeration.nextElement();
                int prefixLen = segment.indexOf(' ');
                String part;
                if (segment.startsWith("&") && prefixLen > 0) {
                    part = segment.substring(prefixLen + 1, segment.length());
                } else {
                    part = segment;
                }
                this.displayText = new StringBuffer(String.valueOf(this.displayText)).append(part).toString();
            }
            this.layoutLines();
            this.showMask(this.displayText.length());
        }
    }

    private void resetLine() {
        if (this.lineOffsets != null) {
            this.currentLine = this.lineOffsets.length - 1;
        } else {
            this.currentLine = 0;
        }
    }

    /**
     * After the superclass layout, lineOffsets is rebuilt as a running sum of line lengths. For
     * example, lines of length 5, 3 and 4 give offsets 0, 5 and 8. An empty layout yields {0}, so
     * callers always find at least one entry.
     */
    public final void layoutLines() {
        super.layoutLines();
        if (this.lines == null || this.lines.length == 0) {
            this.lineOffsets = new int[1];
            this.lineOffsets[0] = 0;
            return;
        }

        this.lineOffsets = new int[this.lines.length];
        int offset = 0,
            i = 0;
        do {
            this.lineOffsets[i] = offset;
            offset += this.lines[i].getLength();
            i++;
        } while (i < this.lines.length);

        // Creates the picker if a layout pass runs before load has built one.
        if (this.popup == null) {
            this.popup = new CharPicker(this, this.isPlainMode());
        }
    }

    /**
     * Dropping the editor first makes getEditor build a new one, sized to the current font's line
     * height.
     */
    public final void resetEditor() {
        this.editor = null;
        this.editor = this.getEditor();
    }

    public final void activate() {
        super.activate();
        if (this.enabled) {
            this.resetLine();
        }
    }

    public final int getLineWidth() {
        // A single-line field reports unlimited width, so layout never wraps it. paint scrolls
        // horizontally instead.
        return !this.multiLine ? Integer.MAX_VALUE : super.getLineWidth();
    }

    /**
     * Null becomes the empty string. In masked mode the clear text goes to displayText and text
     * becomes that many asterisks. The caret goes to the start in non-plain mode and to the end in
     * plain mode.
     */
    public final void setText(String text) {
        if (text == null) {
            text = "";
        }
        super.setText(text);
        if (this.masked) {
            this.displayText = text;
            this.showMask(text.length());
        }
        if (!this.isPlainMode()) {
            this.getEditor().setCursor(0);
        } else {
            this.getEditor().setCursor(text.length());
        }
        this.resetLine();
    }

    private int currentLineIndex() {
        if (this.lineOffsets == null) {
            return 0;
        }
        int cursorPos = this.getEditor().cursor,
            lineIdx = 0;
        while (lineIdx < this.lineOffsets.length && cursorPos >= this.lineOffsets[lineIdx]) {
            lineIdx++;
        }
        this.currentLine = Math.max(0, lineIdx - 1);
        return this.currentLine;
    }

    /**
     * Column is the caret minus its line's start offset. With offsets 0, 5 and 8, caret 6 gives
     * column 1. Needs lineOffsets to be set.
     */
    private int caretColumn() {
        int cursorPos = this.getEditor().cursor,
            lineIdx = 0;
        while (lineIdx < this.lineOffsets.length && cursorPos >= this.lineOffsets[lineIdx]) {
            lineIdx++;
        }
        this.currentLine = Math.max(0, lineIdx - 1);
        return cursorPos - this.lineOffsets[this.currentLineIndex()];
    }

    /**
     * Masked fields return the clear text. Otherwise the text of every segment of every line is
     * joined in order, so lines must be laid out.
     */
    public final String getText() {
        if (this.masked) {
            return this.displayText;
        }
        StringBuffer sb = new StringBuffer();
        for (int lineIdx = 0; lineIdx < this.lines.length; lineIdx++) {
            for (int segIdx = 0; segIdx < this.lines[lineIdx].items.length; segIdx++) {
                sb.append(this.lines[lineIdx].items[segIdx].text);
            }
        }
        return sb.toString();
    }

    /**
     * Left pixel edge of a line: content x plus the horizontal scroll, plus all of the spare width
     * for right-aligned lines or half of it for centered ones. For example, content width 100 and
     * line width 60 add 40 when right-aligned and 20 when centered.
     */
    private int lineX(int lineIndex) {
        int contentWidth = this.getContentWidth();
        TextLayout line = this.lines[lineIndex];
        int result = this.getContentX() + this.xOffset;
        
        if ((line.flags & Graphics.RIGHT) != 0) {
            result += contentWidth - line.width;
        } else if ((line.flags & Graphics.HCENTER) != 0) {
            result += (contentWidth - line.width) / 2;
        }
        return result;
    }

    private boolean isEmpty() {
        return (this.lines == null || this.lines.length == 0);
    }

    /**
     * Returns -1 on the first line. Otherwise the caret's pixel x is made relative to the previous
     * line's left edge. That line maps the x to a character index, and adding its start offset
     * gives the new caret, which is both set and returned. Different alignments of the two lines
     * are handled by the lineX subtraction.
     */
    public final int moveCursorUp() {
        int lineIdx = this.currentLineIndex();
        if (lineIdx == 0) {
            return -1;
        }

        this.getEditor();
        int col = this.caretColumn();
        TextLayout line = this.lines[lineIdx];
        int prevLineIdx = lineIdx - 1,
            x = line.measure(0, col) + this.lineX(lineIdx),
            indentedX = x - this.lineX(prevLineIdx),
            caretPos = this.lines[prevLineIdx].charIndexAt(indentedX) + this.lineOffsets[prevLineIdx];
            
        this.getEditor().setCursor(caretPos);
        return caretPos;
    }

    /**
     * Mirrors moveCursorUp toward the next line, and returns -1 when the caret is already on the
     * last line.
     */
    public final int moveCursorDown() {
        int lineIdx = this.currentLineIndex();
        if (lineIdx == this.lineOffsets.length - 1) {
            return -1;
        }

        this.getEditor();
        int col = this.caretColumn();
        TextLayout line = this.lines[lineIdx];
        int nextLineIdx = lineIdx + 1,
            x = line.measure(0, col) + this.lineX(lineIdx),
            indentedX = x - this.lineX(nextLineIdx),
            caretPos = this.lines[nextLineIdx].charIndexAt(indentedX) + this.lineOffsets[nextLineIdx];
            
        this.getEditor().setCursor(caretPos);
        return caretPos;
    }

    public final void deactivate() {
        if (this.masked) {
            this.showMask(this.getLineCount());
            this.updateRegion();
        }

        // Pending multi-tap input is committed before the superclass deactivates the item, and pen
        // mode ends afterward.
        this.getEditor().commitAndExit();
        super.deactivate();
        this.penOn = false;
    }

    /**
     * Cancelling the old task first leaves only one pending task. Each call restarts the 3000 ms
     * delay before the new AutoCloseTask runs.
     */
    private void startPenTimer() {
        this.timerArmed = true;
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
        }
        this.blinkTimer = new AutoCloseTask(this);
        AppController.getInstance().renderer.schedule(this.blinkTimer, 3000L);
    }

    /**
     * Turning pen mode on arms the indicator timer and activates the editor. Turning it off hides
     * the indicator and commits pending input. The field region is repainted either way.
     */
    private void togglePen() {
        this.penOn = !this.penOn;
        if (this.penOn) {
            this.startPenTimer();
            this.getEditor().activate();
        } else {
            this.timerArmed = false;
            this.getEditor().commitAndExit();
        }
        this.updateRegion();
    }

    /**
     * Keys are tested in a fixed order. While the popup is active it takes every key. Keys 105
     * (pen toggle) and 109 (case cycle) work even on disabled fields. Key 108 toggles the popup
     * only in plain mode. Keys 107 and 106, and editor keys, need an enabled field with the popup
     * allowed and pen mode on. Anything left goes to the superclass.
     */
    public final boolean handleKey(int key) {
        boolean unified = this.isPlainMode();
        
        if (this.popup.active) {
            return this.popup.handleKeyPress(key);
        }

        if (key == 105) {
            this.togglePen();
            return true;
        }

        // cycles the input case: lower, upper, digits
        if (key == 109) {
            // Cycling the case restarts the timer, so the indicator stays visible for another full
            // delay.
            this.startPenTimer();
            
            if (this.caseIndex == 2) {
                this.caseIndex = 0;
            } else {
                this.caseIndex++;
            }
            return true;
        }

        if (key == 108 && unified) {
            this.popup.setActive(!this.popup.active);
            // Repaints the whole screen rather than just the field's region.
            ContainerScreen.repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
            return true;
        }

        if (this.enabled && this.popupAllowed && this.penOn) {
            if (key == 107) {
                this.penOn = false;
                this.getEditor().commitAndExit();
                this.updateRegion();
                return true;
            }

            if (key == 106 && !unified) {
                AppController.getInstance().showTextEditor(this);
                return true;
            }

            // Only plain mode feeds keys to the MultiTapInput here. In non-plain mode, key 106
            // opens the full-screen editor instead.
            if (unified && this.getEditor().handleKey(key)) {
                return true;
            }
        }

        if (super.handleKey(key)) {
            return true;
        }
        return false;
    }

    private boolean isPlainMode() {
        // Plain mode needs both an input mode of zero and a device without a keyboard.
        return (this.inputMode == 0 && !AppController.getInstance().renderer.hasKeyboard);
    }

    public final boolean handleKeyRelease(int key) {
        // Always returns false, so the release still reaches other handlers after the editor sees
        // it.
        this.getEditor().release();
        return false;
    }

    /**
     * Refuses the character once text reaches maxLength. For example, maxLength 4 with text "abcd"
     * returns false. Returns true only when the insertion changed the line count, after repainting
     * the region. Otherwise the caller must repaint.
     */
    public final boolean insertChar(int position, char ch) {
        if (this.maxLength > 0 && this.text.length() >= this.maxLength) {
            return false;
        }

        int lineCount = this.getLineCount();
        if (this.masked) {
            this.displayText = insertAt(this.displayText, position, ch);
        }

        // Masked fields store '*' in text while displayText receives the real character at the
        // same position.
        this.text = insertAt(this.text, position, this.masked ? '*' : ch);
        this.layoutLines();

        if (lineCount != this.getLineCount()) {
            this.updateRegion();
            return true;
        }
        return false;
    }

    public final void replaceChar(int position, char newChar) {
        // A position at or past the end leaves the text unchanged, but the field is still laid out
        // and repainted.
        if (this.text.length() > position) {
            this.text = deleteAt(this.text, position);
            this.text = insertAt(this.text, position, this.masked ? '*' : newChar);
            if (this.masked) {
                this.displayText = deleteAt(this.displayText, position);
                this.displayText = insertAt(this.displayText, position, newChar);
            }
        }
        this.layoutLines();
        this.updateRegion();
    }

    /**
     * Returns true, after repainting the region, only when the deletion changed the line count.
     */
    public final boolean deleteChar(int index) {
        int lineCount = this.getLineCount();
        if (this.masked) {
            this.displayText = deleteAt(this.displayText, index);
        }

        this.text = deleteAt(this.text, index);
        this.layoutLines();

        if (lineCount != this.getLineCount()) {
            this.updateRegion();
            return true;
        }
        return false;
    }

    public final void onLeave() {
        this.getEditor().activate();
        // togglePen flips the current state, so this either starts or ends pen mode.
        this.togglePen();
    }

    /**
     * The text is split into template segments. A segment starting with "&" has a prefix up to its
     * first space that does not count toward position. The character goes into the first segment
     * whose visible end reaches position, so a boundary position joins the earlier segment. For
     * example, with "ab" and "&x cd", position 3 gives "ab{&x c?d}". A position past the end
     * inserts nothing.
     */
    private static String insertAt(String text, int position, char ch) {
        if (position < 0) {
            position = 0;
        }

        Vector parts = TextItem.splitTemplate(text);
        // Empty text still yields one segment, so inserting at 0 works.
        if (parts.size() == 0) {
            parts.addElement("");
        }

        boolean inserted = false;
        int offset = 0,
            typeLen = 0;
        String result = "";

        for (Enumeration enumeration = parts.elements(); enumeration.hasMoreElements();) {
            boolean isColored = false;
            String segment = (String) enumeration.nextElement();
            typeLen = 0;
            
            if (segment.startsWith("&")) {
                typeLen = segment.indexOf(' ') + 1;
                isColored = true;
            }
            
            if (!inserted) {
                int relPos = position - offset;
                if (position <= offset + segment.length() - typeLen) {
                    segment = new StringBuffer(String.valueOf(segment.substring(0, relPos + typeLen)))
                                .append(ch)
                                .append(segment.substring(relPos + typeLen, segment.length()))
                                .toString();
                    inserted = true;
                } else {
                    offset += segment.length() - typeLen;
                }
            }
            
            // Each segment with a prefix is wrapped in braces again as it is rebuilt.
            result = isColored 
                ? new StringBuffer(String.valueOf(result)).append("{").append(segment).append("}").toString()
                : new StringBuffer(String.valueOf(result)).append(segment).toString();
        }
        return result;
    }

    /**
     * Uses the same segment walk as insertAt, but the test stops one before each segment's visible
     * end. The character removed is therefore the one at position, and a boundary position goes to
     * the next segment. A negative position returns the text unchanged.
     */
    private static String deleteAt(String text, int position) {
        if (position < 0) {
            return text;
        }

        Vector parts = TextItem.splitTemplate(text);
        boolean deleted = false;
        int offset = 0,
            typeLen = 0;
        String result = "";

        for (Enumeration enumeration = parts.elements(); enumeration.hasMoreElements();) {
            boolean isColored = false;
            String segment = (String) enumeration.nextElement();
            typeLen = 0;
            
            if (segment.startsWith("&")) {
                typeLen = segment.indexOf(' ') + 1;
                isColored = true;
            }
            
            if (!deleted) {
                int relPos = position - offset;
                if (position <= offset + segment.length() - typeLen - 1) {
                    segment = new StringBuffer(String.valueOf(segment.substring(0, relPos + typeLen)))
                                .append(segment.substring(relPos + typeLen + 1, segment.length()))
                                .toString();
                    deleted = true;
                } else {
                    offset += segment.length() - typeLen;
                }
            }
            
            result = isColored 
                ? new StringBuffer(String.valueOf(result)).append("{").append(segment).append("}").toString()
                : new StringBuffer(String.valueOf(result)).append(segment).toString();
        }
        return result;
    }

    public final void resetCursor() {
        this.getEditor().commitAndExit();
    }

    public final void onPause() {
        // Re-activates the editor only when pen mode was on.
        if (this.penOn) {
            this.getEditor().activate();
        }
    }

    public final void paintPopup(Graphics g) {
        this.popup.paint(g);
    }

    public final void clearBottom() {
        // Repaints a full-width strip at the bottom of the screen, twice the font height tall. For
        // example, a 12-pixel font clears 24 pixels.
        int bottomHeight = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, this.style).height << 1;
        ContainerScreen.repaintRegion(0, AppController.screenHeight - bottomHeight,
            AppController.screenWidth, bottomHeight);
    }

    public final void paint(Graphics g) {
        if (this.needsLayout) {
            this.ensureLayout();
        }

        // Computed before scrolling, and this call also refreshes currentLine.
        int lineIdx = this.currentLineIndex();
        if (!this.multiLine) {
            BitmapFont font = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, this.style);
            String fullText = this.text;
            this.getEditor();
            // Single-line scrolling uses the width of the characters before the caret. With
            // content width 100 the limit is 95, so a 120-pixel prefix gives xOffset -25.
            // Otherwise xOffset returns to 0.
            String cursorText = fullText.substring(0, this.caretColumn());
            int maxVisibleWidth = this.getContentWidth() - 5,
                textWidth = font.stringWidth(cursorText);
            
            if (textWidth >= maxVisibleWidth) {
                this.xOffset = maxVisibleWidth - textWidth;
            } else {
                this.xOffset = 0;
            }
        } else if (!this.isEmpty()) {
            int lineHeight,
                contentHeight = this.getContentHeight();
            lineHeight = this.lines[0].height;
            
            int totalHeight = this.yOffset + lineIdx * lineHeight;
            if (totalHeight < lineHeight) {
                this.yOffset -= totalHeight;
            } else if (totalHeight > contentHeight - lineHeight) {
                this.yOffset -= totalHeight - (contentHeight - lineHeight);
            }
        }

        super.paint(g);

        if (this.enabled && this.penOn) {
            if (g != null) {
                int caretX;
                // With no lines, the caret sits at the field's horizontal center when centered,
                // otherwise at the content's left edge.
                if (this.isEmpty()) {
                    if (this.hAlign == Graphics.HCENTER) {
                        caretX = this.x + this.width / 2;
                    } else {
                        caretX = this.getContentX();
                    }
                } else {
                    this.getEditor();
                    int caretLine = this.currentLineIndex();
                    int col = this.caretColumn();
                    caretX = this.lines[caretLine].measure(0, col) + this.lineX(caretLine);
                }

                int caretY;
                if (this.isEmpty()) {
                    caretY = this.getContentY();
                } else {
                    int caretLine = this.currentLineIndex();
                    if (this.isEmpty()) {
                        caretY = 0;
                    } else {
                        int contentHeight = this.getContentHeight(),
                            top = this.getContentY() + this.yOffset,
                            textHeight;
                        // Text shorter than the content area is shifted by the vertical alignment
                        // slack, so the caret lines up with the drawn lines.
                        if ((textHeight = this.getTotalHeight()) < contentHeight) {
                            if (this.vAlign == Graphics.VCENTER) {
                                top += (contentHeight - textHeight) / 2;
                            } else if (this.vAlign == Graphics.BOTTOM) {
                                top += contentHeight - textHeight;
                            }
                        }
                        caretY = top + caretLine * this.lines[0].height;
                    }
                }
                this.getEditor().paintCursor(g, caretX, caretY);
            }
            
            // The indicator shows the current case, but numeric fields always show "123".
            if (this.timerArmed) {
                BitmapFont font = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, this.style);
                String indicator = "abc";
                
                if (this.caseIndex == 1) {
                    indicator = "ABC";
                } else if (this.caseIndex == 2) {
                    indicator = "123";
                }
                
                if (this.numeric) {
                    indicator = "123";
                }

                // The indicator box sits at the top right inside the border. The pen image is
                // drawn with its right edge at the box's left edge, and the fill rectangle extends
                // left by the image width to cover it.
                int indicatorWidth = font.stringWidth(indicator) + 5,
                    indicatorHeight = Math.min(font.height + 2, this.height - 2),
                    indicatorX = this.x + this.width - this.border.borderWidth - indicatorWidth - 1,
                    indicatorY = this.y + this.border.borderWidth;

                if (penImage == null) {
                    AppController app = AppController.getInstance();
                    Class type = this.getClass();
                    PathHelper.getInstance();
                    penImage = app.loadImage(type.getResourceAsStream(PathHelper.resolve("/smfres/pen.png")));
                }

                int penWidth = penImage.getWidth();
                g.setColor(this.border.borderColor);
                g.fillRect(indicatorX - penWidth, indicatorY + 1,
                    indicatorWidth + penWidth, indicatorHeight - 2);
                font.drawString(g, indicator, indicatorX + 3, indicatorY + indicatorHeight / 2,
                    this.textColor, Graphics.LEFT | Graphics.VCENTER, indicatorWidth);
                g.drawImage(penImage, indicatorX, indicatorY + indicatorHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            }
        }
    }

    /**
     * Built on first use, with the font height as the line height, or 15 when the font reports -1.
     */
    public final MultiTapInput getEditor() {
        if (this.editor == null) {
            int lineHeight = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, this.style).height;
            
            if (lineHeight == -1) {
                this.editor = new MultiTapInput(this, 15);
            } else {
                this.editor = new MultiTapInput(this, lineHeight);
            }
        }
        return this.editor;
    }

    public final void onResume() {
        // Pen mode is only ever switched on here, never off.
        if (!this.penOn) {
            this.togglePen();
        }
    }

    public final boolean isFocusable() {
        return true;
    }

    /** Shows the text as n mask characters; displayText keeps the clear text. */
    private void showMask(int n) {
        StringBuffer mask = new StringBuffer();
        for (int i = 0; i < n; i++) {
            mask.append('*');
        }
        this.text = mask.toString();
        this.layoutLines();
    }

    /**
     * Turns off the case indicator for the given field without repainting it.
     */
    static void clearTimerArmed(EditField field, boolean reset) {
        field.timerArmed = false;
    }
}
