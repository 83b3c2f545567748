package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

/**
 * Animated image widget. A 50 ms timer steps through the frames. Frames with disposal 1 are kept
 * as overlays under later frames until the last frame is left.
 */
public final class FrameAnimation extends ImageWidget
  implements Loadable
{

  public FrameAnimation()
  {
    frameIndex = 0;
    tickCount = 0;
  }

  public final void load(int index, ResourceReader reader)
  {
    pageId = index;
    label = reader.readString();
    readLayout(reader);
    defaultPid = pid = reader.readInt();
    active = wantActive = reader.readFlag(0);
    looping = loopDefault = reader.readByte() == 1;
    // The byte must still be read so later fields stay in step. Both flags are then set to true
    // whatever it held.
    savedActive = activeFlag = reader.readByte() == 1;
    activeFlag = true;
    savedActive = true;
    alignFlags = reader.readByte();
    alignment = reader.readByte();
    AppController app = AppController.getInstance();
    app.renderer.readEvents(this, reader);
  }

  public final void paint(Graphics g)
  {
    if(frames == null || !active)
        return;
    if(frames.size() <= frameIndex)
        return;
    currentFrame = (SpriteFrame)frames.elementAt(frameIndex);
    // Places the frame inside the widget box using the alignment read in load.
    Rect r = ScriptedWidget.alignRect(x, y, width, height, alignment, currentFrame.width, currentFrame.height);
    g.clipRect(x, y, width, height);
    // Overlays are drawn first so the current frame ends up on top.
    paintOverlays(g, r.x, r.y);
    currentFrame.draw(g, r.x, r.y);
  }

  private void addOverlay(SpriteFrame s)
  {
    if(overlayFrames == null)
        overlayFrames = new Vector();
    overlayFrames.addElement(s);
  }

  private void paintOverlays(Graphics g, int xPos, int yPos)
  {
    if(overlayFrames == null || overlayFrames.size() == 0)
        return;
    // frameLock is static, so every instance shares it. tick clears the overlays under the same
    // lock.
    synchronized (frameLock) 
    {
      for(int i = 0; i < overlayFrames.size(); i++) 
      {
          SpriteFrame frame = (SpriteFrame)overlayFrames.elementAt(i);
          frame.draw(g, xPos, yPos);
      }

    }
  }

  public final void tick()
  {
    if(!active)
        return;
    tickCount++;
    // Each tick is one 50 ms timer period, so ticks 200 moves on at the fourth tick.
    if(tickCount * 50 >= currentFrame.ticks)
    {
        if(currentFrame.disposal == 1)
            addOverlay(currentFrame);
        // Leaving the last frame clears the overlays, so the next pass starts empty.
        if(frameIndex == frames.size() - 1 && overlayFrames != null)
            synchronized (frameLock) 
            {
              overlayFrames.removeAllElements();
            }
        frameIndex++;
        frameIndex %= frames.size();
        currentFrame = (SpriteFrame)frames.elementAt(frameIndex);
        updateRegion();
        tickCount = 0;
        // A non-looping animation stops after wrapping back, leaving frame 0 showing.
        if(!looping && frameIndex == 0)
            frameTimer.cancel();
    }
  }

  private final void stopTimer()
  {
    // frameIndex is reset only when a timer was running.
    if(frameTimer != null)
    {
        frameTimer.cancel();
        frameIndex = 0;
    }
    frameTimer = null;
  }

  private void startTimer()
  {
    // Cancels any running task so only one ticks this widget.
    stopTimer();
    frameTimer = new FrameTickTask(this);
    AppController app = AppController.getInstance();
    app.renderer.schedule(frameTimer, 50L, 50L);
  }

  public final void setActive(boolean active)
  {
    super.setActive(active);
    if(active && frames != null)
        startTimer();
    else
        stopTimer();
  }

  public final void release()
  {
    super.release();
    stopTimer();
    frames = null;
    currentFrame = null;
    if(overlayFrames != null)
    {
        overlayFrames.removeAllElements();
        overlayFrames = null;
    }
  }

  public final void reloadImage()
  {
    if(frameTimer != null)
        frameTimer.cancel();
    // A URL from the data set wins over the resource id.
    if(sourceUrl != null)
    {
        try
        {
            GifDecoder gd = new GifDecoder(sourceUrl);
            frames = gd.frames;
        }
        catch (Exception e) 
        {
            frames = null;
        }
    } else
    {
        frames = loadFrames(pid);
    }
    if(frames != null)
    {
        currentFrame = (SpriteFrame)frames.elementAt(0);
        // A single frame needs no timer.
        if(frames.size() > 1)
            startTimer();
    }
  }

  private static Vector loadFrames(int resId)
  {
    // -1 means no resource is assigned.
    if(resId == -1)
        return null;
    AppController app = AppController.getInstance();
    ImageCache imageCache = app.renderer.getResources().findImage(resId);
    if(imageCache != null)
    {
        // Decoded frames are cached on the ImageCache. A failed decode leaves null, so the next
        // load tries again.
        if(imageCache.frames == null)
            try
            {
                imageCache.frames = new GifDecoder(String.valueOf(resId)).frames;
            }
            catch (Exception e) 
            {
              e.printStackTrace();
              imageCache.frames = null;
            }
        return imageCache.frames;
    } else
    {
        return null;
    }
  }

  public final void onAction(DataSet dataset, byte action)
  {
    dataSet = dataset;
    String url = null;
    // The previous URL is kept when the data set has no value for label.
    if((url = dataset.getValue(label)) != null)
        sourceUrl = url;
    reloadImage();
  }

  private Vector frames;
  private SpriteFrame currentFrame;
  private Vector overlayFrames;
  private int frameIndex;
  private TimerTask frameTimer;
  private int tickCount;
  private String sourceUrl;
  private static Object frameLock = new Object();
}
