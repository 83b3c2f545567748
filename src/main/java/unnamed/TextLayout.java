package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One laid-out line of a text widget: the styled runs drawn left to right,
 * with the width, height and alignment of the line. Character positions
 * count the characters of all runs, so that the caret of an edit field can
 * be placed on them.
 */
public final class TextLayout {
	public StyledText[] items;
	public int width;
	public int height;
	public int flags;

	public TextLayout(Vector styledTexts) {
		items = new StyledText[styledTexts.size()];
		styledTexts.copyInto(items);
		for (int i = 0; i < items.length; i++) {
			width += items[i].width;
			if (items[i].lineHeight > height)
				height = items[i].lineHeight;
		}
		if (items.length > 0)
			flags = items[0].align;
	}

	/** The number of characters in the line. */
	public int count() {
		return getLength();
	}

	public int getLength() {
		int length = 0;
		for (int i = 0; i < items.length; i++)
			length += items[i].text.length();
		return length;
	}

	/** Draws the runs from x, on the line whose bottom is at y. */
	public void draw(Graphics g, int x, int y) {
		for (int i = 0; i < items.length; i++) {
			items[i].draw(g, x, y, 0);
			x += items[i].width;
		}
	}

	/** The pixel width of the characters from fromChar up to (not including) toChar. */
	public int measure(int fromChar, int toChar) {
		int w = 0;
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			String s = items[i].text;
			for (int j = 0; j < s.length(); j++, index++) {
				if (index >= fromChar && index < toChar)
					w += items[i].charWidth(s.charAt(j));
			}
		}
		return w;
	}

	/** The character position nearest to pixel x from the start of the line. */
	public int charIndexAt(int x) {
		int left = 0;
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			String s = items[i].text;
			for (int j = 0; j < s.length(); j++, index++) {
				int w = items[i].charWidth(s.charAt(j));
				if (x < left + w / 2)
					return index;
				left += w;
			}
		}
		return index;
	}
}
