/*
 * A box widget that marks out a video's area and paints it black while active, leaving playback to
 * the shared VideoManager. Property changes and release stop that player when its current widget
 * is this one. The video source is either a value looked up in a bound data set or the numeric
 * video id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class VideoWidget extends BoxWidget
  implements Loadable, ValueListener
{

  public final void load(int index, ResourceReader reader)
  {
    sourceKey = reader.readString();
    readLayout(reader);
    videoId = reader.readInt();
    active = wantActive = reader.readFlag(0);
    savedActive = activeFlag = reader.readByte() == 1;
    alignFlags = reader.readByte();
    AppController app = AppController.getInstance();
    app.renderer.readEvents(this, reader);
  }

  public final String getSource()
  {
    String result;
    // With a data set bound and a non-empty key, the value comes from the data set. Otherwise the
    // id is returned as text, for example 7 gives "7".
    if(source != null && sourceKey != null && sourceKey.length() > 0)
        result = source.getValue(sourceKey);
    else
        result = String.valueOf(videoId);
    return result;
  }

  public final boolean setProperty(String propertyName, String value)
  {
    VideoManager vc = VideoManager.instance();
    if(propertyName.equals("Vsb"))
    {
        if(vc.current == this && vc.control != null)
            vc.control.setVisible(ColorUtil.parseBoolean(value));
    }
    else
    if(propertyName.equals("Video"))
    {
        if(vc.current == this)
            vc.stop();
        // Integer.parseInt throws NumberFormatException for a non-numeric value, after any
        // playback has already been stopped.
        videoId = Integer.parseInt(value);
    }
    return super.setProperty(propertyName, value);
  }

  public final void onAction(DataSet dataset, byte action)
  {
    // The data set is stored whatever the action code, and getSource reads it.
    source = dataset;
  }

  public final void release()
  {
    VideoManager vc = VideoManager.instance();
    if(vc.current == this)
        vc.stop();
    super.release();
  }

  public final void paint(Graphics g)
  {
    if(!active)
        return;
    g.setColor(0);
    g.fillRect(x, y, width, height);
  }

  private String sourceKey;
  private int videoId;
  private DataSet source;
}
