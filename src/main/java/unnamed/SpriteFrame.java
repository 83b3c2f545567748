package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Represents a reusable basic frame of a specified image which will
 *  be assigned to Sprite object..
 *      
 */
final class SpriteFrame {
    /** Image data of this frame */
    private Image image;
    /** Defines a final readable field
     *  The GIF disposal method of this frame
     * */
    final int disposal;
    /** Represents offset-x of specific frame */
    private int offsetX;
    /** Represents offset-y of specific frame */
    private int offsetY;

    /** Defines a final readable field
     *  Represents time ticks of specific Frame
     * */
    final int ticks;
    /** Defines a final readable field
     *  Represents Width of specific Frame as Integer.
     * */
    final int width;
    /** Defines a final readable field
     * Represents Height of specific Frame as Integer.
     * */
    final int height;

    /** Constructs single Frame of defined RGB based image
     * @param colorData -> Defines Image-Color RGB Data which will be assigned to this resource.
     * @param disposal -> the GIF disposal method of the frame.
     * @param x -> specifies offset-X of image.
     * @param y -> specifies offset-Y of image.
     * @param width -> specifies width of image.
     * @param height -> specifies height of image.
     * @param frameWidth -> specifies frame-Width of image.
     * @param frameHeight -> specifies frame-Height of image.
     * @param ticks -> Timing Delay of image.
     */
    public SpriteFrame(int[] colorData, int disposal, int x, int y, int width, int height, int frameWidth, int frameHeight, int ticks) {
      try
      {
        // The true argument makes the alpha channel of colorData take effect.
        image = Image.createRGBImage(colorData, width, height, true);
      }
      catch( OutOfMemoryError e )
      {
        // collect garbage and try once more
        System.gc();
        // After one OutOfMemoryError the memory is collected and creation is retried once. A
        // second failure propagates.
        System.gc();
        image = Image.createRGBImage(colorData, width, height, true);
      }

      this.disposal= disposal;
      offsetX=x;
      offsetY=y;
      // width and height are the frame size, not the bitmap size used above. The offsets place the
      // possibly smaller bitmap inside the frame.
      this.width= frameWidth;
      this.height= frameHeight;
      this.ticks= ticks;
    }

  /** Draws this Frame of specific Image in specified x, y coordinates
     *
   * @param g -> Graphics canvas of specific Graphics object will be painted into.
   * @param x -> specifies offset-x where image should lay on.
   * @param y -> specifies offset-y where image should lay on.
   */
    public final void draw(Graphics g, int x, int y)
  {
    // The offsets are relative to the frame origin passed in.
    g.drawImage(image, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
    }
}
