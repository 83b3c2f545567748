package biz.garvitix.smartface.player;

import java.util.Vector;

/**
 * A single worker that runs tasks in the order they were enqueued. An exception from a task is
 * printed and does not stop the worker.
 */
public final class TaskQueueThread implements Runnable {

    private Thread thread;
    private Vector queue = new Vector();
    private volatile boolean stopped;

    public TaskQueueThread() {
        thread = new Thread(this, "KopekThread");
        thread.start();
    }

    public final void enqueue(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            queue.notifyAll();
        }
    }

    /**
     * Tasks run outside the lock, so enqueue is not blocked while a task executes. After stop, the
     * current task finishes and any queued tasks are not run.
     */
    public final void run() {
        while (!stopped) {

            synchronized (queue) {
                while (queue.isEmpty()) {
                    if (stopped) {
                        return;
                    }
                    try {
                        queue.wait();
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            Runnable task = (Runnable) queue.elementAt(0);
            queue.removeElementAt(0);
            try {
                task.run();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Set under the lock and notified so that a waiting worker wakes up and returns.
     */
    public final void stop() {
        synchronized (queue) {
            stopped = true;
            queue.notifyAll();
            thread = null;
        }
    }
}
