package unnamed;

/**
 * A rectangle. Equal rectangles are the same Hashtable key, so that
 * ImageCache keeps one scaled image for each size.
 */
public final class Rect {
    /** "Do not scale": the image is used at its natural size. */
    public static final Rect ORIGINAL = new Rect(0, 0, 0, 0);
    public static final Rect EMPTY = ORIGINAL;
    public static final Rect DEFAULT = ORIGINAL;

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) o;
        return r.x == x && r.y == y && r.width == width && r.height == height;
    }

    public final int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }
}
