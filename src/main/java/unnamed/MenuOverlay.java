package unnamed;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

/**
 * A slide of a screen, menu or drop-down list: the target is drawn moved
 * by an offset that goes from (fromX, fromY) to (toX, toY) in speed steps,
 * one step each time it is painted; RefreshTask asks for those paints.
 */
public final class MenuOverlay {
    private Paintable target;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int steps;
    private int step;
    private ContainerCallback onDone;
    private RefreshTask task;

    public MenuOverlay(Paintable target, int fromX, int fromY, int toX, int toY, int speed, ContainerCallback onDone) {
        this.target = target;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        // At least one step, so paint never divides by zero and the slide always ends.
        this.steps = speed < 1 ? 1 : speed;
        this.onDone = onDone;
    }

    static Paintable getTarget(MenuOverlay overlay) {
        return overlay.target;
    }

    public final void start() {
        step = 0;
        task = new RefreshTask(this);
        // Repaints are asked for every 40 ms; the slide moves per paint, not per elapsed time.
        AppController.getInstance().renderer.schedule(task, 0L, 40L);
    }

    public final void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public final boolean isRunning() {
        return task != null;
    }

    public final void paint(Graphics g) {
        if (step < steps) {
            // Each paint moves one step, so slower repaints slow the slide.
            step++;
        }
        // Linear: from 0 to 100 in 4 steps gives 25, 50, 75, 100, so the last step lands exactly
        // on the target.
        int dx = fromX + (toX - fromX) * step / steps;
        int dy = fromY + (toY - fromY) * step / steps;
        g.translate(dx, dy);
        target.paintContent(g);
        g.translate(-dx, -dy);
        // After stop the task is null, so later paints at the last step do not run onDone again.
        if (step == steps && isRunning()) {
            stop();
            if (onDone != null) {
                onDone.run();
            }
            target.invalidate();
        }
    }
}
