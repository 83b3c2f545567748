/*
 * Renders text from one font strip image. load reads a width for each character and lays the
 * glyphs end to end to get each one's x offset, then reads the strip itself. Width queries and
 * drawing look glyphs up in that table and use the '?' glyph for characters it lacks. Drawing
 * clips to one glyph cell at a time. It draws the strip through that clip, or for a non-black
 * color a cached recoloured copy of the glyph. load must run before any measuring or drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  /**
   * Null until load succeeds; once set, load returns at once.
   */
  private Image image;
  private Charset charset;
  /**
   * Extra pixels added after each character that the charset marks as needing spacing.
   */
  private byte spacing;
  /**
   * Maps each Character to its strip x offset in the low 16 bits and its width in the high 16
   * bits.
   */
  private Hashtable widths;
  /**
   * For each opaque ARGB color as an Integer, a Hashtable from Character to the recoloured glyph
   * Image, kept for the font's lifetime.
   */
  private Hashtable colorCache = new Hashtable();
  private int spaceWidth;
  private int spaceX;
  private int fallbackWidth;
  private int fallbackX;
  public char style;
  public String name;
  public int height;

  protected final void load(DataInputStream inputStream)
  {
    // Already loaded: a second call returns before the try, so this stream is left open.
    if (image != null) {
      return;
    }
    try
    {
      inputStream.readByte();
      inputStream.readByte();
      spacing = inputStream.readByte();
      // The charset is chosen from the font name, not read from the stream.
      charset = 
        LanguageHelper.getSupport(
        LanguageHelper.detectScript(name));

      inputStream.readByte();
      String chars = inputStream.readUTF();
      char[] characters = chars.toCharArray();
      widths = new Hashtable();
      // Glyphs sit side by side in the strip, so each offset is the sum of the widths before it:
      // widths 4, 6, 5 give offsets 0, 4, 10. The running total is a short, so the strip must stay
      // narrower than 32768 pixels for offsets to fit 16 bits.
      short totalWidth = 0;
      for (int i = 0; i < characters.length; i++) {
        int width = inputStream.readByte();
        int xOffset = totalWidth;
        widths.put(new Character(characters[i]), new Integer(
          xOffset | width << 16));
        if (characters[i] == '?') {
          fallbackWidth = width;
          fallbackX = xOffset;
        } else if (characters[i] == ' ') {
          spaceWidth = width;
          spaceX = xOffset;
        }
        totalWidth += width;
      }
      // The strip image follows the width table in the same stream, and its height becomes the
      // line height.
      image = Image.createImage(inputStream);
      height = image.getHeight();
    }
    catch (IOException e) {
      // an unreadable font stays unloaded
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Only records name and style; load must follow before the font can measure or draw.
   */
  protected BitmapFont(String fontName, char style)
  {
    name = fontName;
    this.style = style;
  }

  public final Charset getCharset() {
    return charset;
  }

  /**
   * Space and '?' return their stored widths with no spacing. Any other character missing from the
   * table is measured as '?'. With width 5 and spacing 1, a character the charset spaces measures
   * 6.
   */
  public final int charWidth(char ch) {
    if (ch == ' ') {
      return spaceWidth;
    }

    if (ch == '?'){ 
    	return fallbackWidth;
    } 
    
    Character key = new Character(ch);
    int width = fallbackWidth;
    if (widths.containsKey(key)) {
      width = ((Integer)widths.get(key)).intValue();
      width = width >> 16 & 0xFFFF;
    }

    if (charset.needsSpacing(ch)) {
      return width + spacing;
    }
    return width;
  }

  public final int stringWidth(String text)
  {
    int width = 0;

    for (int i = text.length() - 1; i >= 0; i--) {
      width += charWidth(text.charAt(i));
    }
    return width;
  }

  // x offset in the low 16 bits, width in the high 16 bits; 0 for an unknown character
  private final int glyphInfo(char ch)
  {
    if (ch == ' ') {
      return spaceX | spaceWidth << 16;
    }
    if (ch == '?') {
      return fallbackX | fallbackWidth << 16;
    }
    Character key = new Character(ch);
    return widths.containsKey(key) ? ((Integer)widths.get(key)).intValue() : 0;
  }

  public final void drawString(Graphics g, String text, int x, int y, int color, int anchor, int maxWidth)
  {
    if (text == null) {
      return;
    }
    // The charset may reshape the text, so every later lookup and measurement uses newText.
    String newText = charset.prepareText(text);

    // Forces full alpha. Black becomes 0xFF000000, the value that selects drawing the strip's own
    // pixels below, while 0x336699 becomes 0xFF336699 and goes through the recolour cache.
    color |= -16777216;
    
    
    // The caller's clip is saved so it can be restored after each per-glyph clip.
    int clipX = g.getClipX();
    int clipWidth = g.getClipWidth();
    int clipY = g.getClipY();
    int clipHeight = g.getClipHeight();
    int max_x = clipX + clipWidth;

    boolean cached = false;
    Hashtable store = null;

    // VCENTER and BOTTOM move y up to the top edge. RIGHT and HCENTER shift x by the caller's
    // maxWidth, not by the measured text.
    if ((anchor & Graphics.VCENTER) != 0)
      y -= height / 2;
    else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= height;
    }
    if ((anchor & Graphics.RIGHT) != 0)
      x -= maxWidth;
    else if ((anchor & Graphics.HCENTER) != 0) {
      x -= maxWidth / 2;
    }
    // Right-to-left text starts at its right end, and x moves left glyph by glyph.
    if (!charset.isLeftToRight())
      x += stringWidth(newText);
    int len = newText.length();
    for (int i = 0; i < len; i++) {
      char ch = newText.charAt(i);
      int glyph = glyphInfo(ch);
      // A space only advances x; carriage returns and newlines are skipped without advancing.
      if (ch == ' ') {
        if (charset.isLeftToRight())
          x += spaceWidth;
        else
          x -= spaceWidth;
      }
      else if ((ch != '\n') && (ch != '\r')) {
        int width;
        int xOffset;
        
        // Characters missing from the table are drawn and cached as '?'.
        if (glyph == 0) {
          ch = '?';
          width = fallbackWidth;
          xOffset = fallbackX;
        } else {
          width = glyph >> 16 & 0xFFFF;
          xOffset = glyph & 0xFFFF;
        }
        // Once a left-to-right glyph starts past the clip's right edge nothing more can show, so
        // drawing stops. Right-to-left text is drawn to the end.
        if ((x > max_x) && 
          (charset.isLeftToRight())) {
          return;
        }
        
        // Narrowing the clip to one glyph cell lets the whole strip be drawn shifted by xOffset,
        // so only this glyph shows.
        if (charset.isLeftToRight())
          g.clipRect(x, y, width, height);
        else {
          g.clipRect(x - width, y, width, height);
        }

        if (color == -16777216) {
          if (charset.isLeftToRight()) {
            g.drawImage(image, x - xOffset, y, Graphics.TOP | Graphics.LEFT);
          }
          else
            g.drawImage(image, x - xOffset - width, y, Graphics.TOP | Graphics.LEFT);
        }
        else if (width > 0)
        {
          // Zero-width glyphs never reach here, since an empty pixel array would make the do-while
          // below index -1.
          Image letter;
          // The color's glyph table is fetched once per call and reused for later glyphs.
          if (!cached) {
            cached = true;
            Integer cKey = new Integer(color);
            store = (Hashtable)colorCache.get(cKey);
            if (store == null) {
              store = new Hashtable();
              colorCache.put(cKey, store);
            }
          }

          Character cKey = new Character(ch);
          if ((letter = (Image)store.get(cKey)) == null) {
            // Copies this glyph's cell from the strip and paints each pixel with any alpha in the
            // target color at full opacity. Fully transparent pixels stay transparent.
            int[] rgb = new int[width * height];
            image.getRGB(rgb, 0, width, xOffset, 0, width, 
              height);
            int j = rgb.length - 1;
            do if ((rgb[j] & 0xFF000000) != 0) {
                rgb[j] = color;
              }
            while (--j >= 0);

            letter = Image.createRGBImage(rgb, width, height, true);
            store.put(cKey, letter);
          }
          if (charset.isLeftToRight())
            g.drawImage(letter, x, y, 0);
          else {
            g.drawImage(letter, x - width, y, 0);
          }
        }

        // Restores the caller's clip before the next glyph narrows it again.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (charset.isLeftToRight())
          x += width + extraSpacing(ch);
        else
          x -= width + extraSpacing(ch);
      }
    }
  }

  /**
   * Extra advance matching charWidth's spacing rule.
   */
  private final int extraSpacing(char ch)
  {
    if (charset.needsSpacing(ch)) {
      return spacing;
    }
    return 0;
  }
}
