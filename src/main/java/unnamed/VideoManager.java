package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import biz.garvitix.smartface.player.AppController;

/**
 * Plays the app's sounds and videos (actions 16-21), one clip at a time.
 * A source is a resource id or a data cell: a name in storage or a file:/// path.
 */
public final class VideoManager
{

  public static synchronized VideoManager instance()
  {
    // Created on first use; the method is synchronized so two threads cannot both create an
    // instance.
    if(manager == null)
        manager = new VideoManager();
    return manager;
  }

  /** Plays the source once or in a loop; a video is shown in the box of current. */
  public final synchronized void play(String source, CommandTask cmd, boolean loop, boolean video)
  {
    // Only one clip plays at a time, so the previous player is closed and its video hidden before
    // anything is read.
    stop();
    // A sound forgets the video box, so a later video must have current set again before it is
    // shown.
    if(!video)
        current = null;
    try
    {
        byte data[];
        if(source.startsWith("file:///"))
        {
            // The buffer is sized from the file, and readFully throws if the file yields fewer
            // bytes than that size.
            data = new byte[FileUtils.getFileSize(source)];
            DataInputStream in = FileUtils.openInputStream(source);
            try
            {
                in.readFully(data);
            }
            finally
            {
                in.close();
            }
        } else
        {
            data = StorageUtil.readBytes(source);
        }
        // contentType returns null for unknown data, and MMAPI then lets the implementation work
        // out the type itself.
        player = Manager.createPlayer(new ByteArrayInputStream(data), contentType(data));
        if(player == null)
            throw new MediaException(source);
        // The player must be realized before getControl can return its volume or video controls.
        player.realize();
        // In MMAPI a loop count of -1 repeats the clip until it is stopped.
        if(loop)
            player.setLoopCount(-1);
        if(video && current != null)
        {
            control = (VideoControl)player.getControl("VideoControl");
            if(control != null)
            {
                control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, AppController.getInstance().canvas);
                control.setDisplayLocation(current.x, current.y);
                control.setDisplaySize(current.width, current.height);
                control.setVisible(true);
            }
        }
        // The stored volume is applied before start, so the clip never plays even briefly at the
        // device level.
        applyVolume();
        player.start();
    }
    catch(Exception e)
    {
        e.printStackTrace();
        // Any failure releases a half-built player, so player is either playing or null.
        stop();
    }
  }

  /** Stops the clip where it is; playing starts it again. */
  public final synchronized void pause()
  {
    if(player == null)
        return;
    try
    {
        player.stop();
    }
    catch(MediaException e)
    {
        e.printStackTrace();
    }
  }

  /** Ends the clip and hides its video. */
  public final synchronized void stop()
  {
    if(control != null)
        control.setVisible(false);
    control = null;
    if(player != null)
        player.close();
    player = null;
  }

  /** Sets the volume, 0 to 100, of this clip and the next ones. */
  public final synchronized void setVolume(byte level)
  {
    volume = level;
    applyVolume();
  }

  private void applyVolume()
  {
    // A volume of -1 means setVolume was never called, and the device's own level is left as it
    // is.
    if(player == null || volume < 0)
        return;
    VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
    if(vc != null)
        vc.setLevel(volume);
  }

  /** The MMAPI content type of a clip, told by its first bytes; null when unknown. */
  static String contentType(byte data[])
  {
    // Only the first 12 bytes are needed for the checks below. A shorter clip is read as far as it
    // goes.
    String head = new String(data, 0, Math.min(data.length, 12));
    if(head.startsWith("RIFF") && head.indexOf("WAVE") == 8)
        return "audio/x-wav";
    if(head.startsWith("MThd"))
        return "audio/midi";
    // An MPEG audio frame starts with 11 set sync bits: 0xff, then the top three bits of the next
    // byte.
    if(head.startsWith("ID3") || data.length > 1 && (data[0] & 0xff) == 0xff && (data[1] & 0xe0) == 0xe0)
        return "audio/mpeg";
    if(head.startsWith(".snd"))
        return "audio/basic";
    if(head.startsWith("#!AMR"))
        return "audio/amr";
    // This check comes before the plain "ftyp" one, because every 3GPP header would also pass that
    // one.
    if(head.indexOf("ftyp3g") == 4)
        return "video/3gpp";
    if(head.indexOf("ftyp") == 4)
        return "video/mp4";
    return null;
  }

  private static VideoManager manager;
  public VideoWidget current;
  public VideoControl control;
  private Player player;
  /**
   * -1 means no level has been set.
   */
  int volume = -1;
}
