package biz.garvitix.smartface.player;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.PathHelper;

/**
 * Splash shown while loading: a centred logo, a progress bar at 85% of the height, and the
 * application label.
 */
public final class SplashScreen implements ProgressListener {

    private Image logo, progressBar;
    private int logoX, logoY;
    private int progressY, progressWidth, progressCarry;
    private int progressMaxWidth;
    private Font font;
    private int width, height;
    private final Canvas canvas;

    public SplashScreen(MIDlet midlet, Canvas canvas) {
        this.canvas = canvas;
        width = canvas.getWidth();
        height = canvas.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        try {
            PathHelper.getInstance();
            logo = Image.createImage(PathHelper.resolve("/smfres/intro.png"));
            logoX = (width - logo.getWidth()) / 2;
            logoY = (height - logo.getHeight()) / 2;

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        try {
            PathHelper.getInstance();
            progressBar = Image.createImage(PathHelper.resolve("/smfres/intro_pb2.png"));
            progressY = height * 85 / 100;
            progressWidth = 0;
            // The bar keeps 5 px on each side. A 240-wide screen gives a full width of 230.
            progressMaxWidth = width - 10;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    protected final void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);

        g.drawImage(logo, logoX, logoY, Graphics.TOP | Graphics.LEFT);

        // The bar image is drawn once per pixel of progress, each copy one pixel further right.
        for (int i = 0; i < progressWidth; i++)
            g.drawImage(progressBar, 5 + i, progressY, Graphics.TOP | Graphics.LEFT);

        // draw the application label centered at the bottom
        if (AppController.appLabel != null) {
            int textWidth = 0;
            String v = AppController.appLabel;
            char[] chars = v.toCharArray();
            textWidth = font.charsWidth(chars, 0, v.length());

            int ix = (width - textWidth) / 2;
            int iy = height - font.getHeight() - 2;

            g.setFont(font);
            g.setColor(0xcccccc);
            g.drawString(v, ix, iy, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void reset() {
        progressWidth = 0;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * The whole-pixel step per percent drops maxWidth % 100. That remainder is added once per call
     * and paid out in whole pixels. For width 230: 2 px per percent plus 30 carry per call, so the
     * fourth call adds 1 px and leaves 20.
     */
    public final void setProgress(int progressPercent) {
        progressCarry += progressMaxWidth % 100;
        progressWidth = (progressMaxWidth / 100) * progressPercent;
        if (progressCarry / 100 >= 1) {
            progressWidth += progressCarry / 100;
            progressCarry -= progressCarry / 100 * 100;
        }
        canvas.repaint(0, progressY, width, height);
    }

    /**
     * Forces a full bar whatever setProgress last computed.
     */
    public final void complete() {
        progressWidth = progressMaxWidth;
        canvas.repaint(0, progressY, width, height);
        canvas.serviceRepaints();
    }
}
