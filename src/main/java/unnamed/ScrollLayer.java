/*
 * Text item that scrolls its single line horizontally, 2 pixels per advance, and wraps it around
 * once it has fully left the bounds. A ScrollTask is scheduled at the speed period and rescheduled
 * by restartTimer. When host is an ItemScreen, advance moves each registered segment position
 * instead of offset. The timer runs only after layout sets running, and release stops it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class ScrollLayer extends SelectableItem
{

	public BoxWidget host;
	/**
	 * When true, the text moves leftwards (offset decreases); otherwise it moves rightwards.
	 */
	private boolean reverse;
	private TimerTask scrollTask;
	private boolean running;
	public int offset;
	private int speed;
	private int defaultSpeed;
	private int extent;
	public Integer currentKey;
	/**
	 * Maps a segment id to a {position, width} array; advance updates these arrays in place.
	 */
	private Hashtable segments;
	private int cursor;

	public ScrollLayer()
	{
		running = false;
		offset = 0;
		cursor = 0;
		segments = new Hashtable();
		currentKey = new Integer(-1);
		host = this;
	}

	public final void load(int padId, ResourceReader reader)
	{
		// Two record layouts are read, depending on AppController.locked; their fields differ in
		// order and content, so the reads must stay in exactly this sequence.
		if (!AppController.locked)
		{
			this.pageId = padId;
			this.fontName = this.defaultFontName = reader.readString();
			this.dataColumn = reader.readString();
			readLayout(reader);
			this.textColor = this.defaultColor = this.normalColor = Scroller.reverseColorBytes(reader.readInt());
			this.focusedColor = Scroller.reverseColorBytes(reader.readInt());

			int borderColor = Scroller.reverseColorBytes(reader.readInt());
			int activeColor = Scroller.reverseColorBytes(reader.readInt());
			int borderWidth = reader.readInt();

			loadText(reader.readInt());
			this.active = this.wantActive = reader.readFlag(0);
			// Flags 1 and 3 are read only to keep the reader aligned.
			reader.readFlag(1);
			boolean transparent = reader.readFlag(2);
			reader.readFlag(3);
			this.speed = this.defaultSpeed = reader.readByte();
			setBorder(borderColor, borderColor, activeColor, activeColor, borderWidth, transparent, reader.readByte());
			this.enabled = this.defaultEnabled = reader.readByte() == 1;
			this.alignment = reader.readByte();
			this.alignFlags = reader.readByte();
			this.style = this.defaultStyle = (char) reader.readByte();
			setAlignment((char) reader.readByte(), (char) reader.readByte());

			AppController controller = AppController.getInstance();
			controller.renderer.readEvents(this, reader);
			TextItem.shareFont(this);
			return;
		} else
		{

			this.pageId = padId;
			String scroller_text = reader.readString();
			this.text = scroller_text;
			// Starts out moving leftwards; layoutLines may change this from the font's charset.
			reverse = true;
			TextItem.loadShared(text);
			this.dataColumn = reader.readString();
			readLayout(reader);
			this.focusedColor = Scroller.reverseColorBytes(reader.readInt());
			int borderColor = Scroller.reverseColorBytes(reader.readInt());
			int activeColor = Scroller.reverseColorBytes(reader.readInt());


			int borderWidth = reader.readInt();
			this.active = this.wantActive = reader.readFlag(0);
			boolean transparent = reader.readFlag(1);
			reader.readFlag(2);
			reader.readFlag(3);
			this.speed = this.defaultSpeed = reader.readByte();
			setBorder(borderColor, borderColor, activeColor, activeColor, borderWidth, transparent, reader.readByte());
			this.enabled = this.defaultEnabled = reader.readByte() == 1;
			this.alignment = reader.readByte();
			this.alignFlags = reader.readByte();

			AppController controller = AppController.getInstance();
			controller.renderer.readEvents(this, reader);
		}
	}

	public final boolean setProperty(String attr, String val)
	{
		if (attr.equals("Hrz"))
		{
			return true;
		}
		if (attr.equals("Speed"))
		{
			int d = ColorUtil.parseInt(val);
			// A value of 0 stops scrolling; non-zero values below 60 are raised to 60. For
			// example, "30" gives 60 and "120" gives 120.
			if (d != 0)
			{
				if (d < 60)
				{
					speed = 60;
				} else
				{
					speed = d;
				}
				restartTimer();
			} else if (scrollTask != null)
			{
				scrollTask.cancel();
			}
			return true;
		} else
		{
			return super.setProperty(attr, val);
		}
	}

	public final boolean isFixedSize()
	{
		return false;
	}

	public final String getProperty(String attr)
	{
		String value = super.getProperty(attr);
		// Superclass properties take precedence; an empty result means the name is unknown there.
		if (!value.equals(""))
		{
			return value;
		} else if (attr.equals("Speed"))
		{
			return String.valueOf(speed);
		} else
		{
			return "";
		}
	}

	public final void resetDefaults()
	{
		super.resetDefaults();
		offset = 0;
		speed = defaultSpeed;
	}

	public final void layoutLines()
	{
		if (host == this)
		{
			// When scrolling itself, the text starts just inside the right edge.
			offset = width - Style.inset;
		}
		hAlign = Graphics.LEFT;

		parseStyle(text);
		if (lines != null && lines.length > 0)
		{
			// The first line's width is the distance the text must travel before it wraps.
			extent = lines[0].width;

			if (lines[0].items != null && lines[0].items.length > 0)
			{
				// Left-to-right text scrolls leftwards; right-to-left text scrolls rightwards.
				reverse = lines[0].items[0].font.getCharset().isLeftToRight();
			}
			restartTimer();
		} else
		{
			extent = 0;
		}
	}

	public final void reloadState(String text)
	{
		// Keeps the scroll position while the text is re-parsed.
		int oldOffset = offset;
		parseStyle(text);
		offset = oldOffset;
	}

	public final int getExtent()
	{
		return extent;
	}

	public final int getLayerOrder()
	{
		return Integer.MAX_VALUE;
	}

	public final void release()
	{
		super.release();
		running = false;
		if (scrollTask != null)
		{
			scrollTask.cancel();
		}
	}

	public final void layout()
	{
		super.layout();
		// Sets running before restartTimer, because restartTimer schedules nothing while running
		// is false.
		offset = 0;
		running = true;
		restartTimer();
	}

	public final void addSegment(int id, int position, int w)
	{
		int values[] =
		{
			position, w
		};
		// currentKey remembers the last segment added, and paint reads its position.
		currentKey = new Integer(id);
		segments.put(currentKey, values);
	}

	public final void advance()
	{
		if (host instanceof ItemScreen)
		{
			for (Enumeration e = segments.elements(); e.hasMoreElements();)
			{
				int arr[] = (int[]) e.nextElement();
				int pos = arr[0];
				int w = arr[1];
				if (reverse)
				{
					// A segment wraps to the right once it is fully off the left edge; for
					// example, with width 100 and w 40, pos -40 becomes 110.
					if (pos <= -w)
					{
						pos = width + 10;
					} else
					{
						pos -= 2;
					}
				} else if (pos >= width)
				{
					pos = -w - 10;
				} else
				{
					pos += 2;
				}
				arr[0] = pos;
				arr[1] = w;
			}

			host.updateRegion();
			return;
		}
		if (reverse)
		{
			if (offset <= -extent)
			{
				offset = width + 10;
			} else
			{
				offset -= 2;
			}
		} else if (offset >= width)
		{
			offset = -extent - 10;
		} else
		{
			offset += 2;
		}
		// Only this branch sets xOffset; in the segment branch, paint takes xOffset from the
		// current segment instead.
		xOffset = offset;
		host.updateRegion();
	}

	public final void paint(Graphics gfx)
	{
		// After a relayout, an ItemScreen host takes xOffset from the current segment's stored
		// position.
		if (needsLayout)
		{
			ensureLayout();
			if (host instanceof ItemScreen)
			{
				if (segments.containsKey(currentKey))
				{
					int coordsXY[] = (int[]) segments.get(currentKey);
					xOffset = coordsXY[0];
				}
			}
		}

		// Clipping keeps the partly scrolled text inside the item's bounds.
		gfx.clipRect(x, y, width, height);
		paintBorder(gfx, hasFocus);
		paintLines(gfx);
	}

	private void restartTimer()
	{

		// Cancels the previous task so that only one task is active at a time.
		if (scrollTask != null)
		{
			scrollTask.cancel();
		}
		if (!running)
		{
			return;
		} else
		{
			scrollTask = new ScrollTask(this);
			AppController controller = AppController.getInstance();
			controller.renderer.schedule(scrollTask, speed, speed);
			return;
		}
	}
}
