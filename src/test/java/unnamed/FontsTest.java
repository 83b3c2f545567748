package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.Normalizer;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import biz.garvitix.smartface.player.AppController;

/** Bitmap .msf fonts, styled runs, Arabic right to left, Vietnamese tone marks. */
public class FontsTest {

    /**
     * These colours have no alpha; rows() and the pixel checks mask alpha off before comparing.
     */
    static final int RED = 0xff0000;
    static final int WHITE = 0xffffff;
    /** The caption button's bounds. */
    static final int BX = 10, BY = 20, BW = 100, BH = 30;

    /** Glyphs are bars over the top k + 1 rows (FontFiles.chunk): 'a' 1 row, 'b' 2 rows. */
    @BeforeClass
    public static void startPlayer() throws Exception {
        AppBuilder app = new AppBuilder();
        // Plain and bold differ in width ('a' 3 against 4), so a run's width shows which style it
        // was measured with. Sans_8 is the only other stored Sans size.
        app.file("Sans_12.msf", FontFiles.font(
                FontFiles.chunk('N', 1, "ab?", new int[] {3, 5, 2}, 12),
                FontFiles.chunk('B', 1, "ab?", new int[] {4, 6, 2}, 12)));
        app.file("Sans_8.msf", FontFiles.font(FontFiles.chunk('N', 1, "ab?", new int[] {3, 5, 2}, 8)));
        // The Arabic strip holds the shaped presentation forms that prepareText returns for beh,
        // yeh, teh, not the base letters.
        app.file("SansArabic_12.msf", FontFiles.font(
                FontFiles.chunk('N', 1, "\uFE91\uFEF4\uFE96?", new int[] {3, 4, 5, 2}, 12)));
        // The Vietnamese strip holds only the precomposed letter, so a decomposed vowel and mark
        // can be drawn only once composed.
        app.file("SansVietnam_12.msf", FontFiles.font(
                FontFiles.chunk('N', 1, "Vi\u1EC7t?", new int[] {3, 1, 4, 2, 2}, 12)));
        app.resource(900, "TEXT", "ab");
        int button = app.add(3);
        app.rec(button).utf("Sans_12").utf("N").utf("C").utf("L").utf("")
                .bounds(BX, BY, BW, BH).i(AppBuilder.bgr(RED)).i(AppBuilder.bgr(WHITE)).i(900)
                .i(-1).i(-1).i(-1).i(-1).flags(true, true, false).b(2).b(0).b(0).b(0).b(0).b(0).b(0).events();
        app.screens = new int[] {app.screen(WHITE, false, 0, AppBuilder.refs(button))};
        PlayerHarness.start(app);
    }

    static FontManager fonts() {
        return PlayerHarness.renderer().getFontManager();
    }

    /** Rows of an image as strings: 'R' red, '.' white, '#' anything else. */
    static String[] rows(Image img, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, x, y, w, h);
        String[] rows = new String[h];
        for (int r = 0; r < h; r++) {
            StringBuffer sb = new StringBuffer();
            for (int c = 0; c < w; c++) {
                // getRGB returns ARGB, so alpha is masked off. Any blended or other colour becomes
                // '#'.
                int p = rgb[r * w + c] & 0xffffff;
                sb.append(p == RED ? 'R' : p == WHITE ? '.' : '#');
            }
            rows[r] = sb.toString();
        }
        return rows;
    }

    /** Draws text in red with the engine's font manager at (x, 0), anchored TOP and align. */
    static String[] draw(String text, String font, int x, int align) {
        // A new mutable MIDP image starts white. Four rows are enough for the deepest glyph used
        // here plus one empty row.
        Image img = Image.createImage(40, 4);
        Graphics g = img.getGraphics();
        g.setColor(RED);
        fonts().drawString(text, x, 0, Graphics.TOP, align, font, 'N', g);
        return rows(img, 0, 0, 40, 4);
    }

    @Test
    public void captionInBitmapFontIsDrawnFromTheStripInItsPlaceAndColour() throws Exception {
        Image screen = PlayerHarness.paint();
        String[] rows = rows(screen, BX, BY, BW, BH);
        int top = -1;
        // Stops at the first row inside the button that holds any red.
        for (int r = 0; r < BH && top < 0; r++) {
            if (rows[r].indexOf('R') >= 0) {
                top = r;
            }
        }
        assertTrue("no red caption inside the button", top >= 0);
        int left = rows[top].indexOf('R');
        // 'a' (3 wide, 1 row), 1 pixel of spacing, 'b' (5 wide, 2 rows); left aligned, vertically centred
        assertEquals("RRR.RRRRR.", rows[top].substring(left, left + 10));
        assertEquals("....RRRRR.", rows[top + 1].substring(left, left + 10));
        assertEquals("..........", rows[top + 2].substring(left, left + 10));
        // A caption centred in the 100-wide button would start near 45, since "ab" is 3 + 1 + 5 +
        // 1 = 10 wide. 3..9 allows only a margin.
        assertTrue("caption not left aligned: " + left, left >= 3 && left < 10);
        // A 12-high line centred in the 30-high button starts at (30 - 12) / 2 = 9, with 3 pixels
        // of slack.
        assertEquals("caption not centred: " + top, (BH - 12) / 2, top, 3);
    }

    @Test
    public void fontFileFollowsTheScreenSizeAndStepsDownToAStoredSize() {
        FontManager fm = fonts();
        try {
            // this screen height asks 8 where the reference asks 12: Sans_13 becomes Sans_8
            fm.setSizeForScreen(12, new int[] {AppController.screenHeight + 1, AppController.screenHeight}, new int[] {20, 8});
            assertEquals(8, fm.getFont("Sans_13", 'N').height);
            // another screen keeps the sizes: Sans_15 steps down to the stored Sans_12
            fm.setSizeForScreen(12, new int[] {AppController.screenHeight + 1}, new int[] {8});
            assertEquals(12, fm.getFont("Sans_15", 'N').height);
            // below 6 nothing is stored: falls back to _6, _7, then _8
            assertEquals(8, fm.getFont("Sans_4", 'N').height);
            try {
                // A font with no file of any size must throw rather than return a substitute.
                fm.getFont("Missing_12", 'N');
                fail("a font without a file was made");
            } catch (RuntimeException expected) {
            }
        } finally {
            // Restores the sizes for the real screen, so the other tests see the stored sizes
            // again.
            PlayerHarness.renderer().updateSize();
        }
    }

    @Test
    public void styleRunsTakeTheirFontStyleColourAndAlignment() {
        TextItem paragraph = (TextItem) PlayerHarness.renderer().activeScreen.children.elementAt(0);
        Vector runs = paragraph.wrapStrings(TextItem.splitTemplate(
                "{&sB&c00FF00 ab}{&aR&fSansArabic_12 \u0628\u064A\u062A} ba"));
        assertEquals(3, runs.size());
        StyledText bold = (StyledText) runs.elementAt(0);
        assertEquals("ab", bold.text);
        assertEquals('B', bold.font.style);
        assertEquals(0x00ff00, bold.color);
        assertEquals(paragraph.marginX, bold.align);
        // Bold 'a' is 4 and 'b' is 6, each followed by 1 of spacing, the last glyph included.
        assertEquals(4 + 1 + 6 + 1, bold.width);
        assertEquals(12, bold.lineHeight);
        StyledText arabic = (StyledText) runs.elementAt(1);
        assertEquals("SansArabic_12", arabic.font.name);
        assertEquals('N', arabic.font.style);
        assertEquals(RED, arabic.color);
        assertEquals(Graphics.RIGHT, arabic.align);
        // measured as drawn: shaped, the joined letters without spacing
        assertEquals(3 + 4 + 5 + 1, arabic.width);
        StyledText plain = (StyledText) runs.elementAt(2);
        assertEquals(" ba", plain.text);
        assertEquals("Sans_12", plain.font.name);
        assertEquals(RED, plain.color);
    }

    @Test
    public void arabicWordIsShapedAndDrawnRightToLeftWithItsLettersJoined() {
        Charset arabic = LanguageHelper.getSupport(LanguageHelper.detectScript("SansArabic_12"));
        // seen initial, lam-alef final ligature, meem isolated
        assertEquals("\uFEB3\uFEFC\uFEE1", arabic.prepareText("\u0633\u0644\u0627\u0645"));
        // beh initial, yeh medial, teh final; a vowel mark does not break the joining
        assertEquals("\uFE91\uFEF4\uFE96", arabic.prepareText("\u0628\u064A\u062A"));
        // The fatha stays where it was, between the initial and medial forms, and the joining
        // around it is unchanged.
        assertEquals("\uFE91\u064E\uFEF4\uFE96", arabic.prepareText("\u0628\u064E\u064A\u062A"));
        // the first letter at the right end, each letter touching the next, spacing only at the end
        String[] rows = draw("\u0628\u064A\u062A", "SansArabic_12", 10, Graphics.LEFT);
        // From x = 10 the run is 13 wide. First comes the spacing column, then teh (5 wide, 3
        // rows), yeh (4, 2 rows) and beh (3, 1 row) at the right end.
        assertEquals(".........." + ".RRRRRRRRRRRR" + ".", rows[0].substring(0, 24));
        assertEquals(".........." + ".RRRRRRRRR..." + ".", rows[1].substring(0, 24));
        assertEquals(".........." + ".RRRRR......." + ".", rows[2].substring(0, 24));
    }

    @Test
    public void vietnameseVowelAndToneMarkBecomeThePrecomposedLetter() {
        Charset vietnamese = LanguageHelper.getSupport(LanguageHelper.detectScript("SansVietnam_12"));
        String vowels = "aA\u0103\u0102\u00E2\u00C2eE\u00EA\u00CAiIoO\u00F4\u00D4\u01A1\u01A0uU\u01B0\u01AFyY";
        String marks = "\u0300\u0309\u0303\u0301\u0323";
        for (int v = 0; v < vowels.length(); v++) {
            for (int m = 0; m < marks.length(); m++) {
                String decomposed = "" + vowels.charAt(v) + marks.charAt(m);
                // Each of the 24 vowels is tried with each of the 5 tone marks (120 pairs), with
                // java.text.Normalizer's NFC as the expected result.
                assertEquals(Normalizer.normalize(decomposed, Normalizer.Form.NFC), vietnamese.prepareText(decomposed));
            }
        }
        // A vowel that already carries a circumflex still composes with a following tone mark,
        // inside a word too.
        assertEquals("Ti\u1EBFng Vi\u1EC7t", vietnamese.prepareText("Ti\u00EA\u0301ng Vi\u00EA\u0323t"));
    }

    @Test
    public void rightAlignedTextIsMeasuredAsDrawnAndEndsAtTheAnchor() {
        // "Viet" with a combining dot below: drawn as 4 letters (3, 1, 4, 2 wide, spacing 1 each)
        String[] rows = draw("Vi\u00EA\u0323t", "SansVietnam_12", 30, Graphics.RIGHT);
        // Anchored RIGHT at 30, the run of 3 + 1 + 1 + 1 + 4 + 1 + 2 + 1 = 14 covers columns
        // 16..29. t (glyph 3) would reach row 3, which is not shown.
        assertEquals("RRR.R.RRRR.RR.", rows[0].substring(16, 30));
        assertEquals("....R.RRRR.RR.", rows[1].substring(16, 30));
        // Nothing lies left of the run, so the width used for the anchor counts the combining mark
        // as no glyph, as it is drawn.
        assertEquals(-1, rows[0].substring(0, 16).indexOf('R'));
    }
}
