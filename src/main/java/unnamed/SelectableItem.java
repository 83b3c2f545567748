package unnamed;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

/**
 * The label (object type 10): wrapped, styled text in a box, optionally
 * bound to a data set column. It is the base of EditField and ScrollLayer,
 * which override its layout hooks.
 */
public class SelectableItem extends WrappedTextView implements Loadable, ValueListener {
	/** The data column the text is bound to. */
	public String dataColumn;
	/** The data set that last filled the text; Txt writes back into it. */
	public DataSet link;
	/** The text colours in a normal and in the highlighted row of an ItemScreen. */
	public int normalColor, focusedColor;
	public boolean needsLayout;

	public void load(int id, ResourceReader reader) {
		/*
		 * Record, unlocked format:
		 *   UTF font name, UTF data column,
		 *   int x, int y, int width, int height (readLayout),
		 *   int text colour, int highlighted-row text colour,
		 *   int border and background colour, int active border and background colour (colours BGR),
		 *   int border width, int text resource id,
		 *   flags: bit 0 visible, bit 1 enabled, bit 2 background transparent,
		 *   byte roundness, byte Z (1 = raised), byte docking, byte anchors,
		 *   byte style, byte vertical alignment (U C D), byte horizontal alignment (L C R),
		 *   the event bindings.
		 * Locked format: UTF text (its {&...} header gives font, style, colour
		 *   and alignment), UTF data column, the layout, then as above from the
		 *   highlighted-row colour to the docking and anchor bytes, and the event bindings.
		 */
		pageId = id;
		// The locked format starts with the text, whose header carries the font.
		if (!AppController.locked) {
			fontName = defaultFontName = reader.readString();
		} else {
			text = reader.readString();
			TextItem.loadShared(text);
		}
		dataColumn = reader.readString();
		readLayout(reader);
		// In the locked format the text colour comes from the header, so only the highlighted-row
		// colour is read.
		if (!AppController.locked)
			textColor = defaultColor = normalColor = Scroller.reverseColorBytes(reader.readInt());
		focusedColor = Scroller.reverseColorBytes(reader.readInt());
		int borderColor = Scroller.reverseColorBytes(reader.readInt());
		int activeColor = Scroller.reverseColorBytes(reader.readInt());
		int borderWidth = reader.readInt();
		// The locked record has no text resource id; its text was read above.
		if (!AppController.locked)
			loadText(reader.readInt());
		active = wantActive = reader.readFlag(0);
		enabled = defaultEnabled = reader.readFlag(1);
		boolean transparent = reader.readFlag(2);
		// Normal border and background share one colour, and the active state shares another.
		setBorder(borderColor, borderColor, activeColor, activeColor, borderWidth, transparent, reader.readByte());
		savedActive = activeFlag = reader.readByte() == 1;
		alignment = reader.readByte();
		alignFlags = reader.readByte();
		if (!AppController.locked) {
			// Style and alignment come from the text header in the locked format.
			style = defaultStyle = (char) reader.readByte();
			setAlignment((char) reader.readByte(), (char) reader.readByte());
		}
		AppController.getInstance().renderer.readEvents(this, reader);
		if (!AppController.locked)
			TextItem.shareFont(this);
	}

	public void setText(String text) {
		this.text = text;
		// Wrapped before updateRegion so the repaint shows the new lines.
		layoutLines();
		updateRegion();
	}

	/** Wraps the text again; the subclasses add to it. */
	public void layoutLines() {
		parseStyle(text);
	}

	public final void ensureLayout() {
		needsLayout = false;
		layoutLines();
	}

	/** A data reload of the ItemScreen that shows this item: lay out again on the next paint. */
	public final void prepare() {
		needsLayout = true;
	}

	public final void updateTextColor(int color) {
		// The rewrap is skipped when the colour is unchanged.
		if (textColor != color) {
			textColor = color;
			layoutLines();
		}
	}

	/** False when the text keeps to one line however wide it is. */
	public boolean isFixedSize() {
		return true;
	}

	public int getLineWidth() {
		// Integer.MAX_VALUE lets an item that is not fixed size keep to one line.
		return isFixedSize() ? super.getLineWidth() : Integer.MAX_VALUE;
	}

	/** A label does not take the focus. */
	public boolean isFocusable() {
		return false;
	}

	/** The screen is shown: the box has its size now. */
	public void layout() {
		super.layout();
		// Runs after super.layout so wrapping uses the new width.
		layoutLines();
	}

	public void paint(Graphics g) {
		if (!active)
			return;
		paintBorder(g, hasFocus);
		paintLines(g);
	}

	public void onAction(DataSet source, byte action) {
		link = source;
		// A missing column keeps the current text, but the data set is still linked.
		String value = source.getValue(dataColumn);
		if (value != null)
			setText(value);
	}
}
