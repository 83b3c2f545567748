/*
 * Declares callbacks for resetting, updating by percentage and completing a progress display.
 */
package biz.garvitix.smartface.player;

public interface ProgressListener {

    void reset();

    void setProgress(int progressPercent);
    
    void complete();
}
