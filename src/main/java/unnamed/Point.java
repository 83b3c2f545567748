package unnamed;

/**
 * A point on the screen: the focus point that arrow keys move from.
 */
public final class Point {
    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void set(Point p) {
        x = p.x;
        y = p.y;
    }
}
