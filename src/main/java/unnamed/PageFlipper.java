/*
 * Shows the rows of a DataSet as a vertical list inside a screen region. The selected row is
 * painted with the taller endItem panel and every other row with startItem. scroll changes the
 * selection and the Scroller offset together. When the target row is already reachable, the
 * selection changes at once; otherwise the scroller moves and onComplete later commits the row
 * held in next. When the two panel heights differ by more than 5 pixels, each selection change
 * starts a timer task that moves yOffset. paint uses yOffset to grow the new row and shrink the
 * old one. loadData runs lazily from paint or reload while dirty is set.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class PageFlipper
  implements ScrollListener
{

  public PageFlipper(Panel startItem, Panel endItem, Scroller scroller, ItemScreen dataWindow)
  {
    this.startItem = startItem;
    this.endItem = endItem;
    this.scroller = scroller;
    this.dataWindow = dataWindow;
    pageCount = 0;
    current = 0;
    previous = 0;
    next = 0;
    dirty = true;
    if(Math.abs(endItem.outerHeight - startItem.outerHeight) > 5)
        animating = true;
    scroller.setListener(this);
  }

  public final synchronized void paint(Graphics g)
  {
    if(dataSource == null)
        return;
    if(dirty)
        loadData();
    if(pageCount == 0)
        return;
    int offsetY = yOffset;
    int finalHeight = endItem.outerHeight;
    int startHeight = startItem.outerHeight;
    // Rows other than the current and previous one always get the collapsed startItem height.
    int ratio = startItem.outerHeight;
    if(startScrollTask)
    {
        startScrollTask = false;
        startAnimation();
    }
    // The first visible row and its hidden part come from the uniform startItem height. For
    // example, height 20 and scroll value 50 give row 2, starting 10 pixels above the window top.
    int firstPage = scroller.value / startItem.outerHeight;
    int offsetInPage = scroller.value % startItem.outerHeight;
    int yPos = dataWindow.y - offsetInPage;
    for(int lastY = dataWindow.y + dataWindow.height; firstPage < pageCount && yPos < lastY; firstPage++)
    {
        g.setClip(dataWindow.x, dataWindow.y, dataWindow.width, dataWindow.height);
        // While the animation runs, the current row grows from the startItem height by yOffset.
        // The previous row shrinks from the endItem height by the same amount.
        if(marching)
        {
            finalHeight = startItem.outerHeight;
            startHeight = endItem.outerHeight;
            if(firstPage == current)
                finalHeight += offsetY;
            else
            if(firstPage == previous)
                startHeight -= offsetY;
        }
        // The endItem panel is used only while the window has focus. Without focus, the current
        // row falls through to the branches below.
        if(firstPage == current && dataWindow.hasFocus)
        {
            g.clipRect(dataWindow.x, yPos, dataWindow.width, finalHeight);
            endItem.paint(g, dataWindow.x, yPos, dataWindow.width, finalHeight, dataSource, firstPage);
            yPos += finalHeight;
        } else
        if(firstPage == previous)
        {
            g.clipRect(dataWindow.x, yPos, dataWindow.width, startHeight);
            startItem.paint(g, dataWindow.x, yPos, dataWindow.width, startHeight, dataSource, firstPage);
            yPos += startHeight;
        } else
        {
            startItem.paint(g, dataWindow.x, yPos, dataWindow.width, ratio, dataSource, firstPage);
            yPos += ratio;
        }
    }

    // Per-row clipRect calls narrowed the clip, so it is reset to the whole window before the
    // scroll bar is drawn at the window's right edge.
    g.setClip(dataWindow.x, dataWindow.y, dataWindow.width, dataWindow.height);
    scroller.draw(g, dataWindow.x + dataWindow.width, dataWindow.y);
  }

  /**
   * Direction 0 moves up and any other value moves down. A true result means the key was handled
   * by a selection change or a scroller move.
   */
  public final boolean scroll(int direction)
  {
    if(direction == 0)
    {
      // Every row before the selected one has the startItem height, so this is the top edge of the
      // row above. For example, height 20 and current 3 give 40.
      int prevBottom = (current - 1) * startItem.outerHeight;
      if(scroller.value == 0 && pageCount == 1)
          return false;
      if(pageCount > 1 && current == 0)
          return false;
      // If that edge is at or below the top of the view, the selection moves up at once without
      // scrolling.
      if(prevBottom >= scroller.value)
      {
          previous = current;
          current--;
          onIndexChanged();
          dataWindow.updateRegion();
          notifyChanged();
      } else
      {
        // If the edge is within one scroller step, the scroller moves exactly that distance and
        // the row above waits in next for onComplete. Otherwise the scroller advances one normal
        // step and the selection stays.
        if(scroller.value - prevBottom <= scroller.step)
            next = (short)(current - 1);
        else
            next = current;
        if(next < current)
            scroller.moveBy(direction, scroller.value - prevBottom);
        else
            scroller.advance(direction);
      }
    } else
    {
      // This is the bottom edge of the next row once it is selected and drawn at endItem height.
      // For example, heights 20 and 40 with current 2 give 3*20+40 = 100.
      int nextTop = (current + 1) * startItem.outerHeight + endItem.outerHeight;
      int bottom = scroller.value + dataWindow.height;
      if(bottom > (pageCount - 1) * startItem.outerHeight + endItem.outerHeight && pageCount == 1)
          return false;
      if(pageCount > 1 && current + 1 >= pageCount)
          return false;
      // When the view bottom reaches that edge, the selection moves down immediately. For example,
      // a view height of 80 at scroll 20 reaches 100.
      if(nextTop <= bottom)
      {
          previous = current;
          current++;
          onIndexChanged();
          dataWindow.updateRegion();
          notifyChanged();
      } else
      {
        // A gap of at most one step is closed exactly, and the next row waits in next until
        // onComplete. For example, bottom 90 with step 10 scrolls 10.
        if(nextTop - bottom <= scroller.step)
            next = (short)(current + 1);
        else
            next = current;
        if(next > current)
            scroller.moveBy(direction, nextTop - bottom);
        else
            scroller.advance(direction);
      }
    }
    return true;
  }

  public final void setIndex(int index)
  {
    if(current == index || pageCount == 0)
        return;
    current = (short)index;
    // This is the selected row's bottom edge. The view aligns that edge with the window bottom, or
    // stays at the top if the rows fit. For example, heights 20 and 40, index 5 and a 100-pixel
    // window give 140 and scroll value 40.
    int finalItemHeight = endItem.outerHeight + startItem.outerHeight * index;
    if(finalItemHeight < dataWindow.height)
    {
        scroller.setValue((short)0);
    } else
    {
        int scrollTarget = finalItemHeight - dataWindow.height;
        scroller.setValue((short)scrollTarget);
    }
  }

  public final void notifyChanged()
  {
    // Moves the data set cursor to the selected row, then notifies with action 1 and this flipper
    // as the source.
    dataSource.setCursor(current);
    dataSource.notifyChanged((byte)1, this);
  }

  public final void setDataSource(DataSet dataset)
  {
    dataSource = dataset;
  }

  private final void loadData()
  {
    if(dataSource != null)
    {
        // The cursor is saved before the panel items are prepared and restored afterwards.
        int savecurrent = dataSource.getCursor();
        pageCount = dataSource.getRowCount();
        // With no rows, the method returns before clearing dirty, so loading is retried on the
        // next paint or reload.
        if(pageCount <= 0)
            return;
        Vector items = startItem.getItems();
        for(int i = 0; i < items.size(); i++)
            if(items.elementAt(i) instanceof SelectableItem)
            {
                SelectableItem item = (SelectableItem)items.elementAt(i);
                item.prepare();
            } else
            if(items.elementAt(i) instanceof AnimatedImage)
            {
                AnimatedImage image = (AnimatedImage)items.elementAt(i);
                image.loadFrames();
            }

        dataSource.setCursor(savecurrent);
        // Total content height counts all rows at startItem height except one at endItem height.
        // For example, 10 rows with heights 20 and 40 give 220.
        scroller.setTotal(dataWindow.height, (short)((pageCount - 1) * startItem.outerHeight + endItem.outerHeight));
    } else
    {
        pageCount = 0;
    }
    dirty = false;
  }

  public final void reload()
  {
    // The selection is synced with the data set cursor before the panel images and, if still
    // dirty, the rows are reloaded.
    if(dataSource != null)
        setIndex(dataSource.getCursor());
    endItem.loadImage();
    startItem.loadImage();
    if(dirty)
        loadData();
  }

  public final void release()
  {
    endItem.image = null;
    startItem.image = null;
    System.gc();
    // Setting dirty makes the next paint or reload recount the rows and reset the scroller range.
    dirty = true;
  }

  public final void onComplete()
  {
    // This ScrollListener callback commits the pending row. Only when that row differs from
    // current does it record previous, run the index-change handling and notify the data set.
    boolean flag = current != next;
    if(flag)
        previous = current;
    current = next;
    dataWindow.updateRegion();
    if(flag)
    {
        onIndexChanged();
        notifyChanged();
    }
  }

  public final void onStep()
  {
    dataWindow.updateRegion();
  }

  private void onIndexChanged()
  {
    // With animating set, the next paint starts the grow animation, unless the scroller's mode is
    // 0.
    if(animating)
    {
        startScrollTask = true;
        if(dataWindow instanceof ItemScreen)
            if(scroller.mode == 0)
                startScrollTask = false;
    }
    if(dataWindow instanceof ItemScreen)
    {
        AppController app = AppController.getInstance();
        // Event 14 is raised on the window for every selection change, whether or not an animation
        // runs.
        app.renderer.raiseEvent(dataWindow, 14);
    }
  }

  private void startAnimation()
  {
      // Any running task is cancelled first, so a single task drives yOffset.
      if(animTask != null)
          animTask.cancel();
      animIncrement = 0;
      marching = true;
      yOffset = 0;
      // The step is a fifth of the height difference, for example 4 for heights 20 and 40. The
      // task gets this step and the renderer runs it every 60 ms starting now.
      int increment = (endItem.outerHeight - startItem.outerHeight) / 5;
      animTask = new OffsetAnimationTask(this, increment);
      AppController.getInstance().renderer.schedule(animTask, 0L, 60L);
  }

  // Accessors used by the animation task.
  static int getAnimIncrement(PageFlipper flipper)
  {
    return flipper.animIncrement;
  }

  static void setAnimIncrement(PageFlipper flipper, int value)
  {
    flipper.animIncrement = value;
  }

  static int getYOffset(PageFlipper flipper)
  {
    return flipper.yOffset;
  }

  static void setYOffset(PageFlipper flipper, int value)
  {
    flipper.yOffset = value;
  }

  static Panel getEndItem(PageFlipper flipper)
  {
    return flipper.endItem;
  }

  static Panel getStartItem(PageFlipper flipper)
  {
    return flipper.startItem;
  }

  /**
   * Clearing marching and both offsets returns paint to normal row heights before the timer task
   * is cancelled.
   */
  static void stopAnimation(PageFlipper flipper)
  {
    flipper.marching = false;
    flipper.animIncrement = 0;
    flipper.yOffset = 0;
    flipper.animTask.cancel();
  }

  private Panel endItem;
  private Panel startItem;
  private Scroller scroller;
  private DataSet dataSource;
  private ItemScreen dataWindow;
  public int pageCount;
  public int current;
  /**
   * The row selected before the last change. paint shrinks it during the animation.
   */
  private int previous;
  /**
   * The row the scroller is moving toward, copied into current by onComplete.
   */
  private int next;
  public boolean dirty;
  private boolean animating;
  private TimerTask animTask;
  private boolean startScrollTask;
  private boolean marching;
  private int yOffset;
  private int animIncrement;
}
