/*
 * Scroll position model with an optional image-based indicator, plus static color and rounded-box
 * helpers. moveBy sets target from value and a distance. In mode 0 it jumps there at once and
 * notifies the listener; in other modes it schedules a DecayTask or an AnimationTask every 60 ms.
 * Each mode has its own rates and direction, which the static accessors expose along with target
 * and listener. With a fill image, setTotal scales it and updateFill maps target to the image's
 * vertical offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

public class Scroller
{

	public Scroller()
	{
	}

	public static int reverseColorBytes(int color)
	{
		// Swaps the lowest and third bytes of a non-negative value; for example, 0x112233 becomes
		// 0x332211.
		return color / 65536 + (((color % 65536) / 256) << 8) + ((color % 256) << 16);
	}

	public static void drawRoundedBox(Graphics g, int x, int y, int width,
		int height, int arc)
	{
		g.fillRoundRect(x, y, width, height, arc, arc);
		// The outline is drawn 1 pixel smaller so that it stays on the filled area.
		g.drawRoundRect(x, y, width - 1, height - 1, arc, arc);
	}

	public Scroller(int step, int mode, Image imgFilled,
		Image imgFrame)
	{
		this.step = step;
		this.mode = mode;
		fillImage = imgFilled;
		frameImage = imgFrame;
		value = 0;
		totalValue = 0;
		if (fillImage == null)
		{
			active = false;
			imageWidth = 0;
		} else
		{
			active = true;
			imageWidth = (short) fillImage.getWidth();
		}
		filledWidth = 0;
		fillOffset = 0;
		// Mode 0 leaves the rates and direction at 0; mode 1 uses rate 3 and direction 1, mode 2
		// rate 6 and direction 0, and mode 3 rate 10 and direction -1.
		if (mode == 1)
		{
			fastRate = 3;
			slowRate = 3;
			direction = 1;
		} else if (mode == 3)
		{
			fastRate = 10;
			slowRate = 10;
			direction = -1;
		} else if (mode == 2)
		{
			fastRate = 6;
			slowRate = 6;
			direction = 0;
		}
	}

	public final void setListener(ScrollListener handler)
	{
		listener = handler;
	}

	public final void setTotal(int totalPixels, int totalCount)
	{
		if (!active)
		{
			return;
		}
		totalLength = (short) totalPixels;
		totalValue = (short) totalCount;
		// The indicator length is totalPixels² / totalCount; for example, 200 pixels and 400 items
		// give 100.
		float squared = totalPixels * totalPixels;
		filledWidth = (short) (squared / totalCount);
		fillImage = ImageHelper.scaleImage(fillImage, imageWidth, filledWidth);
	}

	public final int getImageWidth()
	{
		return imageWidth;
	}

	public final void advance(int scrollDirection)
	{
		moveBy(scrollDirection, step);
	}

	public final void moveBy(int scrollDirection, int distance)
	{
		// Direction 0 moves backwards and is clamped at 0; any other value moves forward without a
		// clamp.
		if (scrollDirection == 0)
		{
			target = (short) (value - distance);
			if (target < 0)
			{
				target = 0;
			}
			if (mode != 0)
			{
				DecayTask task = new DecayTask(this);
				AppController controller = AppController.getInstance();
				controller.renderer.schedule(task, 0L, 60L);
			} else
			{
				value = target;
				// Mode 0 calls the listener directly, so setListener must be called first.
				listener.onComplete();
			}
		} else
		{
			target = (short) (value + distance);
			if (mode != 0)
			{
				AnimationTask task = new AnimationTask(this);
				AppController controller = AppController.getInstance();
				controller.renderer.schedule(task, 0L, 60L);
			} else
			{
				value = target;
				listener.onComplete();
			}
		}
		if (active)
		{
			updateFill();
		}
	}

	public final void draw(Graphics g, int x, int y)
	{
		if (!active)
		{
			return;
		}
		if (frameImage != null)
		{
			g.drawImage(frameImage, x, y, Graphics.TOP | Graphics.RIGHT);
		}
		// The fill image is drawn only when it is shorter than the track.
		if (filledWidth < totalLength)
		{
			g.drawImage(fillImage, x, y + fillOffset, Graphics.TOP | Graphics.RIGHT);
		}
	}

	public final void setValue(short newValue)
	{
		value = newValue;
		// Setting target too leaves no distance for an animation to cover.
		target = newValue;
		if (active)
		{
			updateFill();
		}
	}

	private Image fillImage;
	private Image frameImage;
	private short totalLength;
	private short totalValue;
	private short imageWidth;
	private short filledWidth;
	public short value;
	short target;
	byte fastRate;
	byte slowRate;
	byte direction;
	private short fillOffset;
	public int step;
	public int mode;
	ScrollListener listener;
	private boolean active;

	private void updateFill()
	{
		float total = totalValue;
		// fillOffset = target × totalLength / totalValue; for example, target 100, total 400 and
		// length 200 give 50.
		fillOffset = (short) (target / (total / totalLength));
	}

	static byte getSlowRate(Scroller scroller)
	{
		return scroller.slowRate;
	}

	static byte getDirection(Scroller scroller)
	{
		return scroller.direction;
	}

	static void setSlowRate(Scroller scroller, byte rate)
	{
		scroller.slowRate = rate;
	}

	static short getTarget(Scroller scroller)
	{
		return scroller.target;
	}

	static byte getFastRate(Scroller scroller)
	{
		return scroller.fastRate;
	}

	static ScrollListener getListener(Scroller scroller)
	{
		return scroller.listener;
	}

}
