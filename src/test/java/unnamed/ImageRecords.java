package unnamed;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** Records of the image widgets, each written in the order its load reads it, and the images they show. */
public final class ImageRecords {

    /**
     * An AnimatedImage (type 12): data column ("" for none), bounds, image resource id, flags (visible),
     * Z, docking, anchors, position code (ImageWidget.drawImage / ScriptedWidget.alignRect), mode
     * (1 aligned, 2 stretched, 4 natural size, 32 tiled), events.
     */
    public static int image(AppBuilder app, String column, int x, int y, int w, int h, int pid, int position, int mode) throws IOException {
        int id = app.add(12);
        // The calls follow the order in which the widget's load reads the record. Moving, adding
        // or dropping one shifts every later field.
        app.rec(id).utf(column).bounds(x, y, w, h).i(pid).flags(true).b(0).b(0).b(0).b(position).b(mode).events();
        return id;
    }

    /** A FrameAnimation (type 1): data column, bounds, animation resource id, flags (visible), loop, Z, anchors, position code, events. */
    public static int animation(AppBuilder app, int x, int y, int w, int h, int pid, boolean loop, int position) throws IOException {
        int id = app.add(1);
        app.rec(id).utf("").bounds(x, y, w, h).i(pid).flags(true).b(loop ? 1 : 0).b(0).b(0).b(position).events();
        return id;
    }

    /** A RotatedShape (type 28): colour, line width, bounds, angle in degrees, flags (visible), Z, anchors, events. */
    public static int line(AppBuilder app, int rgb, int width, int x, int y, int w, int h, int angle) throws IOException {
        int id = app.add(28);
        app.rec(id).i(AppBuilder.bgr(rgb)).i(width).bounds(x, y, w, h).i(angle).flags(true).b(0).b(0).events();
        return id;
    }

    /** A full-screen page (type 11) whose background image pid is drawn at the position code in the mode, with its events. */
    public static int screen(AppBuilder app, int pid, int position, int mode, int[] children, Object... events) throws IOException {
        int id = app.add(11);
        AppBuilder.Rec r = app.rec(id).i(AppBuilder.bgr(0xffffff)).i(pid).bounds(0, 0, 0x40000000 | 1000, 0x40000000 | 1000);
        r.flags(false, false, false).b(0).b(2).b(position).b(mode).refs(children).events(events);
        return id;
    }

    /** A PNG whose pixels are the given colours, row by row. */
    public static byte[] png(int w, int h, int... rgb) throws IOException {
        // TYPE_INT_RGB has no alpha, so every pixel of the PNG is opaque.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Rows are read from rgb with a scan of w, so exactly w * h values are needed.
        img.setRGB(0, 0, w, h, rgb, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The sample's 4x4 animated GIF (smfres/anim.gif), looping: red for 200 ms and kept under the next
     * frame; a 2x2 green corner at (2, 2) for 50 ms (played as 100), its top right pixel see-through; blue for 300 ms.
     */
    public static byte[] gif() throws IOException {
        // getResourceAsStream returns null when the file is not on the test classpath, and the
        // first read then throws.
        InputStream in = ImageRecords.class.getResourceAsStream("/smfres/anim.gif");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0;) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }
}
