/*
 * Draws a straight line of a given color and thickness, rotated by angle degrees around the center
 * of its widget bounds. computeCorners turns the bounds into four rotated corner points whenever
 * the angle, thickness or layout changes. paint fills those corners as two triangles, draws one
 * line when the width is 1, and adds round caps when the width is above 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import biz.garvitix.smartface.player.AppController;

public final class RotatedShape extends BoxWidget
	implements Loadable
{

	private int color;

	private int lineWidth;
	private int angle;
	private int x1;
	private int y1;
	private int x2;
	private int y2;
	private int x3;
	private int y3;
	private int x4;
	private int y4;

	public RotatedShape()
	{
	}

	// Rotates the line's bounding rectangle around the centre of the bounds
	private final void computeCorners()
	{

		// The unrotated shape spans the full widget width and is lineWidth tall, centered
		// vertically. The angle is negated, so on the y-down screen a positive angle turns
		// counter-clockwise. Each corner is shifted to the center, rotated, and shifted back.
		double angle_rad = (-angle * Math.PI) / 180D;
		double ox = x;
		double oy = (y + height / 2) - lineWidth / 2;
		double maxX = x + width;
		double maxY = oy + lineWidth;
		double centerX = x + width / 2;
		double centerY = y + height / 2;
		ox -= centerX;
		oy -= centerY;
		maxX -= centerX;
		maxY -= centerY;
		double cos_angle = Math.cos(angle_rad);
		double sin_angle = Math.sin(angle_rad);
		x1 = (int) ((ox * cos_angle - oy * sin_angle) + centerX);
		y1 = (int) ((oy * cos_angle + ox * sin_angle) + centerY);
		x2 = (int) ((ox * cos_angle - maxY * sin_angle) + centerX);
		y2 = (int) ((maxY * cos_angle + ox * sin_angle) + centerY);
		x3 = (int) ((maxX * cos_angle - maxY * sin_angle) + centerX);
		y3 = (int) ((maxY * cos_angle + maxX * sin_angle) + centerY);
		x4 = (int) ((maxX * cos_angle - oy * sin_angle) + centerX);
		y4 = (int) ((oy * cos_angle + maxX * sin_angle) + centerY);
	}

	public final void propertyChanged(String key)
	{
		computeCorners();
	}

	public final void paint(Graphics gfx)
	{
		if (!active)
		{
			return;
		}
		gfx.setColor(color);
		if (lineWidth == 1)
		{
			// At width 1 only the edge from corner 1 to corner 4 is drawn, which is the rotated
			// top edge of the line.
			gfx.drawLine(x1, y1, x4, y4);
			return;
		}
		// The two triangles share the diagonal from corner 1 to corner 3, so together they cover
		// the rotated rectangle.
		gfx.fillTriangle(x1, y1, x2, y2, x3, y3);
		gfx.fillTriangle(x3, y3, x4, y4, x1, y1);
		if (lineWidth > 3)
		{
			// Caps are circles of diameter lineWidth, centered on the midpoints of the short edges
			// 1-2 and 3-4.
			int mx_top = (x1 + x2) / 2;
			int my_top = (y1 + y2) / 2;
			int mx_bottom = (x3 + x4) / 2;
			int my_bottom = (y3 + y4) / 2;
			int half_w = lineWidth / 2;
			gfx.fillArc(mx_top - half_w, my_top - half_w, lineWidth,
				lineWidth, 0, 360);
			gfx.fillArc(mx_bottom - half_w, my_bottom - half_w, lineWidth,
				lineWidth, 0, 360);
		}
	}

	public final boolean setProperty(String name, String value)
	{
		if (name.equals("Angle"))
		{
			angle = Integer.parseInt(value);
			computeCorners();
			// The whole screen is repainted because a rotated line can reach outside its own
			// bounds.
			ContainerScreen.repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
			return true;
		}
		if (name.equals("BrW"))
		{
			refresh();
			lineWidth = Integer.parseInt(value);
			computeCorners();
			ContainerScreen.repaintRegion(0, 0, AppController.screenWidth, AppController.screenHeight);
			return true;
		} else
		{
			return super.setProperty(name, value);
		}
	}

	public final String getProperty(String name)
	{
		if (name.equals("Angle"))
		{
			return String.valueOf(angle);
		}
		if (name.equals("BrW"))
		{
			return String.valueOf(lineWidth);
		} else
		{
			return super.getProperty(name);
		}
	}

	public final void load(int executionOrder, ResourceReader reader)
	{
		// Reads follow the resource record order: color, width, layout, angle, flags, then events.
		color = Scroller.reverseColorBytes(reader.readInt());
		lineWidth = reader.readInt();
		readLayout(reader);
		angle = reader.readInt();
		active = wantActive = reader.readFlag(0);
		savedActive = activeFlag = reader.readByte() == 1;
		alignFlags = reader.readByte();

		AppController controller = AppController.getInstance();
		controller.renderer.readEvents(this, reader);
	}

	public final void layout()
	{
		super.layout();
		computeCorners();
	}
}
