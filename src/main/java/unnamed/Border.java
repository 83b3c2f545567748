package unnamed;

/**
 * The frame and background colours of a box widget, with the values it
 * was loaded with, which resetDefaults restores.
 */
public final class Border {
    public int borderColor;
    public int savedBorderColor;
    public int bgColor;
    public int savedBgColor;
    public int activeBorderColor;
    public int activeBgColor;
    public int borderWidth;
    public int savedBorderWidth;
    public boolean bgTransparent;
    public boolean savedBgTransparent;
    public int roundness;

    public Border(int borderColor, int bgColor, int activeBorderColor, int activeBgColor, int borderWidth, boolean bgTransparent, int roundness) {
        this.borderColor = savedBorderColor = borderColor;
        this.bgColor = savedBgColor = bgColor;
        this.activeBorderColor = activeBorderColor;
        this.activeBgColor = activeBgColor;
        this.borderWidth = savedBorderWidth = borderWidth;
        this.bgTransparent = savedBgTransparent = bgTransparent;
        this.roundness = roundness;
    }
}
