package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable 
{
	void paint2(Graphics g);
	void invalidate();
}
