/*
 * Base for image widgets, plus a static drawImage that places an image within a rectangle in one
 * of several modes. release also frees the widget's image, identified by pid, from the renderer's
 * resource table. drawImage returns the image that was drawn so callers can cache it. It returns
 * null in mode 4, which tells the caller to draw the image itself at its natural size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public abstract class ImageWidget extends ScriptedWidget {

    public void release() {
        super.release();
        AppController app = AppController.getInstance();
        app.renderer.getResources().clearImage(pid);
    }

    public static Image drawImage(Graphics g, int imageId, Image image, Rect rect, int mode, int align) {
        if (mode == 2) {
            // Scale to fit bounds
            Image scaled;
            // An image that already matches the size is reused. Id -1 is scaled directly; any
            // other id asks the resource table for a copy sized to rect.
            if (image.getWidth() == rect.width && image.getHeight() == rect.height) {
                scaled = image;
            } else if (imageId == -1) {
                scaled = ImageHelper.scaleImage(image, rect.width, rect.height);
            } else {
                AppController app = AppController.getInstance();
                scaled = app.renderer.getResources().getImage(imageId, rect);
            }
            g.drawImage(scaled, rect.x, rect.y, Graphics.TOP | Graphics.LEFT);
            return scaled;

        } else if (mode == 32) {
            // Tile repeat
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            // The extra tile covers the remainder. For example, a width of 50 with a 16-pixel
            // image gives 4 tiles, which is 64 pixels clipped to 50.
            int tilesX = rect.width / image.getWidth() + 1;
            int tilesY = rect.height / image.getHeight() + 1;
            // setClip replaces the caller's clip rather than intersecting it; the saved clip is
            // restored after the loop.
            g.setClip(rect.x, rect.y, rect.width, rect.height);

            int curX = rect.x;
            int curY = rect.y;
            for (int ty = 0; ty < tilesY; ty++) {
                for (int tx = 0; tx < tilesX; tx++) {
                    g.drawImage(image, curX, curY, Graphics.TOP | Graphics.LEFT);
                    curX += image.getWidth();
                }
                curX = rect.x;
                curY += image.getHeight();
            }
            g.setClip(clipX, clipY, clipW, clipH);

        } else if (mode == 1) {
            // Align in bounds
            Rect aligned = ScriptedWidget.alignRect(rect.x, rect.y, rect.width, rect.height, align, image.getWidth(), image.getHeight());
            g.drawImage(image, aligned.x, aligned.y, Graphics.TOP | Graphics.LEFT);

        } else if (mode == 4) {
            // Nothing is drawn here; the caller draws the image at its own size
            return null;
        }

        return image;
    }
}
