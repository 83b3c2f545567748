/*
 * Mutable public holder pairing current and start values for frame, scale, rotation and
 * visibility, alongside width, height and a final speed.
 */
package unnamed;

public final class Transform {
  public int frame;
  public int startFrame;
  public int width;
  public int scale;
  public int startScale;
  public int height;
  public int rotation;
  public int startRotation;
  public boolean visible;
  public boolean startVisible;
  public final int speed;

  /**
   * Each current value starts as a copy of its start value; the parameter order differs from the
   * field order, so callers must match positions exactly.
   */
  public Transform(int startScale, int height, int startFrame, int width, int startRotation, boolean startVisible, int speed) {
    this.startScale = startScale;
    this.scale = startScale;
    this.height = height;
    this.startFrame = startFrame;
    this.frame = startFrame;
    this.width = width;
    this.startVisible = startVisible;
    this.visible = startVisible;
    this.startRotation = startRotation;
    this.rotation = startRotation;
    this.speed = speed;
  }
}
