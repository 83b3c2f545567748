/*
 * Holds one line of text with its resolved font, color, alignment and measured width. A line may
 * start with an option prefix such as &fName&sB&cFF0000&aC, which parseOptions turns into a
 * Hashtable keyed by the KEY_ objects. Options missing from it come from the TextItem paragraph,
 * then from TextItem's shared font and style. The font comes from the application's FontManager,
 * and the width is measured on the charset-prepared text.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class StyledText
{
  public String text;
  public BitmapFont font;
  public int width;
  public int lineHeight;
  public int align;
  public int color;
  private String fontName;
  private char style;
  /**
   * Identity keys for the parseOptions table, compared by reference, not by value.
   */
  public static final Object KEY_COLOR = new Object();
  public static final Object KEY_ALIGN = new Object();
  public static final Object KEY_STYLE = new Object();
  public static final Object KEY_FONT = new Object();

  public StyledText(TextItem paragraph, String line)
  {
    boolean styled = false;
    if (line.startsWith("&")) {
      // The prefix ends at the first space and the rest of the line is the text. With no space,
      // the whole line is options and the text is empty.
      int index = line.indexOf(' ');
      Hashtable attrs;
      if (index == -1) {
        text = "";
        attrs = parseOptions(line);
      } else {
        String optionsPart = line.substring(0, index);
        text = line.substring(index + 1);

        attrs = parseOptions(optionsPart);
      }
      if (attrs.size() != 0)
      {
        if (attrs.containsKey(KEY_FONT))
          fontName = attrs.get(KEY_FONT).toString();
        else {
          fontName = paragraph.fontName;
        }
        if (attrs.containsKey(KEY_ALIGN))
          align = ((Integer)attrs.get(KEY_ALIGN)).intValue();
        else {
          // Without an align option, the paragraph's marginX is used as the alignment.
          align = paragraph.marginX;
        }
        if (attrs.containsKey(KEY_COLOR))
          color = ((Integer)attrs.get(KEY_COLOR)).intValue();
        else {
          color = paragraph.textColor;
        }
        if (attrs.containsKey(KEY_STYLE))
          style = ((Character)attrs.get(KEY_STYLE)).charValue();
        else {
          style = paragraph.style;
        }
        styled = true;
      }
    }
    // plain line, or an option prefix without any recognised option
    if (!styled) {
      // On this path align keeps its default of 0.
      text = line;
      fontName = paragraph.fontName;
      style = paragraph.style;
      color = paragraph.textColor;
    }
    if (fontName == null) {
      fontName = TextItem.getSharedFontName();
    }
    if (style == 0) {
      style = TextItem.getSharedStyle();
    }

    // The charset comes from the font name, the same way BitmapFont chooses it, so the width
    // matches what drawString draws.
    int scriptType = LanguageHelper.detectScript(fontName);
    Charset characterSet = LanguageHelper.getSupport(scriptType);
    AppController mainApp = AppController.getInstance();
    FontManager fontManager = mainApp.renderer.getFontManager();

    font = fontManager.getFont(fontName, style);
    String displayText = characterSet.prepareText(text);
    width = font.stringWidth(displayText);
    lineHeight = font.height;
  }

  /**
   * Copies another line's style and font for new text, then measures it with the font's own
   * charset.
   */
  public StyledText(String content, StyledText original)
  {
    fontName = original.fontName;
    style = original.style;
    align = original.align;
    color = original.color;
    font = original.font;
    lineHeight = font.height;
    text = content;
    width = font.stringWidth(font.getCharset().prepareText(text));
  }

  public final int charWidth(char ch) {
    return font.charWidth(ch);
  }

  /**
   * Each option is '&' followed by a one-letter code and a value running to the next '&':
   * "&fSans&cFF0000&aC" gives font Sans, color 0xFF0000 and HCENTER. Unknown codes and bad values
   * are ignored, later duplicates win, and text before the first '&' is skipped.
   */
  public static final Hashtable parseOptions(String optionsText) {
    int ampIndex = optionsText.indexOf('&');
    int length = optionsText.length();
    Hashtable options = new Hashtable();
    while (ampIndex != -1) {
      // A trailing lone '&' has no code, so scanning stops.
      if (ampIndex >= length - 1) {
        break;
      }
      int nextAmpIndex = optionsText.indexOf('&', ampIndex + 1);
      if (nextAmpIndex == -1) {
        nextAmpIndex = length;
      }
      String value = optionsText.substring(ampIndex + 2, nextAmpIndex);
      switch (optionsText.charAt(ampIndex + 1)) {
      case 'f':
        options.put(KEY_FONT, value);
        break;
      case 's':
        if (value.length() > 0) {
          char newStyle = value.charAt(0);
          options.put(KEY_STYLE, new Character(newStyle));
        }
        break;
      case 'c':
        try {
          // Hex color without alpha; BitmapFont adds full alpha when drawing.
          int parsedColor = Integer.parseInt(value, 16);
          options.put(KEY_COLOR, new Integer(parsedColor));
        }
        catch (Exception e) {
        }
        break;
      case 'a':
        int newAlign = Graphics.LEFT;
        boolean alignValid = true;
        if (value.equals("C")) {
          newAlign = Graphics.HCENTER;
        } else if (value.equals("R")) {
          newAlign = Graphics.RIGHT;
        }
        else if (value.equals("L")) {
          newAlign = Graphics.LEFT;
        } else {
          alignValid = false;
        }
        if (alignValid) {
          options.put(KEY_ALIGN, new Integer(newAlign));
        }
      }

      ampIndex = nextAmpIndex;
    }

    return options;
  }

  public final void setColor(int colorValue) {
    color = colorValue;
  }

  /**
   * y is the line's bottom, so the text's top edge is placed lineHeight above it. width goes in as
   * maxWidth, which the TOP|LEFT anchor leaves unused.
   */
  public final void draw(Graphics g, int x, int y, int lineSpacing) {
    font.drawString(g, text, x, y - lineHeight, color, Graphics.TOP | Graphics.LEFT, width);
  }
}
