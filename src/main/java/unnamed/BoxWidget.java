/*
 * Gives a positioned widget a rectangular frame: an optional Border holds normal and active
 * colors, width, roundness and saved copies that resetDefaults restores. Short string keys are
 * read and written through setProperty and getProperty. Geometry changes go through refresh,
 * postLayout and the parent's refreshChildren, and change notices are forwarded to the owner. The
 * padding getters derive the inner inset from border width and roundness, and paintBorder draws
 * the frame and background as square or rounded shapes depending on roundness.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BoxWidget extends PositionedWidget {
	/**
	 * Stays null until setBorder is called; until then border keys return false or an empty
	 * string, padding is zero and paintBorder draws nothing.
	 */
	public Border border = null;
	public int imageMode;
	public int imageAlign;
	public final void setBorder(int borderColor, int backColor, int activeBorderColor, int activeBackColor, int borderWidth, boolean backTransparent, int roundness) {
		this.border = new Border(borderColor, backColor, activeBorderColor, activeBackColor, borderWidth, backTransparent, roundness);
	}
	/**
	 * Restores only background color, border color, transparency and width from the saved copies;
	 * active colors and roundness keep their current values.
	 */
	public void resetDefaults() {
		super.resetDefaults();
		if (border != null) {
			border.bgColor = border.savedBgColor;
			border.borderColor = border.savedBorderColor;
			border.bgTransparent = border.savedBgTransparent;
			border.borderWidth = border.savedBorderWidth;
		}
	}
	/**
	 * Assigns the bounds directly, without the refresh, postLayout or parent re-layout that
	 * setProperty runs for the same values.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	/**
	 * Clears active while updateRegion runs and then sets it again, so that call sees the widget
	 * as inactive; a widget that is already inactive does nothing here.
	 */
	public final void refresh() {
		if (this.active) {
			this.active = false;
			updateRegion();
			this.active = true;
		}
	}
	/**
	 * Returns true for any recognised key, even when the value leaves the state unchanged; border
	 * keys return false while no border is set.
	 */
	public boolean setProperty(String key, String value) {
		boolean ret = true;
		// The old rectangle keeps the bounds from before the change, while the other two receive
		// the new coordinate, and all three go to postLayout.
		Rect rectOldBounds = new Rect(x, y, width, height);
		Rect rectBounds = new Rect(x, y, width, height);
		Rect rectSavedBounds = new Rect(x, y, width, height);
		if (key.equals("X")) {
			int xx = ColorUtil.parseInt(value);
			// X and W apply only for alignment 0, 1 or 4, Y only for 0 or 1, and H only for 0, 2
			// or 8; otherwise the value is parsed and dropped. A non-zero alignment also makes the
			// parent lay out its children again.
			if (xx != x && (alignment == 0 || alignment == 1 ||
					alignment == 4)) {
				this.refresh();
				this.x = xx;
				rectBounds.x = xx;
				rectSavedBounds.x = xx;
				postLayout(rectOldBounds, rectBounds, rectSavedBounds);
				if (this.parent != null && this.alignment != 0) {
					parent.refreshChildren();
				}
				propertyChanged(key);
			}
		}
		else if (key.equals("Y")) {
			int yy = ColorUtil.parseInt(value);
			if (yy != y && (alignment == 0 || alignment == 1)) {
				this.refresh();
				this.y = yy;
				rectBounds.y = yy;
				rectSavedBounds.y = yy;
				postLayout(rectOldBounds, rectBounds, rectSavedBounds);
				if (this.parent != null && this.alignment != 0) {
					parent.refreshChildren();
				}
				propertyChanged(key);
			}
		}
		else if (key.equals("W")) {
			int w = ColorUtil.parseInt(value);
			if (w != width && (alignment == 0 || alignment == 1 ||
					alignment == 4)) {
				this.refresh();
				this.width = w;
				rectBounds.width = w;
				rectSavedBounds.width = w;
				postLayout(rectOldBounds, rectBounds, rectSavedBounds);
				if (this.parent != null && this.alignment != 0) {
					parent.refreshChildren();
				}
				propertyChanged(key);
			}
		}
		else if (key.equals("H")) {
			int h = ColorUtil.parseInt(value);
			if (h != height && (alignment == 0 || alignment == 2 ||
					alignment == 8)) {
				this.refresh();
				this.height = h;
				rectBounds.height = h;
				rectSavedBounds.height = h;
				postLayout(rectOldBounds, rectBounds, rectSavedBounds);
				if (this.parent != null && this.alignment != 0) {
					parent.refreshChildren();
				}
				propertyChanged(key);
			}
		}
		else if (key.equals("Z")) {
			this.refresh();
			// Z only records the saved visibility flag after a refresh; the current active state
			// changes through Vsb instead.
			this.savedActive = ColorUtil.parseBoolean(value);
		}
		else if (key.equals("Vsb")) {
			setActive(ColorUtil.parseBoolean(value));
		}
		else if (border != null) {
			// Only BrClr and BrW notify the owner; the other color and transparency keys change
			// the border without a notice.
			if (key.equals("BgClr")) {
				border.bgColor = ColorUtil.parseColor(value);
			}
			else if (key.equals("ActBgClr")) {
				border.activeBgColor = ColorUtil.parseColor(value);
			}
			else if (key.equals("BrClr")) {
				border.borderColor = ColorUtil.parseColor(value);
				propertyChanged(key);
			}
			else if (key.equals("ActBrClr")) {
				border.activeBorderColor = ColorUtil.parseColor(value);
			}
			else if (key.equals("BrW")) {
				// setBorderWidth ignores a width that is not smaller than both the widget's width
				// and height, but the owner is notified either way.
				this.refresh();
				this.setBorderWidth(ColorUtil.parseInt(value));
				propertyChanged(key);
			}
			else if (key.equals("BgTparent")) {
				border.bgTransparent = ColorUtil.parseBoolean(value);
			}
			else
				ret = false;
		}
		else
			ret = false;
		return ret;
	}
	public String getProperty(String key) {
		// Unknown keys give an empty string, which WrappedTextView uses to detect that this class
		// did not handle the key.
		if (key.equals("X"))
			return String.valueOf(x);
		else if (key.equals("Y"))
			return String.valueOf(y);
		else if (key.equals("W"))
			return String.valueOf(width);
		else if (key.equals("H"))
			return String.valueOf(height);
		else if (key.equals("Z"))
			return ColorUtil.formatBoolean(savedActive);
		else if (key.equals("Vsb"))
			return ColorUtil.formatBoolean(active);
		else if (border != null) {
			if (key.equals("BgClr"))
				return ColorUtil.formatColor(border.bgColor);
			else if (key.equals("BrClr"))
				return ColorUtil.formatColor(border.borderColor);
			else if (key.equals("BrW"))
				return new StringBuffer(String.valueOf(border.borderWidth)).toString();
			else if (key.equals("BgTparent"))
				return ColorUtil.formatBoolean(border.bgTransparent);
			else if (key.equals("ActBrClr"))
				return ColorUtil.formatColor(border.activeBorderColor);
			else if (key.equals("ActBgClr"))
				return ColorUtil.formatColor(border.activeBgColor);
			else return "";
		}
		else
			return "";
	}
	public void propertyChanged(String key) {
		owner.propertyChanged(key);
	}
	public void setBorderWidth(int width) {
		// On a 10 by 8 box, a width of 8 is rejected and 7 is accepted, followed by updateRegion.
		if (this.border != null && width < this.width && width< this.height) {
			this.border.borderWidth = width;
			updateRegion();
		}
	}
	public int getPaddingTop() {
		if (this.border == null) return 0;
		if (this.border.roundness == 0) {
			return border.borderWidth;
		}
		else {
			// Rounded borders add half the roundness, truncated: border width 2 and roundness 5
			// give 2 + 2 = 4.
			int edge = border.roundness/2;
			return border.borderWidth + edge;
		}
	}
	public final int getPaddingLeft() {
		if (this.border == null) return 0;
		if (this.border.roundness == 0)
			return border.borderWidth;
		else {
			// The height is capped at 22: a 40-pixel-high box with border width 2 gives 2 +
			// (int)(0.293 * 11.0) = 2 + 3 = 5.
			int h = this.height;
			if (h < 22) h = height;
			else h = 22;
			return border.borderWidth + (int)(0.293f * (h/2.0f));
		}
	}
	public final void paintBorder(Graphics graph, boolean active) {
		// The field active decides whether anything is drawn, while the parameter only picks the
		// active or normal colors.
		if (this.active && this.border != null) {
			int x = this.x;
			int y = this.y;
			int width = this.width;
			int height = this.height;
			int bw = border.borderWidth;
			int backColor = active ? border.activeBgColor : border.bgColor;
			int lineColor = active ? border.activeBorderColor : border.borderColor;
			if (border.roundness == 0) {
				if (!border.bgTransparent) {
					if (bw != 0) {
						// A one-pixel opaque frame is an outline plus an inset fill; wider frames
						// fill the whole box with the line color and then the interior with the
						// background.
						if (bw == 1) {
							graph.setColor(lineColor);
							graph.drawRect(x, y, width-1, height-1);
							graph.setColor(backColor);
							graph.fillRect(x+1, y+1, width-2, height-2);
							return;
						}
						graph.setColor(lineColor);
						graph.fillRect(x, y, width, height);
						graph.setColor(backColor);
						graph.fillRect(x+bw, y+bw, width-2*bw, height-2*bw);
						return;
					}
					graph.setColor(backColor);
					graph.fillRect(x, y, width, height);
					return;
				}
				// With a transparent background only the frame is drawn; frames up to three pixels
				// are nested outlines, and with zero width nothing is drawn.
				if (bw != 0) {
					graph.setColor(lineColor);
					if (bw <= 3) {
						for (int i = 0;i<bw;i++)
							graph.drawRect(x+i, y+i, width-1-i*2, height-1-i*2);
						return;
					}
					// thick frames are drawn as four filled bars
					graph.fillRect(x, y, width, bw);
					graph.fillRect(x, y+height-bw, width, bw);
					graph.fillRect(x, y+bw, bw, height-2*bw);
					graph.fillRect(x+width-bw, y+bw, bw, height-2*bw);
					return;
				}
			}
			else {
				// The corner arc scales with the height capped at 22: height 30 and roundness 5
				// give 22 * 5 / 10 = 11.
				int size = height < 22 ? height : 22;
				int arc = size*border.roundness/10;
				if (border.bgTransparent) {
					if (bw != 0) {
						graph.setColor(lineColor);
						// Each ring is one pixel further in, with the arc reduced by the same
						// amount so the rings stay concentric.
						for (int i = 0;i<bw;i++)
							graph.drawRoundRect(x+i, y+i, width-1-i*2, height-1-i*2, arc-i, arc-i);
						return;
					}
				}
				else {
					if (bw != 0) {
						graph.setColor(lineColor);
						// The frame is painted as a filled shape, then its interior is covered
						// with the background, inset by the border width on every side.
						graph.fillRoundRect(x, y, width, height, arc, arc);
						graph.setColor(backColor);
						graph.fillRoundRect(x+bw, y+bw, width-2*bw, height-2*bw, arc-bw, arc-bw);
						return;
					}
					graph.setColor(backColor);
					graph.fillRoundRect(x, y, width, height, arc, arc);
				}
			}
		}
	}
}
