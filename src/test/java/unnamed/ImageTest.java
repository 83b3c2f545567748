package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import biz.garvitix.smartface.player.AppController;

/** Images in their drawing modes, animated GIFs, the rotated line, and the unknown-image fallback. */
public class ImageTest {

    /**
     * No alpha here: rgb() and PlayerHarness.pixel are compared after masking it off.
     */
    static final int RED = 0xff0000, GREEN = 0x00ff00, BLUE = 0x0000ff, GREY = 0x808080, YELLOW = 0xffff00, CYAN = 0x00ffff;

    static AnimatedImage natural;
    static FrameAnimation stepped;
    static RotatedShape turned;
    static Button pictured;

    @BeforeClass
    public static void startApp() throws Exception {
        AppBuilder app = new AppBuilder();
        app.resource(12, "IMAGE", null);
        app.file("12", ImageRecords.png(4, 4, fill(16, GREEN)));
        app.resource(13, "ANIMATION", null);
        app.file("13", ImageRecords.gif());
        // "16" has no resource entry; only the decoder test reads it, by name.
        app.file("16", fullTableGif());
        app.resource(14, "IMAGE", null);
        app.file("14", ImageRecords.png(2, 1, GREY, YELLOW));
        app.resource(15, "IMAGE", null);
        // Bytes that no decoder accepts, so the widget at (100, 10) falls back to the unknown
        // image.
        app.file("15", "not an image".getBytes());
        // an image bound to a column: a stored file, then a file that is not there
        app.file("pic1", ImageRecords.png(2, 2, fill(4, CYAN)));
        int table = DataRecords.table(app, 15, "pics", new String[] {"Pic", "STRING"});
        // The second row names a file that does not exist, and the test reaches it with key '2'.
        DataRecords.bundleTable(app, "pics", new String[] {"Pic"}, new String[] {"pic1"}, new String[] {"file:///nowhere/none.png"});
        int image = ImageRecords.image(app, "Pic", 130, 80, 16, 16, -1, 0, 1);
        int pics = DataRecords.dataSet(app, table, new String[] {"Pic"}, "", true, false, false, false,
                new String[0][], new int[0], AppBuilder.refs(image));
        int next = app.command(38, new String[0], AppBuilder.refs(pics), AppBuilder.refs());
        // Order matters: the setup reads the children back by index (2, 4, 6, 8 and the last).
        int[] w = {
            ImageRecords.image(app, "", 10, 10, 40, 20, 12, 0, 2),
            ImageRecords.animation(app, 60, 10, 20, 20, 13, true, 15),
            ImageRecords.animation(app, 60, 40, 20, 20, 13, true, 0),
            ImageRecords.line(app, BLUE, 1, 10, 50, 40, 20, 0),
            ImageRecords.line(app, BLUE, 1, 10, 80, 40, 40, 0),
            ImageRecords.image(app, "", 100, 10, 16, 16, 15, 0, 1),
            ImageRecords.image(app, "", 100, 40, 30, 30, 12, 0, 4),
            image,
            app.add(3),
            ImageRecords.animation(app, 0, 0, 1, 1, -1, true, 0),
        };
        app.rec(w[8]).utf("").utf("N").utf("C").utf("C").utf("").bounds(150, 10, 8, 8).i(0).i(0).i(-1).i(12).i(12).i(12).i(12)
                .flags(true, true, false).b(0).b(0).b(0).b(0).b(0).b(0).b(2).events();
        // The background, resource 14 (2x1 grey and yellow), is tiled (mode 32), so an even x
        // shows grey and an odd x shows yellow.
        app.screens = AppBuilder.refs(ImageRecords.screen(app, 14, 0, 32, w, "30_2", AppBuilder.refs(next)));
        PlayerHarness.start(app);
        Vector children = PlayerHarness.renderer().activeScreen.children;
        stepped = (FrameAnimation) children.elementAt(2);
        turned = (RotatedShape) children.elementAt(4);
        natural = (AnimatedImage) children.elementAt(6);
        pictured = (Button) children.elementAt(8);
    }

    @Test
    public void aScreenShowsItsImagesItsAnimationAndItsLine() throws Exception {
        // the 4x4 image stretched over its 40x20 box, the 2x1 background tiled, the line across its box's middle
        assertEquals(GREEN, PlayerHarness.pixel(10, 10));
        // The stretched box (10, 10, 40, 20) ends at (49, 29). Columns 50 and 51 are the tiled
        // background.
        assertEquals(GREEN, PlayerHarness.pixel(49, 29));
        assertEquals(GREY, PlayerHarness.pixel(50, 29));
        assertEquals(YELLOW, PlayerHarness.pixel(51, 29));
        // The box (10, 50, 40, 20) at angle 0 puts the line on its middle row, 60. (31, 59) is
        // background.
        assertEquals(BLUE, PlayerHarness.pixel(30, 60));
        assertEquals(YELLOW, PlayerHarness.pixel(31, 59));
        // the GIF centred in its 20x20 box at (68, 18) plays its frames and starts again
        assertTrue(showsInTime(71, 21, BLUE));
        assertTrue(showsInTime(71, 21, RED));
    }

    @Test
    public void aBoundImageShowsTheFileOfTheCurrentRow() throws Exception {
        Image unknown = AppController.getInstance().getUnknownImage();
        // Aligned at code 0, the 2x2 picture takes (130..131, 80..81), and x = 132 is background.
        assertEquals(CYAN, PlayerHarness.pixel(131, 81));
        assertEquals(GREY, PlayerHarness.pixel(132, 81));
        PlayerHarness.key('2');
        assertEquals(rgb(unknown, 0, 0), PlayerHarness.pixel(130, 80));
        assertEquals(rgb(unknown, 1, 0), PlayerHarness.pixel(131, 80));
    }

    @Test
    public void eachModeDrawsTheImageWithItsOwnGeometry() throws Exception {
        Image src = Image.createRGBImage(new int[] {0xffff0000, 0xff0000ff}, 2, 1, false);
        Image target = Image.createImage(20, 20);
        Graphics g = target.getGraphics();
        // stretched: the scaled copy comes back to be kept, and fills the box
        Image kept = ImageWidget.drawImage(g, -1, src, new Rect(2, 2, 8, 4), 2, 0);
        assertEquals(8, kept.getWidth());
        assertEquals(4, kept.getHeight());
        assertEquals(RED, rgb(target, 2, 2));
        assertEquals(BLUE, rgb(target, 9, 5));
        assertEquals(0xffffff, rgb(target, 10, 5));
        assertEquals(0xffffff, rgb(target, 2, 6));
        // tiled: repeated across the box and cut at its edge
        clear(target);
        // Tiling returns the source itself. In (1, 1, 5, 2), red falls on odd x and blue on even
        // x, up to x = 5.
        assertTrue(src == ImageWidget.drawImage(g, -1, src, new Rect(1, 1, 5, 2), 32, 0));
        assertEquals(RED, rgb(target, 5, 2));
        assertEquals(BLUE, rgb(target, 4, 2));
        assertEquals(0xffffff, rgb(target, 6, 1));
        assertEquals(0xffffff, rgb(target, 1, 3));
        // aligned: at the position code's place (14: right edge, middle)
        clear(target);
        // In a 20x9 box the 2x1 image lands on x 18..19, row (9 - 1) / 2 = 4.
        ImageWidget.drawImage(g, -1, src, new Rect(0, 0, 20, 9), 1, 14);
        assertEquals(RED, rgb(target, 18, 4));
        assertEquals(BLUE, rgb(target, 19, 4));
        // natural size: the caller draws, and the widget takes the image's size
        assertNull(ImageWidget.drawImage(g, -1, src, new Rect(0, 0, 20, 9), 4, 0));
        PlayerHarness.paint();
        assertEquals(4, natural.width);
        assertEquals(4, natural.height);
        assertEquals(GREEN, PlayerHarness.pixel(103, 43));
        assertEquals(GREY, PlayerHarness.pixel(104, 43));
    }

    @Test
    public void anImageButtonShowsTheImageASettingGivesIt() throws Exception {
        // The button at (150, 10) first shows resource 12. Its settings switch it to resource 14,
        // and resetDefaults brings back the green.
        assertEquals(GREEN, PlayerHarness.pixel(150, 10));
        pictured.setProperty("IPID", "14");
        pictured.setProperty("APID", "14");
        assertEquals(GREY, PlayerHarness.pixel(150, 10));
        pictured.resetDefaults();
        assertEquals(GREEN, PlayerHarness.pixel(150, 10));
    }

    @Test
    public void anImageThatFailsToLoadShowsTheUnknownImage() throws Exception {
        Image unknown = AppController.getInstance().getUnknownImage();
        assertEquals(16, unknown.getWidth());
        assertEquals(rgb(unknown, 0, 0), PlayerHarness.pixel(100, 10));
        assertEquals(rgb(unknown, 1, 0), PlayerHarness.pixel(101, 10));
    }

    @Test
    public void gifFramesKeepTheirDelaysDisposalAndTransparency() throws Exception {
        Vector frames = new GifDecoder("13").frames;
        assertEquals(3, frames.size());
        // {ticks, disposal}: disposal 1 keeps a frame and 2 restores the background, as in GIF.
        // The 50 ms frame is played as 100.
        int[][] expected = {{200, 1}, {100, 2}, {300, 1}};
        for (int k = 0; k < 3; k++) {
            SpriteFrame f = (SpriteFrame) frames.elementAt(k);
            assertEquals(expected[k][0], f.ticks);
            assertEquals(expected[k][1], f.disposal);
            assertEquals(4, f.width);
        }
        Image target = Image.createImage(4, 4);
        ((SpriteFrame) frames.elementAt(1)).draw(target.getGraphics(), 0, 0);
        assertEquals(GREEN, rgb(target, 2, 2));
        assertEquals(0xffffff, rgb(target, 3, 2));
        assertEquals(0xffffff, rgb(target, 1, 1));
        // an encoder may keep the full 4096-code table instead of sending a clear code: the frame is decoded to its end
        target = Image.createImage(64, 65);
        ((SpriteFrame) new GifDecoder("16").frames.elementAt(0)).draw(target.getGraphics(), 0, 0);
        // The bottom right pixel is red only if decoding reaches the last of the 64 * 65 pixels.
        assertEquals(RED, rgb(target, 63, 64));
    }

    /** A 64x65 red GIF sent as one literal code per pixel after a single clear code, so its code table fills up. */
    static byte[] fullTableGif() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(), lzw = new java.io.ByteArrayOutputStream();
        byte[] head = {'G', 'I', 'F', '8', '9', 'a', 64, 0, 65, 0, (byte) 0x81, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0,
            0x2c, 0, 0, 0, 0, 64, 0, 65, 0, 0, 2};
        out.write(head, 0, head.length);
        // bits starts holding the clear code in its low n = 3 bits. Codes are packed least
        // significant bit first, as GIF's LZW needs.
        long bits = 4;
        int n = 3, size = 3, avail = 6;
        for (int k = 0; k <= 64 * 65; k++) {
            // avail counts table entries, one more per code from k = 2. When it reaches 1 << size
            // the codes widen; for example, avail 8 at k = 3 gives 4-bit codes. The limit of 4096
            // keeps size at 12 once the table is full.
            if (k > 1 && avail < 4096 && ++avail == 1 << size && avail < 4096) {
                size++;
            }
            // The last iteration writes one code past the last pixel to end the stream.
            bits |= (long) (k < 64 * 65 ? 1 : 5) << n;
            // Whole bytes are written as soon as at least 8 bits are pending.
            for (n += size; n >= 8; n -= 8, bits >>>= 8) {
                lzw.write((int) bits);
            }
        }
        // Flushes the last partial byte.
        lzw.write((int) bits);
        byte[] data = lzw.toByteArray();
        // GIF sub-blocks hold at most 255 bytes, each preceded by its length. A zero block and
        // 0x3b close the image and the file.
        for (int at = 0; at < data.length; at += 255) {
            out.write(Math.min(255, data.length - at));
            out.write(data, at, Math.min(255, data.length - at));
        }
        out.write(0);
        out.write(0x3b);
        return out.toByteArray();
    }

    @Test
    public void framesChangeAfterTheirDelayAndLoopOrStop() throws Exception {
        Probe timer = stop(stepped, true);
        StringBuffer seen = new StringBuffer();
        for (int k = 0; k < 16; k++) {
            stepped.tick();
            seen.append(get(stepped, "frameIndex"));
        }
        // 50 ms ticks: 4 for the 200 ms frame, 2 for the 100 ms one, 6 for the 300 ms one
        assertEquals("0001122222200001", seen.toString());
        // A looping animation never cancels its timer.
        assertFalse(timer.cancelled);

        timer = stop(stepped, false);
        // One cycle is 4 + 2 + 6 = 12 ticks. Without looping, the 12th tick stops on frame 0 and
        // cancels the timer.
        for (int k = 0; k < 11; k++) {
            stepped.tick();
        }
        assertFalse(timer.cancelled);
        stepped.tick();
        assertEquals(0, get(stepped, "frameIndex"));
        assertTrue(timer.cancelled);
    }

    @Test
    public void aKeptFrameStaysUnderTheNextOnesUntilTheLoopEnds() throws Exception {
        stop(stepped, true);
        for (int k = 0; k < 4; k++) {
            stepped.tick();
        }
        PlayerHarness.paint();
        PlayerHarness.paint();
        // After 4 ticks frame 1 shows over the kept red frame, which stays in the overlays.
        assertEquals(1, ((Vector) get(stepped, "overlayFrames")).size());
        assertEquals(GREEN, PlayerHarness.pixel(62, 42));
        // (63, 42) is the corner's see-through pixel, so the red frame kept underneath shows
        // there.
        assertEquals(RED, PlayerHarness.pixel(63, 42));
        assertEquals(RED, PlayerHarness.pixel(60, 40));
        for (int k = 0; k < 8; k++) {
            stepped.tick();
        }
        // 8 more ticks complete the cycle, and starting again empties the overlays.
        assertEquals(0, ((Vector) get(stepped, "overlayFrames")).size());
        assertEquals(RED, PlayerHarness.pixel(62, 42));
    }

    @Test
    public void aHiddenAnimationStandsStillAndPlaysAgainWhenShown() throws Exception {
        stop(stepped, true);
        stepped.setProperty("Vsb", "0");
        for (int k = 0; k < 6; k++) {
            stepped.tick();
        }
        assertEquals(0, get(stepped, "frameIndex"));
        // Hidden, the ticks do not move the frames, and the background shows at (60, 40).
        assertEquals(GREY, PlayerHarness.pixel(60, 40));
        stepped.setProperty("Vsb", "1");
        // Showing the animation again gives it a new frame timer.
        assertTrue(get(stepped, "frameTimer") != null);
        assertEquals(RED, PlayerHarness.pixel(60, 40));
        // one without frames (no resource) shown again: the player's timer keeps running its tasks
        FrameAnimation none = (FrameAnimation) PlayerHarness.renderer().activeScreen.children.lastElement();
        none.setProperty("Vsb", "0");
        none.setProperty("Vsb", "1");
        // stop() below waits for a task on the renderer's timer, so a timer stopped by the
        // frameless animation makes it fail.
        Thread.sleep(200);
        stop(stepped, true);
    }

    @Test
    public void theLineTurnsAboutItsCentreAndThickensWithRoundEnds() throws Exception {
        // The box (10, 80, 40, 40) has its centre at (30, 100). At 90 degrees the line runs
        // upright through it.
        assertEquals(BLUE, PlayerHarness.pixel(30, 100));
        turned.setProperty("Angle", "90");
        assertEquals(BLUE, PlayerHarness.pixel(30, 85));
        assertEquals(GREY, PlayerHarness.pixel(40, 100));
        turned.setProperty("Angle", "0");
        turned.setProperty("BrW", "6");
        // A width of 6 reaches 2 rows above the centre row and, with round ends, 2 columns past x
        // = 10, but not row 104.
        assertEquals(BLUE, PlayerHarness.pixel(30, 98));
        assertEquals(BLUE, PlayerHarness.pixel(8, 100));
        assertEquals(GREY, PlayerHarness.pixel(30, 104));
        assertEquals("6", turned.getProperty("BrW"));
    }

    /** A timer that only records that the animation cancelled it. */
    static final class Probe extends TimerTask {
        boolean cancelled;

        public void run() {
        }

        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }

    /** Stops the animation's own timer and puts it back on its first frame, shown, for the test to tick. */
    static Probe stop(FrameAnimation a, boolean loop) throws Exception {
        // Waits until a task scheduled after deactivation has run before the fields below are
        // overwritten.
        a.setActive(false);
        final CountDownLatch passed = new CountDownLatch(1);
        PlayerHarness.renderer().schedule(new TimerTask() {
            public void run() {
                passed.countDown();
            }
        }, 0L);
        assertTrue(passed.await(5, TimeUnit.SECONDS));
        a.active = true;
        a.looping = loop;
        set(a, "tickCount", Integer.valueOf(0));
        set(a, "overlayFrames", null);
        set(a, "currentFrame", ((Vector) get(a, "frames")).elementAt(0));
        Probe probe = new Probe();
        set(a, "frameTimer", probe);
        return probe;
    }

    static boolean showsInTime(int x, int y, int rgb) throws Exception {
        // Polls every 20 ms for up to 3 seconds, since the GIF runs on the player's own timer.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (PlayerHarness.pixel(x, y) == rgb) {
                return true;
            }
        }
        return false;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static int rgb(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        // Alpha is masked off so the result compares with the RGB constants.
        return p[0] & 0xffffff;
    }

    static void clear(Image img) {
        Graphics g = img.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
    }

    static int[] fill(int n, int rgb) {
        int[] a = new int[n];
        for (int k = 0; k < n; k++) {
            a[k] = rgb;
        }
        return a;
    }
}
