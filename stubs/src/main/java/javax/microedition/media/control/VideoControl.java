package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stands in for MMAPI's (JSR-135) VideoControl, which no served library
 * provides: only the members the player calls. The device cannot show video
 * here: MicroEmulator's players (wav, MIDI) never offer this control, and it
 * creates no player for video content, so a video is not shown on this host.
 */
public interface VideoControl extends Control {
    /** Display mode: the video is drawn directly on the given Canvas. */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
