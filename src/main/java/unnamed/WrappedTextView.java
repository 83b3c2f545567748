/*
 * Turns a text string, optionally led by a brace-wrapped style header, into TextLayout lines
 * wrapped to the content width, and paints them inside the border padding. parseStyle drives the
 * whole pipeline: it reads header options into the current and default style fields, rebuilds a
 * header from those fields, splits the string with TextItem.splitTemplate, runs wrapStrings and
 * layoutLines, and then sets the vertical offset. propertyChanged reruns parseStyle for keys that
 * alter size, border, font or alignment, so the lines stay matched to the geometry. The property
 * methods extend those of the superclass with text and alignment keys.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public abstract class WrappedTextView extends TextItem {
	public int vAlign = Graphics.TOP;
	public int hAlign = Graphics.LEFT;
	public int defaultVAlign = Graphics.TOP;
	public int defaultHAlign = Graphics.LEFT;
	protected TextLayout[] lines;
	public String text;
	/**
	 * Added to each line's position when painting; parseStyle resets both and then sets yOffset
	 * for vertical alignment.
	 */
	int yOffset;
	int xOffset;
	public int textId = -1;
	public int selectedIndex = -1;
	
	public abstract void setText(String text);
	/**
	 * Only stores the resource text; the lines are not rebuilt until parseStyle runs again.
	 */
	public final void loadText(int index) {
		this.textId = index;
		String label = AppController.getInstance().renderer.getResources().getText(textId);
		this.text = label;
	}
	protected final void parseStyle(String text) {
		// A null text is treated as empty. When AppController.locked is set, the header is neither
		// parsed nor rebuilt, and the string goes to splitTemplate as given.
		if (text == null) text = "";
		if (!AppController.locked) {
			Hashtable table = new Hashtable();
			if (text.startsWith("{")) {
				int index = text.indexOf(' ');
				// Options come from the part before the first space, and the body is what follows
				// it, minus a closing brace at the end. Each option found sets both the current
				// and the default field, so resetDefaults keeps it.
				table = StyledText.parseOptions(index == -1 ? text : text.substring(0, index));
				boolean hasClosingBracket = text.endsWith("}");
				if (index != -1)
					text = text.substring(index+1, text.length()-(hasClosingBracket?1:0));
				if (table.containsKey(StyledText.KEY_ALIGN)) {
					defaultHAlign = this.hAlign = ((Integer)table.get(StyledText.KEY_ALIGN)).intValue();
				}
				if (table.containsKey(StyledText.KEY_COLOR)) {
					defaultColor = this.textColor = ((Integer)table.get(StyledText.KEY_COLOR)).intValue();
				}
				if (table.containsKey(StyledText.KEY_FONT)) {
					defaultFontName = this.fontName = table.get(StyledText.KEY_FONT).toString();
				}
				if (table.containsKey(StyledText.KEY_STYLE)) {
					defaultStyle = this.style = ((Character)table.get(StyledText.KEY_STYLE)).charValue();
				}
			}
			// rebuild the style header in front of the plain text
			char a;
			// Color is written in hexadecimal and alignment as a letter; for example, color
			// 0xff0000 with hAlign HCENTER gives "&cff0000" and "&aC".
			StringBuffer p = new StringBuffer();
			p.append("{");
			p.append("&s");p.append(this.style);
			p.append("&c");p.append(Long.toString(this.textColor, 16));
			p.append("&f");p.append(this.fontName);
			if (hAlign == Graphics.RIGHT) a = 'R';
			else if (hAlign == Graphics.HCENTER) a = 'C';
			else a = 'L';
			p.append("&a");p.append(a);
			p.append(" ");p.append(text);
			p.append("}");
			text = p.toString();
		}
		// Reset here so that repeated calls do not add up.
		xOffset = yOffset = 0;
		Vector stream = TextItem.splitTemplate(text);
		stream = this.wrapStrings(stream);
		layoutLines(stream);
		if (pageId == 1085) {
			System.out.println("input :");
			if (lines != null && lines.length > 0) {
				System.out.println("line :" + lines[0]);
			}
		}
		if (lines != null && lines.length > 0 && lines[0].items != null && lines[0].items.length > 0) {
			StyledText temp = lines[0].items[0];
			// The first segment of the first line fills the style fields only while no default
			// font name is set, so values already set are kept.
			if (this.defaultFontName == null) {
				this.defaultFontName = this.fontName = temp.font.name;
				this.defaultStyle = this.style = temp.font.style;
				this.defaultColor = this.textColor = temp.color;
				this.marginX = this.marginY = temp.align;
			}
		}
		if (pageId == 1085) {
			System.out.println("input :");
			if (lines != null && lines.length > 0) {
				System.out.println("line :" + marginX);
			}
		}
		int lineHeight = getTotalHeight();
		int p = getContentHeight();
		if (lineHeight < p) {
			if (vAlign == Graphics.VCENTER)
				yOffset += ((p - lineHeight)/2);
			else if (vAlign == Graphics.BOTTOM)
				yOffset += (p - lineHeight);
		}
	}
	public final void propertyChanged(String name) {
		// Only the listed keys rebuild the lines, and every key is then passed to the superclass.
		if (name.equals("W") || name.equals("H") || name.equals("BrW") || name.equals("Fnt") ||
				name.equals("Hrz") || name.equals("Vrt") || name.equals("Style") ||
				name.equals("SBPID") || name.equals("SPID")) {
			parseStyle(this.text);
		}
		super.propertyChanged(name);
	}
	public boolean setProperty(String name, String value) {
		// Keys the superclass accepts return true at once; the keys below run updateRegion and
		// return true, and any other key returns false.
		if (!super.setProperty(name, value)) {
			boolean updateRegion = true;
			if (name.equals("Txt") || name.equals("Text")) {
				setText(value);
				// A linked selectable item also pushes the new text to its data column, reading it
				// back through getProperty, so a masked edit field sends its display text.
				if (this instanceof SelectableItem) {
					SelectableItem linked = ((SelectableItem)this);
					if (linked.link != null)
						linked.link.setValue(linked.dataColumn, getProperty("Txt"));
				}
			}
			else if (name.equals("Hrz")) {
				// Each alignment key changes only its own axis because the other argument is null.
				setAlignmentFromStrings(value, null);
				propertyChanged(name);
			}
			else if (name.equals("Vrt")) {
				setAlignmentFromStrings(null, value);
				propertyChanged(name);
			}
			else if (name.equals("RsID")) {
				// accepted, nothing to change
			}
			else
				updateRegion = false;
			if (updateRegion)
				updateRegion();
			return updateRegion;
		}
		return true;
	}
	public void resetDefaults() {
		this.hAlign = defaultHAlign;
		this.vAlign = defaultVAlign;
		super.resetDefaults();
	}
	public String getProperty(String name) {
		// A non-empty superclass result wins; the keys below are checked only when the superclass
		// returned an empty string.
		String ret = super.getProperty(name);
		if (!ret.equals("")) return ret;
		if (name.equals("Text")||name.equals("Txt")) {
			if (this instanceof EditField) {
				EditField editField = (EditField)this;
				if (editField.masked)
					return editField.displayText;
				else
					return editField.text;
			}
			else return this.text;
		}
		else if (name.equals("RawTxt")) {
			// Returns the stored text even where Txt would give the masked display text.
			return this.text;
		}
		else if (name.equals("Hrz")) {
			return this.hAlign == Graphics.LEFT? "L":
				(this.hAlign == Graphics.RIGHT?"R":(this.hAlign == Graphics.HCENTER? "C":""));
		}
		else if (name.equals("Vrt")) {
			return this.vAlign == Graphics.TOP? "U":
				(this.vAlign == Graphics.BOTTOM?"D":(this.vAlign == Graphics.VCENTER?"C":""));
		}
		else if (name.equals("RsID")) {
			return "";
		}
		else if (name.equals("PgID")) {
			return String.valueOf(owner.pageId);
		}
		return "";
	}
	public int getLineCount() {
		if (lines == null) return 0;
		int ret = 0;
		for (int i = 0;i < lines.length;i++) {
			ret += lines[i].count();
		}
		return ret;
	}
	/**
	 * Also records the alignment as the default so that resetDefaults restores it.
	 */
	public final void setAlignment(char vAlign, char hAlign) {
		setAlignmentChars(vAlign, hAlign);
		defaultHAlign = this.hAlign;
		defaultVAlign = this.vAlign;
	}
	private void setAlignmentFromStrings(String hAlign, String vAlign) {
		// A null axis becomes "1", which matches no letter and leaves that axis unchanged; a
		// non-null value must be non-empty because its first character is read.
		if (hAlign == null) hAlign = "1";
		if (vAlign == null) vAlign = "1";
		setAlignmentChars(vAlign.charAt(0), hAlign.charAt(0));
	}
	private void setAlignmentChars(char vAlign, char hAlign) {
		// Letters other than L, R, C and U, D, C leave the corresponding field as it was.
		if (hAlign == 'L')
			this.hAlign = Graphics.LEFT;
		else if (hAlign == 'R')
			this.hAlign = Graphics.RIGHT;
		else if (hAlign == 'C')
			this.hAlign = Graphics.HCENTER;
		if (vAlign == 'U')
			this.vAlign = Graphics.TOP;
		else if (vAlign == 'D')
			this.vAlign = Graphics.BOTTOM;
		else if (vAlign == 'C')
			this.vAlign = Graphics.VCENTER;
	}
	public void setTextColor(int y) {
		super.setTextColor(y);
	}
	public int getLineWidth() {
		// Matches getContentWidth: width 100 with a square border of width 2 leaves 100 - 4 - 4 =
		// 92 for wrapping.
		return width-2-2-2*getPaddingTop();
	}
	protected final int getContentX() {
		return x+getPaddingTop()+2;
	}
	protected final int getContentY() {
		// The vertical inset comes from getPaddingLeft, plus 2 pixels for square corners;
		// getContentHeight subtracts it twice plus 4 more, so height 50 with a square border of
		// width 2 gives 42.
		int ret = y+getPaddingLeft();
		if (border != null && border.roundness == 0) ret +=2;
		return ret;
	}
	protected final int getContentWidth() {
		return width-(2*getPaddingTop()+2+2);
	}
	protected final int getContentHeight() {
		int ret = height-2*getPaddingLeft();
		if (border != null && border.roundness == 0) ret -=4;
		return ret;
	}
	public final int getTotalHeight() {
		int ret = 0;
		if (lines != null) {
			for (int i = 0;i<lines.length;i++)
				ret += lines[i].height;
		}
		return ret;
	}
	public final void paintLines(Graphics g) {
		if (lines == null)
			return;
		int y = getContentY();
		int x = getContentX();
		int width = getContentWidth();
		int height = getContentHeight();
		int yPos = y+yOffset;
		// The clip is narrowed to the content area and read back, so lines wholly outside it are
		// skipped while yPos still advances.
		g.clipRect(x, y, width, height);
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		for (int i = 0;i<lines.length;i++) {
			TextLayout line = lines[i];
			int xPos = x+xOffset;
			if (yPos>clipY+clipHeight || (yPos+line.height<clipY))
				yPos += line.height;
			else {
				// yPos is advanced before drawing, so each line is drawn at its lower edge. A line
				// is drawn only if that edge is below the content top and no more than one line
				// height past the content bottom.
				yPos += line.height;
				if (yPos > y && yPos <= y+height+line.height) {
					// Alignment comes from the line's own flags: with width 92 and a 60-pixel
					// line, RIGHT shifts by 32 and HCENTER by 16.
					if ((line.flags&Graphics.RIGHT) != 0)
						xPos += (width-line.width);
					else if ((line.flags&Graphics.HCENTER) != 0)
						xPos += (width-line.width)/2;
					line.draw(g, xPos, yPos);
				}
			}
		}
	}
	private final void layoutLines(Vector stream) {
		// An empty stream still yields one line holding an empty segment, so lines has at least
		// one entry after layout.
		if (stream.size() == 0) {
			StyledText empty = new StyledText(this, "");
			Vector line = new Vector();
			line.addElement(empty);
			TextLayout layout = new TextLayout(line);
			this.lines = new TextLayout[] {layout};
			return;
		}
		Vector array = new Vector();
		Enumeration S = stream.elements();
		StyledText seg = (StyledText)S.nextElement();
		// line and tWidth hold the committed text of the current visual line for this segment;
		// word and wordWidth hold the word not yet placed; array holds the line's segments and
		// textLines the finished lines. With width 20 and 5-pixel characters, "ab cd" commits "ab
		// " at 15, then "cd" would reach 25, so it starts a second line.
		int cPos = 0;
		int tWidth = 0;
		StringBuffer line = new StringBuffer();
		Vector textLines = new Vector();
		StringBuffer word = new StringBuffer();
		int wordWidth = 0;
		int textWidth = getLineWidth();
		while (true) {
			// An empty segment is still added so its style stays in the line.
			if (seg.text.equals("")) {
				array.addElement(new StyledText(line.toString(), seg));
				if (!S.hasMoreElements()) {
					textLines.addElement(array);
					break;
				}
				seg = (StyledText)S.nextElement();
				continue;
			}
			char t = seg.text.charAt(cPos);
			int charWid = seg.charWidth(t);
			if (t == '\n') {
				line.append(word);
				array.addElement(new StyledText(line.toString(), seg));
				textLines.addElement(array); array = new Vector();
				line = new StringBuffer();
				word = new StringBuffer(); wordWidth = tWidth = 0;
			}
			else if (t == ' ') {
				// A space attaches the pending word to the line when word, line and space fit
				// together; otherwise the line is closed and the word with its space opens the
				// next line.
				if ((wordWidth+tWidth <= textWidth) && (wordWidth + tWidth + charWid <= textWidth)) {
					word.append(' ');
					tWidth += (wordWidth+charWid);
					line.append(word);
					word = new  StringBuffer();
					wordWidth = 0;
				}
				else {
					array.addElement(new StyledText(line.toString(), seg));
					textLines.addElement(array); line = new StringBuffer();
					word.append(' '); tWidth = (wordWidth + charWid);
					line.append(word);
					word = new StringBuffer();
					wordWidth = 0;
					array = new Vector();
				}
			}
			cPos++;
			// Line feeds, carriage returns and spaces never enter the word, so a carriage return
			// is dropped.
			if (t == '\n' || t == '\r' || t == ' ') {}
			else {
				// A word wider than the whole line is broken: the current line is closed, the
				// partial word gets a line of its own, and this character starts a new word.
				if (wordWidth + charWid > textWidth) {
					if (line.length() > 0)
						array.addElement(new StyledText(line.toString(), seg));
					textLines.addElement(array);
					Vector tempArr = new Vector();
					tempArr.addElement(new StyledText(word.toString(), seg));
					textLines.addElement(tempArr);
					array = new Vector();
					line = new StringBuffer();
					word = new StringBuffer();
					tWidth = 0;wordWidth = 0;
				}
				word.append(t); wordWidth += charWid;
			}
			// At the end of a segment, the pending word either joins the line or moves to a new
			// visual line. The next segment starts an empty buffer but continues the same visual
			// line and tWidth, so different styles can share a line.
			if (cPos >= seg.text.length()) {
				if (wordWidth + tWidth > textWidth) {
					array.addElement(new StyledText(line.toString(), seg));
					textLines.addElement(array);
					array = new Vector();
					array.addElement(new StyledText(word.toString(), seg));
					tWidth = wordWidth; word = new StringBuffer();wordWidth = 0;
				}
				else {
					line.append(word); tWidth += wordWidth;
					array.addElement(new StyledText(line.toString(), seg));
					word = new StringBuffer(); wordWidth = 0;
				}
				if (!S.hasMoreElements()){
					textLines.addElement(array);
					break;
				}
				seg = (StyledText)S.nextElement();
				line = new StringBuffer();
				cPos = 0;
			}
		}
		// Each collected vector of segments becomes one TextLayout.
		this.lines = new TextLayout[textLines.size()];
		for (int i = 0;i<lines.length;i++) {
			array = (Vector)textLines.elementAt(i);
			TextLayout tempLay = new TextLayout(array);
			lines[i] = tempLay;
		}
	}
}
