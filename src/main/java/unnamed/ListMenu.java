/*
 * A pop-up menu of Layer entries read from a resource stream, drawn as a panel above the bottom of
 * the screen; in bar mode a bar below it carries left and right labels. The first paint only
 * creates and starts a MenuOverlay slide-in. Later paints draw through the overlay while it runs,
 * then paintContent draws the panel, the rows and any open sub-menu, which is itself a ListMenu
 * laid out and painted from here. Keys move the selection, open or close sub-menus, or dismiss the
 * menu, and dismiss restores the focus captured by requestFocus. layoutBounds divides by the
 * itemHeight that load or copyFrom sets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class ListMenu extends PagedList implements Loadable, Paintable {
	// 2 = more items above, 5 = more items below, 7 = both
	private int arrowState;
	/**
	 * Set by load; only in bar mode does dismiss close the menu and paint draw the bottom bar.
	 */
	public boolean barMode;
	/**
	 * The owner's focused item, recorded by requestFocus and handed back to the owner by dismiss.
	 */
	private TextItem savedFocus;
	private String rightText;
	private String leftText;
	private int itemColor;
	private int selectedColor;
	/**
	 * "1" or "0", copied from wrap when setStyle runs; paintContent reads it only when wrap is
	 * off, to pick left or right aligned labels.
	 */
	private String side;
	private int barColor;
	private int boxColor;
	private int frameColor;
	private int padding;
	/**
	 * Null until the first paint creates it; dismiss and initialize clear it, so the next paint
	 * starts a new slide-in.
	 */
	private MenuOverlay transition;

	public ListMenu() {
		this.arrowState = 0;
		this.savedFocus = null;
	}

	public ListMenu(final boolean b, final boolean wrap) {
		this.arrowState = 0;
		this.savedFocus = null;
		this.barMode = false;
		if (!this.barMode) {
			super.wrap = false;
		}
		super.setBounds(0, 0, AppController.screenWidth, AppController.screenHeight);
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void layoutBounds(final int x, final int y, final int width, final int height) {
		super.setBounds(x, y, width, height);
		// Rows that fit inside the padding, less one: height 120, padding 4 and itemHeight 14 give
		// 112 / 14 - 1 = 7.
		super.maxVisible = this.height - 2 * this.padding;
		super.maxVisible = super.maxVisible / super.itemHeight - 1;
		int visibleCount;
		// A list that already fits shows every item (none when items is null); otherwise it is
		// capped, so with maxVisible 7, 5 items show 5 and 10 items show 7.
		if (super.visibleCount <= super.maxVisible && (super.items == null || super.items.size() <= super.maxVisible)) {
			visibleCount = ((super.items == null) ? 0 : super.items.size());
		} else {
			visibleCount = super.maxVisible;
		}
		super.visibleCount = visibleCount;
	}

	public final boolean handleKey(final int keyCode) {
		try {
			// With no items every key is refused; with an empty list only key 106 can close the
			// menu.
			if (super.items == null) {
				return false;
			}
			if (super.items.isEmpty()) {
				return keyCode == 106 && this.dismiss();
			}
			final Layer layer = (Layer) super.items.elementAt(super.getAbsoluteIndex());
			// If dismiss refuses key 106, the key falls through to the checks below; any other key
			// goes first to the selected entry's open sub-menu.
			if (keyCode == 106) {
				if (this.dismiss()) {
					return true;
				}
			} else if (layer.subLayer != null && layer.loaded && layer.subLayer.handleKey(keyCode)) {
				return true;
			}
			// On a leaf entry the menu closes and event 1 is raised for that entry; an already
			// open sub-menu closes the whole menu; a closed sub-menu is opened.
			if (keyCode == 107 || keyCode == 105) {
				if (layer.subLayer == null) {
					this.dismiss();
					AppController.getInstance().renderer.raiseEvent(layer, 1);
					// The key counts as used only in bar mode.
					return this.barMode;
				}
				if (layer.loaded) {
					this.dismiss();
					return true;
				}
				layer.open();
				return true;
			} else {
				// Moving the selection takes priority, so only keys it declines reach the switch.
				if (super.moveSelection(keyCode)) {
					return true;
				}
				switch (keyCode) {
				// Keys 103 and 104 swap roles with wrap. With wrap off, 104 opens the sub-menu and
				// 103 closes it in bar mode; with wrap on, it is the other way round.
				case 103:
					if (!super.wrap) {
						if (this.barMode) {
							layer.loaded = false;
							if (layer.subLayer != null) {
								layer.subLayer.dismiss();
							}
							return true;
						}
						return false;
					}
					if (layer.subLayer != null) {
						layer.open();
					}
					return true;
				case 104:
					if (!super.wrap) {
						if (layer.subLayer != null) {
							layer.open();
						}
						return true;
					}
					if (this.barMode) {
						layer.loaded = false;
						return true;
					}
					return false;
				default:
					return false;
				}
			}
		} finally {
			// Runs on every return path and on exceptions, so each key press triggers a repaint.
			AppController.getInstance().canvas.repaint();
		}
	}

	public final void invalidate() {
		// Outside bar mode the whole screen is redrawn; in bar mode only the band from getTopY
		// down, itemHeight * (visibleCount + 2) + 10 tall, and only once an owner is set.
		if (!this.barMode) {
			ContainerScreen.repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
			return;
		}
		if (super.owner != null) {
			ContainerScreen.repaintRegion(0, super.height + super.y - super.itemHeight * (super.visibleCount + 1) - 10 + 2, AppController.screenWidth, super.itemHeight * (super.visibleCount + 2) + 10);
		}
	}

	public final void paint(final Graphics g) {
		if (super.items == null) {
			return;
		}
		// The first paint only builds and starts the slide-in and draws nothing. In bar mode the
		// overlay gets the distance from topY to the screen bottom as its second coordinate,
		// otherwise the screen width as its first.
		if (this.transition == null) {
			final int topY = this.getTopY();
			if (this.barMode) {
				this.transition = new MenuOverlay(this, 0, AppController.screenHeight - topY, 0, 0, 3, null);
			} else {
				this.transition = new MenuOverlay(this, AppController.screenWidth, 0, 0, 0, 3, null);
			}
			this.transition.start();
			return;
		}
		if (this.transition.isRunning()) {
			this.transition.paint(g);
		} else {
			this.paintContent(g);
		}
		final Layer layer = super.items.isEmpty() ? null : (Layer) super.items.elementAt(super.getAbsoluteIndex());
		this.arrowState = 0;
		int arrowState = 0;
		// With topIndex 2, visibleCount 4 and 8 items: 2 for rows above, plus 5 because 6 < 8,
		// giving 7.
		if (super.items != null) {
			if (super.topIndex != 0) {
				arrowState = 2;
			}
			if (super.topIndex + super.visibleCount < super.items.size()) {
				arrowState += 5;
			}
		}
		this.arrowState = arrowState;
		final int topY = this.getTopY();
		g.setClip(0, topY, AppController.screenWidth, AppController.screenHeight - topY);
		// Bar mode adds a strip one row tall with both labels inset 3 px, and draws scroll arrows
		// unless the selected entry is marked loaded.
		if (this.barMode) {
			g.setColor(this.barColor);
			g.fillRect(0, super.height - super.itemHeight, super.width, super.itemHeight);
			g.setColor(this.itemColor);
			AppController.getInstance().renderer.getFontManager().drawString(this.leftText, 3, super.height - 2, Graphics.LEFT, Graphics.BOTTOM, super.fontName, super.style, g);
			AppController.getInstance().renderer.getFontManager().drawString(this.rightText, super.width - 3, super.height - 2, Graphics.RIGHT, Graphics.BOTTOM, super.fontName, super.style, g);
			if (layer == null || !layer.loaded) {
				this.paintArrows(g, super.width, super.height);
			}
		}
	}

	private void paintArrows(final Graphics graphics, final int width, final int height) {
		// The arrows are 10 px wide and centred; both share a base at arrowY + 5, the down one
		// reaching 5 px below it and the up one 5 px above, so state 7 draws a diamond.
		final int arrowX = width / 2 - 5;
		final int arrowY = height - 10 - 2;
		graphics.setColor(16777215);
		if (this.arrowState == 5 || this.arrowState == 7) {
			graphics.fillTriangle(arrowX, arrowY + 5, arrowX + 10, arrowY + 5, arrowX + 5, arrowY + 10);
		}
		if (this.arrowState == 2 || this.arrowState == 7) {
			graphics.fillTriangle(arrowX, arrowY + 5, arrowX + 10, arrowY + 5, arrowX + 5, arrowY);
		}
	}

	private boolean dismiss() {
		// The transition is dropped even when the menu is not closed.
		if (this.transition != null) {
			this.transition.stop();
			this.transition = null;
		}
		if (super.owner != null && this.barMode) {
			super.owner.setFocus(this.savedFocus);
			// Clears the selected entry's loaded flag and closes every sub-menu from last to
			// first, so nested menus fold up together with this one.
			if (super.items != null && !super.items.isEmpty()) {
				((Layer) super.items.elementAt(super.getAbsoluteIndex())).loaded = false;
				for (int i = super.items.size() - 1; i >= 0; --i) {
					final Layer layer = (Layer) super.items.elementAt(i);
					if (layer.subLayer != null) {
						layer.subLayer.dismiss();
					}
				}
			}
			super.owner.setMenuShown(false);
			AppController.getInstance().canvas.repaint();
			return true;
		}
		return false;
	}

	public final void requestFocus() {
		super.requestFocus();
		super.resetIndices();
		// Recorded after the indices are reset; owner must already be set, or this line throws a
		// NullPointerException.
		this.savedFocus = super.owner.focused;
	}

	public final void initialize() {
		super.resetIndices();
		this.transition = null;
		this.layoutBounds(super.x, super.y, super.width, super.height);
	}

	public final void copyFrom(final ListMenu list) {
		// Colours, font and padding come from the other menu; style is not copied, because
		// setStyle sets it itself.
		this.setStyle(list.fontName, list.itemColor, list.selectedColor, list.barColor, list.boxColor, list.frameColor, list.padding);
		final BitmapFont font = AppController.getInstance().renderer.getFontManager().getFont(super.fontName, super.style);
		// Rows are the font height plus 2, or -1 if the font is missing. Height 320 and font
		// height 12 give itemHeight 14 and maxVisible 320 / 14 - 2 = 20, until layoutBounds
		// recomputes it.
		super.itemHeight = ((font == null) ? -1 : (font.height + 2));
		super.maxVisible = super.height / super.itemHeight - 2;
	}

	public final void load(final int id, final ResourceReader resourceReader) {
		super.pageId = id;
		super.setBounds(0, 0, AppController.screenWidth, AppController.screenHeight);
		this.barMode = true;
		// Reads, in stream order: the left and right texts, the font name, the item, selected,
		// bar, box and frame colours (each passed through Scroller.reverseColorBytes), padding,
		// the item count, then that many Layer references.
		this.leftText = resourceReader.readString();
		this.rightText = resourceReader.readString();
		this.fontName = resourceReader.readString();
		super.defaultFontName = this.fontName;
		super.defaultColor = Scroller.reverseColorBytes(resourceReader.readInt());
		super.textColor = super.defaultColor;
		final int selectedColor = Scroller.reverseColorBytes(resourceReader.readInt());
		final int barColor = Scroller.reverseColorBytes(resourceReader.readInt());
		final int boxColor = Scroller.reverseColorBytes(resourceReader.readInt());
		final int frameColor = Scroller.reverseColorBytes(resourceReader.readInt());
		final byte padding = resourceReader.readByte();
		// The count is a signed byte, so a value above 127 turns negative and the Vector
		// constructor throws; it also becomes visibleCount before any layout runs.
		super.visibleCount = resourceReader.readByte();
		super.items = new Vector(super.visibleCount);
		for (int i = 0; i < super.visibleCount; ++i) {
			final Layer layer = (Layer) resourceReader.readObjectRef();
			super.items.addElement(layer);
			layer.parentLayer = this;
		}
		this.setStyle(this.fontName, super.defaultColor, selectedColor, barColor, boxColor, frameColor, padding);
		final BitmapFont font = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, super.style);
		super.itemHeight = ((font == null) ? -1 : (font.height + 2));
		super.maxVisible = super.height / super.itemHeight - 2;
	}

	private void setStyle(final String fontName, final int itemColor, final int selectedColor, final int barColor, final int boxColor, final int frameColor, final int padding) {
		this.fontName = fontName;
		this.style = 78;
		this.itemColor = itemColor;
		this.selectedColor = selectedColor;
		// side snapshots wrap at this moment; changing wrap later does not update it.
		this.side = (super.wrap ? "1" : "0");
		this.barColor = barColor;
		this.boxColor = boxColor;
		this.frameColor = frameColor;
		this.padding = padding;
	}

	private int getTopY() {
		// Top edge of the panel, one row plus 8 px above the visible rows: height 320, y 0,
		// itemHeight 14 and 4 rows give 320 - 70 - 8 = 242.
		return super.height + super.y - super.itemHeight * (super.visibleCount + 1) - 8;
	}

	public final void paintContent(final Graphics gfx) {
		final int topY = this.getTopY();
		gfx.setClip(0, topY, AppController.screenWidth, AppController.screenHeight - topY);
		drawPanel(gfx, super.x, topY, super.width, 8 + super.itemHeight * super.visibleCount, this.barColor, this.frameColor, this.padding);
		// The clip is cut short by one row height, so the highlight and rows cannot paint over the
		// bottom strip.
		gfx.setClip(0, topY, AppController.screenWidth, AppController.screenHeight - topY - super.itemHeight);
		// The highlight is inset 3 px plus padding on each side; selectedIndex counts from the
		// first visible row, as the loop below compares it with i.
		drawPanel(gfx, super.x + 3 + this.padding, topY + 4 + super.itemHeight * super.selectedIndex, super.width - 6 - (this.padding << 1), super.itemHeight, this.boxColor, 0, 0);
		// With wrap on, labels are right-aligned near the right edge; with wrap off, side "0"
		// left-aligns them at x + 12 + padding, and any other value right-aligns them.
		final int textX = super.wrap ? (super.x + super.width + this.padding - 12) : (this.side.equals("0") ? (super.x + 12 + this.padding) : (super.x + super.width - 12 - super.itemHeight));
		final int textAnchor = super.wrap ? Graphics.RIGHT : (this.side.equals("0") ? Graphics.LEFT : Graphics.RIGHT);
		// Bottom of the first row: with the numbers above, 320 - 56 - 6 = 258; each later row sits
		// itemHeight lower.
		final int textY = super.height + super.y - super.itemHeight * super.visibleCount - 6;
		for (int i = 0; i < super.visibleCount; ++i) {
			final Layer layer = (Layer) super.items.elementAt(super.topIndex + i);
			if (i == super.selectedIndex) {
				gfx.setColor(this.selectedColor);
			} else {
				gfx.setColor(this.itemColor);
			}
			AppController.getInstance().renderer.getFontManager().drawString(layer.label, textX, textY + super.itemHeight * i, textAnchor, Graphics.BOTTOM, this.fontName, this.style, gfx);
			// An entry with a sub-menu gets a triangle one row tall (itemHeight 14 gives arrowSize
			// 6). It points right at the right edge with wrap off, and left at the left edge with
			// wrap on.
			if (layer.subLayer != null) {
				gfx.setColor(0);
				final int arrowSize = super.itemHeight / 2 - 1;
				if (!super.wrap) {
					gfx.fillTriangle(super.width - 6 - arrowSize - this.padding, textY + super.itemHeight * i - arrowSize * 2, super.width - 6 - arrowSize - this.padding, textY + super.itemHeight * i, super.width - 6 - this.padding, textY + super.itemHeight * i - arrowSize);
				} else {
					gfx.fillTriangle(arrowSize + 6 + this.padding, textY + super.itemHeight * i - arrowSize * 2, arrowSize + 6 + this.padding, textY + super.itemHeight * i, 6 + this.padding, textY + super.itemHeight * i - arrowSize);
				}
			}
		}
		if (super.items != null && super.items.size() != 0) {
			final Layer layer2 = (Layer) super.items.elementAt(super.getAbsoluteIndex());
			if (layer2.subLayer != null && layer2.subLayer.items != null && layer2.loaded) {
				// The open sub-menu's height loses rowsLeftOut rows. This is 2 by default, or more
				// when the sub-menu has fewer items than the rows below: 6 rows, selection 1 and 3
				// items give 5 > 3, so 3.
				final int rowsBelow = super.visibleCount - super.selectedIndex;
				final int size = layer2.subLayer.items.size();
				int rowsLeftOut = 2;
				if (rowsBelow > size) {
					rowsLeftOut = rowsBelow - (size - 1);
				}
				// Layout runs once, because layoutBounds sets y to itemHeight + 2 and later paints
				// then skip the measuring.
				if (layer2.subLayer.y != super.itemHeight + 2) {
					final ListMenu subLayer = layer2.subLayer;
					int maxLabelWidth = Integer.MIN_VALUE;
					final BitmapFont font = AppController.getInstance().renderer.getFontManager().getFont(subLayer.fontName, subLayer.style);
					for (int j = 0; j < subLayer.items.size(); ++j) {
						final int stringWidth = font.stringWidth(((Layer) subLayer.items.elementAt(j)).label);
						if (stringWidth > maxLabelWidth) {
							maxLabelWidth = stringWidth;
						}
					}
					// The width fits the widest label plus 24 px and padding on both sides, placed
					// 4 px in from the right edge.
					final int subWidth = maxLabelWidth + 24 + 2 * subLayer.padding;
					layer2.subLayer.layoutBounds(super.width - subWidth - 4, super.itemHeight + 2, subWidth, super.height - super.itemHeight * rowsLeftOut);
				}
				layer2.subLayer.paint(gfx);
			}
		}
		// Outside bar mode the scroll arrows are drawn at the bottom centre of the screen.
		if (!this.barMode) {
			gfx.setColor(0);
			this.paintArrows(gfx, AppController.screenWidth, AppController.screenHeight);
		}
	}
}
