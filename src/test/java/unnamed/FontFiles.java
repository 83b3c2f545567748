package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes bitmap font files "<font>_<size>.msf" as FontManager and BitmapFont read them:
 * 6 header bytes, then chunks [int length][body]; a body is byte style (1 B, 2 I, 0 N),
 * byte 0, byte spacing, byte 0, UTF characters, one width byte per character, and a PNG
 * strip holding the glyphs left to right in that order.
 */
public final class FontFiles {

    /** The whole file: the header, then the chunks (one per style). */
    public static byte[] font(byte[]... chunks) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The length goes before each body as a big-endian int, so a chunk's end is known before
        // its body is parsed.
        out.write(new byte[6]);
        for (byte[] chunk : chunks) {
            out.writeInt(chunk.length);
            out.write(chunk);
        }
        return bytes.toByteArray();
    }

    /**
     * A chunk whose glyph k is an opaque black bar of its width over the top k + 1 rows
     * (so each glyph shows where it was taken from the strip), the rest transparent.
     */
    public static byte[] chunk(char style, int spacing, String chars, int[] widths, int height) throws IOException {
        int total = 0;
        for (int w : widths) {
            total += w;
        }
        // BufferedImage rejects a zero width, so an empty widths array still gets a 1-pixel strip.
        BufferedImage strip = new BufferedImage(Math.max(total, 1), height, BufferedImage.TYPE_INT_ARGB);
        int x = 0;
        for (int k = 0; k < widths.length; k++) {
            for (int px = x; px < x + widths[k]; px++) {
                // Glyph k fills rows 0..k, cut at the strip height. For example, widths {3, 5, 2}
                // give bars of 1, 2 and 3 rows.
                for (int y = 0; y <= k && y < height; y++) {
                    strip.setRGB(px, y, 0xff000000);
                }
            }
            x += widths[k];
        }
        return chunk(style, spacing, chars, widths, strip);
    }

    /** A chunk of readable glyphs drawn with the JVM's sans-serif font, height pixels high. */
    public static byte[] drawn(char style, int spacing, String chars, int height) throws IOException {
        int awtStyle = style == 'B' ? Font.BOLD : style == 'I' ? Font.ITALIC : Font.PLAIN;
        Font awtFont = new Font(Font.SANS_SERIF, awtStyle, height * 3 / 4);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(awtFont);
        int[] widths = new int[chars.length()];
        int total = 0;
        for (int k = 0; k < widths.length; k++) {
            // A character with no advance in the AWT font still gets one column, so no glyph is
            // empty in the strip.
            widths[k] = Math.max(1, metrics.charWidth(chars.charAt(k)));
            total += widths[k];
        }
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setFont(awtFont);
        g.setColor(Color.BLACK);
        int x = 0;
        for (int k = 0; k < widths.length; k++) {
            // The clip stops a glyph that overhangs its advance, such as an italic one, from
            // painting into the next glyph's columns.
            g.setClip(x, 0, widths[k], height);
            // drawString places the baseline at y, so an ascent of y puts the tops of the glyphs
            // at row 0.
            g.drawString(String.valueOf(chars.charAt(k)), x, metrics.getAscent());
            x += widths[k];
        }
        g.dispose();
        return chunk(style, spacing, chars, widths, strip);
    }

    private static byte[] chunk(char style, int spacing, String chars, int[] widths, BufferedImage strip) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(style == 'B' ? 1 : style == 'I' ? 2 : 0);
        out.writeByte(0);
        // writeByte keeps only the low 8 bits, so spacing and every width must be in 0..255.
        out.writeByte(spacing);
        out.writeByte(0);
        // writeUTF writes a 2-byte length, then modified UTF-8, so the text is limited to 65535
        // encoded bytes. The widths that follow must be in the same character order.
        out.writeUTF(chars);
        for (int w : widths) {
            out.writeByte(w);
        }
        // The PNG has no length of its own: it runs to the end of the body, whose length font()
        // prefixes.
        ImageIO.write(strip, "png", out);
        return bytes.toByteArray();
    }
}
