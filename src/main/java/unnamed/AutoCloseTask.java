/*
 * Timer task that calls EditField.clearTimerArmed with false on its owning field, then cancels
 * itself.
 */
package unnamed;

import java.util.TimerTask;

final class AutoCloseTask extends TimerTask {
    private EditField owner;

    AutoCloseTask(EditField field) {
        this.owner = field;
    }

    public final void run() {
        EditField.clearTimerArmed(this.owner, false);
        // Cancelling stops any later scheduled runs of this task.
        cancel();
    }
}
