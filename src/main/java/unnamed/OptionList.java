/*
 * A dropdown control bound to a DataSet column. load reads its caption, colors, arrow image ids
 * and flags from a resource stream. layout scales the arrow images and refills the items from the
 * model through onAction. handleKey opens and closes the overlay and moves the highlight, and
 * paint draws the caption or the chosen item, then the open list. chosenIndex holds the committed
 * absolute row and mirrors the model cursor, while selectedIndex and topIndex place the highlight
 * inside the visible window; committing goes through notifyChanged, and cancelling restores the
 * window with scrollTo.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public final class OptionList extends PagedList implements Loadable, ValueListener, Paintable {
	private DataSet model;
	private String dataColumn;
	public boolean open = false;
	private boolean opensDown = false;
	private int sizeMode;
	private int chosenIndex;
	private int lastKey = 0;
	private String[] itemTexts;
	private TextLayout textLayout;
	private boolean dirty;
	private int titleImageId;
	private Image scrollImage;
	private int iconId;
	private Image thumbImage;
	private Image[] arrowImages;
	private int[] arrowImageIds;
	private int selectedColor;
	private int borderColor;
	private int fillColor;
	private MenuOverlay menuOverlay;

	/**
	 * Fields are read in stream order, so every read, including the discarded int after
	 * readLayout, must stay in place or each later field shifts. The unlocked branch reads font
	 * and style strings and a text id resolved through the resources. The locked branch reads the
	 * caption source inline instead and never reads a separate text color.
	 */
	public final void load(int componentIndex, ResourceReader reader) {
		if (!AppController.locked) {
			this.pageId = componentIndex;
			fontName = defaultFontName = reader.readString();
			style = defaultStyle = reader.readString().charAt(0);
			dataColumn = reader.readString();
			// buildLayout runs after the font and style were read, so a caption with at least one
			// segment overrides them with its first segment's font and style. Its color is then
			// replaced again by the color read next.
			buildLayout(AppController.getInstance().renderer.getResources().getText(reader.readInt()));
			readLayout(reader);
			reader.readInt();
			textColor = defaultColor = Scroller.reverseColorBytes(reader.readInt());
			int firstColor = Scroller.reverseColorBytes(reader.readInt());
			int secondColor = Scroller.reverseColorBytes(reader.readInt());
			int borderWidth = reader.readInt();
			this.selectedColor = Scroller.reverseColorBytes(reader.readInt());
			this.borderColor = Scroller.reverseColorBytes(reader.readInt());
			this.fillColor = Scroller.reverseColorBytes(reader.readInt());
			this.titleImageId = reader.readInt();
			this.arrowImageIds = new int[3];
			this.arrowImageIds[0] = reader.readInt();
			this.arrowImageIds[1] = reader.readInt();
			this.arrowImageIds[2] = reader.readInt();
			this.iconId = reader.readInt();
			active = wantActive = reader.readFlag(0);
			enabled = defaultEnabled = reader.readFlag(1);
			this.wrap = reader.readFlag(2);
			byte alpha = reader.readByte();
			savedActive = activeFlag = reader.readByte() == 1;
			this.alignFlags = reader.readByte();
			this.sizeMode = reader.readByte();
			maxVisible = sizeMode;
			// The first color is passed for two border sides and the second for the other two,
			// with the alpha byte read just above.
			setBorder(firstColor, firstColor, secondColor, secondColor, borderWidth, false, alpha);
			AppController.getInstance().renderer.readEvents(this, reader);
			dirty = true;
			TextItem.shareFont(this);
		} else {
			// The caption source is registered with TextItem.loadShared before the layout is
			// built. Font, style and text color come only from the caption's first segment here.
			this.pageId = componentIndex;
			String source = reader.readString();
			TextItem.loadShared(source);
			buildLayout(source);
			dataColumn = reader.readString();
			readLayout(reader);
			reader.readInt();
			int firstColor = Scroller.reverseColorBytes(reader.readInt());
			int secondColor = Scroller.reverseColorBytes(reader.readInt());
			int borderWidth = reader.readInt();
			this.selectedColor = Scroller.reverseColorBytes(reader.readInt());
			this.borderColor = Scroller.reverseColorBytes(reader.readInt());
			this.fillColor = Scroller.reverseColorBytes(reader.readInt());
			this.titleImageId = reader.readInt();
			this.arrowImageIds = new int[3];
			this.arrowImageIds[0] = reader.readInt();
			this.arrowImageIds[1] = reader.readInt();
			this.arrowImageIds[2] = reader.readInt();
			this.iconId = reader.readInt();
			active = wantActive = reader.readFlag(0);
			enabled = defaultEnabled = reader.readFlag(1);
			this.wrap = reader.readFlag(2);
			byte alpha = reader.readByte();
			savedActive = activeFlag = reader.readByte() == 1;
			this.alignFlags = reader.readByte();
			this.sizeMode = reader.readByte();
			maxVisible = sizeMode;
			setBorder(firstColor, firstColor, secondColor, secondColor, borderWidth, false, alpha);
			AppController.getInstance().renderer.readEvents(this, reader);
			dirty = true;
		}
	}

	/** Builds the caption layout and takes font, style and color from its first segment. */
	private void buildLayout(String tag) {
		// When the template yields no segments, the font, style and color fields keep their
		// earlier values and the TextLayout is built from an empty vector.
		Vector stringsHolder = wrapStrings(TextItem.splitTemplate(tag));
		if (stringsHolder.size() > 0) {
			StyledText text = (StyledText)stringsHolder.elementAt(0);
			this.defaultFontName = this.fontName = text.font.name;
			this.defaultStyle = this.style = text.font.style;
			this.defaultColor = this.textColor = text.color;
		}
		this.textLayout = new TextLayout(stringsHolder);
	}

	/**
	 * Geometry and font keys recompute itemHeight, opensDown and the item texts. A BrClr change
	 * does nothing here.
	 */
	public final void propertyChanged(String key) {
		if (key.equals("X") || key.equals("Y") || key.equals("W")
				|| key.equals("H") || key.equals("BrW") || key.equals("Fnt")
				|| key.equals("Style")) {
			updateLayoutMetrics();
		} else if (key.equals("BrClr")) {
		}
	}

	/**
	 * Marking the control dirty makes the next paint draw the caption layout instead of the chosen
	 * item and forces the next notifyChanged to push to the model.
	 */
	public final void resetDefaults() {
		super.resetDefaults();
		this.maxVisible = this.sizeMode;
		updateLayoutMetrics();
		dirty = true;
	}

	public final boolean isFocusable() {
		return true;
	}

	/**
	 * While open, the repaint area covers the control plus the overlay: below it from y, with one
	 * extra pixel for the gap, or above it starting at getOverlayY.
	 */
	public final void invalidate() {
		if (this.open) {
			int overlayHeight = getOverlayHeight();
			if (this.opensDown) {
				ContainerScreen.repaintRegion(this.x, this.y, this.width, this.height + overlayHeight + 1);
			} else {
				ContainerScreen.repaintRegion(this.x, getOverlayY(), this.width, this.height + overlayHeight);
			}
		} else {
			super.updateRegion();
		}
	}

	/**
	 * Maps an absolute row to a window position so that topIndex + selectedIndex == offset. With
	 * visibleCount 4, offset 6 gives selectedIndex 3 and topIndex 3. Offset 2 gives selectedIndex
	 * 2 and topIndex 0. An offset at or past the item count leaves both unchanged.
	 */
	private void scrollTo(int offset) {
		if (this.items == null) {
			return;
		}
		if (offset < this.items.size()) {
			if (offset >= this.visibleCount - 1) {
				this.selectedIndex = this.visibleCount -1;  //select bottom index
				this.topIndex = offset - this.selectedIndex;
			} else {
				this.selectedIndex = offset;  //select top index
				this.topIndex = 0;
			}
		}
	}

	/**
	 * DisplayCount is clamped to the item count, so 8 with 5 items gives 5, and the window is
	 * realigned to the committed row. A non-numeric value makes parseInt throw
	 * NumberFormatException. HighlightClr is reported as handled and repainted without further
	 * work here.
	 */
	public final boolean setProperty(String key, String value) {
		// check base property
		if (super.setProperty(key, value)) {
			return true;
		}
		// Dropdown property
		boolean match = true;
		if (key.equals("DisplayCount")) {
			int count = Integer.parseInt(value);
			int size = this.items == null ? 0 : this.items.size();
			this.visibleCount = count <= size ? count : size;
			scrollTo(this.chosenIndex);
		} else if (!key.equals("HighlightClr")) {
			match = false;
		}
		if (match) {
			invalidate();
		}
		return match;
	}

	/**
	 * An empty string from the base class means it did not handle the key. Txt and RawTxt differ
	 * only in the flag passed to getItemText.
	 */
	public final String getProperty(String key) {
		// try base properties...
		String property = super.getProperty(key);
		if (!property.equals("")) {
			return property;
		}
		// ...then dropdown properties
		if (key.equals("DisplayCount")) {
			return String.valueOf(this.visibleCount);
		} else if (key.equals("HighlightClr")) {
			return ColorUtil.formatColor(border.activeBgColor);
		} else if (key.equals("Txt")) {
			return getItemText(false);
		} else if (key.equals("RawTxt")) {
			return getItemText(true);
		} else {
			return "";
		}
	}

	/**
	 * The model is written only when the absolute index differs from chosenIndex or the dirty flag
	 * is set, and event 14 fires in that case. Events 17 and "15_" plus the index fire on every
	 * call, including when no model is bound.
	 */
	private final void notifyChanged() {
		if (this.model != null) {
			if (this.chosenIndex != getAbsoluteIndex() || this.dirty) {
				this.dirty = false;
				this.chosenIndex = getAbsoluteIndex();
				this.model.setCursor(this.chosenIndex);  //sync view's cursor with model
				this.model.notifyChanged((byte) 1, this);
				AppController.getInstance().renderer.raiseEvent(this, 14);
			}
		}
		AppController.getInstance().renderer.raiseEvent(this, 17);
		AppController.getInstance().renderer.raiseEvent(this, "15_" + getAbsoluteIndex());
	}

	/**
	 * Any running overlay animation is stopped before each toggle. The MenuOverlay is created
	 * once, on the first open, with a negative vertical offset when the list opens downwards, so
	 * its direction follows opensDown at that moment. Closing through key 105 commits via
	 * notifyChanged.
	 */
	public final boolean handleKey(int keyCode) {
		// toggle list
		if (keyCode == 105) {
			if (this.menuOverlay != null) {
				if (this.menuOverlay.isRunning()) {
					this.menuOverlay.stop();
				}
			}
			this.open = !this.open;
			if (this.open) {
				if (this.menuOverlay == null) {
					if (opensDown) {
						this.menuOverlay = new MenuOverlay(this, 0, -getOverlayHeight(), 0, 0, 3, null);
					} else {
						this.menuOverlay = new MenuOverlay(this, 0, getOverlayHeight(), 0, 0, 3, null);
					}
				}
				this.menuOverlay.start();
				AppController.getInstance().renderer.raiseEvent(this, 16);
			} else {
				notifyChanged();
			}
			AppController.getInstance().canvas.repaint();
			return true;
		}
		// close list and restore selection
		if (keyCode == 106 || keyCode == 110) {
			if (this.menuOverlay != null) {
				if (this.menuOverlay.isRunning()) {
					this.menuOverlay.stop();
				}
			}
			if (this.open) {
				this.open = false;
				AppController.getInstance().renderer.raiseEvent(this, 17);
				scrollTo(this.chosenIndex);
				AppController.getInstance().canvas.repaint();
				return true;
			} else {
				return false;
			}
		}
		// close list and commit selection
		if (keyCode == 107) {
			if (this.menuOverlay != null) {
				if (this.menuOverlay.isRunning()) {
					this.menuOverlay.stop();
				}
			}
			if (this.open) {
				AppController.getInstance().canvas.repaint();
				this.open = false;
				notifyChanged();
				return true;
			}
			return false;
		}
		// a-zA-Z
		if (keyCode >= 50 && keyCode <= 57) {
			if (keyCode != 101 && keyCode != 102) {
				lastKey = keyCode;
			} else {
				if (moveSelection(keyCode)) {
					invalidate();
				}
			}
			return true;
		}
		// menu overlay
		if (this.open) {
			if (keyCode != 101 && keyCode != 102) {
				lastKey = keyCode;
			} else {
				if (moveSelection(keyCode)) {
					invalidate();
				}
			}
			return true;
		}
		return super.handleKey(keyCode);
	}
	
	/**
	 * The clip is saved first and restored after the overlay, because the overlay narrows it.
	 * arrowImages is read unconditionally, so layout must have run since the last release.
	 */
	public final void paint(Graphics g) {
		if (!this.active) {
			return;
		}
		int tx = g.getClipX();
		int ty = g.getClipY();
		int tw = g.getClipWidth();
		int th = g.getClipHeight();
		this.paintBorder(g, this.hasFocus);
		// Paint dropdown
		g.setColor(this.textColor);
		if (this.dirty && this.textLayout != null) {
			int imageWidth = 0;
			if (this.arrowImages[0] != null) {
				imageWidth = this.arrowImages[0].getWidth();
			}
			// truncate if needed
			TextLayout truncated = this.textLayout;
			int availWidth = this.width - 2 * border.borderWidth - imageWidth;
			if (truncated.width >= availWidth) {
				int currWidth = 0;
				Vector segments = new Vector();
				for (int i = 0; i < truncated.items.length; i++) {
					StyledText segment = truncated.items[i];
					if (currWidth + segment.width < availWidth) {
						currWidth += segment.width;
						segments.addElement(segment);
					} else {
						BitmapFont font = segment.font;
						// ellipsify segment
						currWidth += 3 * font.charWidth('.');
						StringBuffer sb = new StringBuffer();
						char[] chars = segment.text.toCharArray();
						for (int j = 0; j < chars.length && currWidth + font.charWidth(chars[j]) < availWidth; j++) {
							sb.append(chars[j]);
							currWidth += font.charWidth(chars[j]);
						}
						sb.append('.');
						sb.append('.');
						sb.append('.');
						segments.addElement(new StyledText(sb.toString(), segment));
						break;
					}
				}
				truncated = new TextLayout(segments);
			}
			// The y value is y + textHeight + height/2 - textHeight/2. For a 30-high control and
			// 10-high text that is y + 20.
			truncated.draw(g, this.x + getPaddingTop() + 2, this.y + truncated.height + this.height / 2 - truncated.height / 2);
		} else if (this.items != null && this.items.size() > 0) {
			// chosenIndex is used as an absolute index into items. Wrap switches the label to
			// right-aligned at the top instead of left-aligned and vertically centred.
			Layer item = (Layer)this.items.elementAt(this.chosenIndex);
			if (item != null) {
				if (!this.wrap) {
					AppController.getInstance().renderer.getFontManager().drawString(item.label,  this.x + border.borderWidth + 2, this.y + this.height / 2, Graphics.LEFT, Graphics.VCENTER, this.fontName, this.style, g);
				} else {
					AppController.getInstance().renderer.getFontManager().drawString(item.label,  this.x + this.width - border.borderWidth - 2, this.y + border.borderWidth + 5, Graphics.RIGHT, Graphics.TOP, this.fontName, this.style, g);
				}
			}
		}
		// The list is drawn only when open and focused, clipped to the area below or above the
		// control. A running overlay animation paints instead of the static content.
		if (this.open && this.hasFocus &&  this.items != null) {
			//clip overlay area
			if (this.opensDown) {
				g.clipRect(this.x, this.y + this.height, this.width,getOverlayHeight());
			}else {
				g.clipRect(this.x, this.y - getOverlayHeight() - 1, this.width,getOverlayHeight());
			}
			if (this.menuOverlay != null) {
				if (this.menuOverlay.isRunning()) {
					this.menuOverlay.paint(g);
				} else {
					paintContent(g);
				}
			} else {
				paintContent(g);
			}
		}
		g.setClip(tx, ty, tw, th);
		// arrow image for the current state: 2 open, 0 focused, 1 otherwise
		int arrowIndex = 1;
		if (this.open) {
			arrowIndex = 2;
		} else if (this.hasFocus) {
			arrowIndex = 0;
		}
		if (this.arrowImages[arrowIndex] != null) {
			g.drawImage(this.arrowImages[arrowIndex], this.x + this.width, this.y, Graphics.TOP | Graphics.RIGHT);
		}
	}

	/** calculates dropdown height according to list parameters. */
	private final int getOverlayHeight() {
		return (this.itemHeight*this.visibleCount)+2;
	}

	/** calculates dropdown Y position according to list parameters. */
	private final int getOverlayY() {
		if (this.opensDown) {
			return this.y + this.height + 1;
		} else {
			int overlayHeight = getOverlayHeight();
			return this.y - (overlayHeight + 1);
		}
	}

	/**
	 * Arrow images are rescaled to the current height on each layout. Items are rebuilt from the
	 * model so their labels are truncated against the new width.
	 */
	public final void layout() {
		super.layout();
		updateLayoutMetrics();
		this.arrowImages = new Image[3];
		this.arrowImages[0] = loadScaledImage(this.arrowImageIds[0]);
		this.arrowImages[1] = loadScaledImage(this.arrowImageIds[1]);
		this.arrowImages[2] = loadScaledImage(this.arrowImageIds[2]);
		this.thumbImage = AppController.getInstance().renderer.getResources().getImage(this.iconId, Rect.DEFAULT);
		this.scrollImage = AppController.getInstance().renderer.getResources().getImage(this.titleImageId, Rect.DEFAULT);
		if (this.model != null) {  //repopulate layer list
			onAction(this.model, (byte) 0);
		}
	}

	/** Loads an image scaled to the control height, keeping its aspect ratio. */
	private final Image loadScaledImage(int imageId) {
		Image image = AppController.getInstance().renderer.getResources().getImage(imageId, Rect.DEFAULT);
		if (image == null) {
			return null;
		}
		int originalHeight = image.getHeight();
		int targetHeight = this.height;
		int targetWidth = (targetHeight * image.getWidth()) / originalHeight;
		Rect frame = new Rect(0, 0, targetWidth, targetHeight);
		return AppController.getInstance().renderer.getResources().getImage(imageId, frame);
	}

	/**
	 * The images are dropped here, so layout has to run again before paint can draw the control.
	 */
	public final void release() {
		super.release();
		this.handleKeyRelease(105);
		this.arrowImages = null;
		this.thumbImage = null;
		this.scrollImage = null;
	}

	/**
	 * itemHeight equals the control height. The list opens upwards when its bottom would reach
	 * within two font heights of the screen bottom. For y 200, height 20, 5 rows and border 1:
	 * 200+20+100+3 = 323, and with screen 320 and font 12 the limit is 296, so it opens up.
	 */
	private void updateLayoutMetrics() {
		this.itemHeight = this.height;
		int fontHeight = AppController.getInstance().renderer.getFontManager().getFont(this.fontName, this.style).height;
		if ((this.y + this.height + (this.itemHeight * this.visibleCount) + (3 * border.borderWidth)) >= (AppController.screenHeight - (fontHeight << 1))) {
			this.opensDown = false;
		} else {
			this.opensDown = true;
		}
		if (this.items != null) {
			Enumeration enumeration = this.items.elements();
			int i = 0;
			this.itemTexts = new String[this.items.size()];
			while (enumeration.hasMoreElements()) {
				Layer layer = (Layer)enumeration.nextElement();
				this.itemTexts[i] = layer.name;
				i++;
			}
		}
	}

	/**
	 * The items are rebuilt from the column values, and visibleCount grows by one per row up to
	 * maxVisible. The Vector is created only when there is at least one value. Labels are
	 * truncated to the width minus the borders and the icon column (1 without a thumb image, else
	 * its width + 2). Each Layer gets its position as index, and chosenIndex takes the model
	 * cursor.
	 */
	public final void onAction(DataSet dataSet, byte event) {
		this.model = dataSet;
		String[] options = dataSet.getColumnValues(dataColumn);
		if (this.items != null) {
			this.items.removeAllElements();
		}
		this.visibleCount = 0;
		for (int i = 0; i < options.length; i++) {
			String each = options[i];
			if (this.items == null) {
				this.items = new Vector(this.maxVisible > 0 ? this.maxVisible : 10);
			}
			if (this.visibleCount < this.maxVisible) {
				this.visibleCount++;
			}
			int iconWidth = this.thumbImage == null ? 1 : this.thumbImage.getWidth() + 2;
			this.items.addElement(new Layer(each, truncate(each, this.width - 2 * border.borderWidth - iconWidth), this.items.size()));
		}
		this.rowCount = dataSet.getRowCount();
		this.chosenIndex = dataSet.getCursor(); //sync with model
	}
	
	/**
	 * itemsSize is floored to 1 so the scroll thumb arithmetic below never divides by zero when
	 * the list is empty.
	 */
	public final void paintContent(Graphics g) {
		int tx = g.getClipX();
		int ty = g.getClipY();
		int itemsSize = 0;
		if (items != null) {
			itemsSize = items.size();
		}
		if (itemsSize == 0) {
			itemsSize = 1;
		}

		int imageWidth = (thumbImage == null) ? 1 : thumbImage.getWidth();
		int x;
		// The scroll column sits at the right edge unless wrap is set, which moves it to the left
		// edge.
		if (!wrap) {
			x = this.x + width - border.borderWidth - imageWidth;
		} else {
			x = this.x + border.borderWidth;
		}

		//paint overlay area
		int overlayHeight = getOverlayHeight();
		int y;
		if (!opensDown)
			y = this.y - overlayHeight;
		else
			y = getOverlayY();

		g.clipRect(this.x, (getOverlayY() - 1) , width, overlayHeight + 1);

		// background
		g.setColor(border.bgColor);
		g.fillRect(this.x + border.borderWidth, y, width - 2 * border.borderWidth, overlayHeight);

		g.clipRect(this.x + border.borderWidth, y, width - 2 * border.borderWidth, overlayHeight + 1);

		// scroll track
		if (this.thumbImage != null) {
			g.drawImage(this.thumbImage, x, y, 0x14);
		}

		// scroll thumb, clipped to the visible range
		if (this.scrollImage != null) {
			// Thumb height is overlay² / (rows × itemHeight) + 1. For an 82-pixel overlay, 10 rows
			// and itemHeight 20: 6724 / 200 = 33, plus 1 = 34. Its top moves by 82 × topIndex /
			// 10.
			int iconHeight = ((overlayHeight * overlayHeight) / (itemsSize * itemHeight)) + 1;
			g.clipRect(x, y + (overlayHeight * this.topIndex)/itemsSize, imageWidth, iconHeight);
			g.drawImage(this.scrollImage, x, y, 0x14);
		}

		// The clip is reset from the saved origin, so the border box drawn next is not limited by
		// the thumb clip.
		g.setClip(tx,ty, width , overlayHeight + 2 * border.borderWidth);

		//box
		g.setColor(border.borderColor);
		g.drawRect(this.x, y - border.borderWidth, width - 1, overlayHeight);

		// calculate visible count
		int maxVisibleItem = 0;
		if (items != null) {
			if (items.size() < visibleCount) {
				maxVisibleItem = items.size();
			} else {
				maxVisibleItem = visibleCount;
			}
		}

		// The highlight bar is drawn at selectedIndex in fillColor. Without wrap it is also
		// outlined in borderColor and stops short of the scroll column on the right.
		g.setColor(fillColor);
		if (!wrap) {
			g.fillRect(this.x + border.borderWidth, y + (this.selectedIndex * itemHeight), width - 2 * border.borderWidth - imageWidth, itemHeight);
			g.setColor(borderColor);
			g.drawRect(this.x + border.borderWidth, y + (this.selectedIndex * itemHeight), width - 2 * border.borderWidth - imageWidth, itemHeight);
		} else {
			g.fillRect(this.x + border.borderWidth + imageWidth, y + (this.selectedIndex * itemHeight), width - 2 * border.borderWidth - imageWidth, itemHeight);
		}

		// loop visible items
		for (int i = 0; i < maxVisibleItem; i++) {
			if (items != null) {
				// get the item
				Layer item = (Layer)items.elementAt(this.topIndex + i);
				// set color
				if (i == this.selectedIndex) {
					g.setColor(selectedColor);
				} else {
					g.setColor(textColor);
				}
				// paint the item
				int text_y = y + (this.itemHeight * i) + (this.itemHeight >> 1);
				if (item != null) 
					if (!wrap) {
						AppController.getInstance().renderer.getFontManager().drawString(item.label,  this.x + border.borderWidth + 3, text_y, Graphics.LEFT, Graphics.VCENTER, fontName, style, g);
					} else {
						AppController.getInstance().renderer.getFontManager().drawString(item.label,  this.x + width - border.borderWidth - 3, text_y, Graphics.RIGHT, Graphics.VCENTER, fontName, style, g);
					}
			}
		}
	}
}
