/*
 * Declares painting of content onto a Graphics, and invalidation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Paintable 
{
	void paintContent(Graphics g);
	void invalidate();
}
