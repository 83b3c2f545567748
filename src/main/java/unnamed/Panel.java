/*
 * Draws one bordered panel of a shared item list for one data row. The constructor turns the
 * content size into an outer size that includes padding on each side, and loadImage fetches the
 * background image. paint fills the inner area and draws the image, then paints every item with
 * the data cursor moved to the given row and shifted up by scrollOffset. It then restores the
 * cursor and draws the border.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel
{
	private final Vector items;
	private final boolean scrollable;
	private final boolean transparent;
	public final short outerHeight;
	private short outerWidth;
	private int padding;
	private int borderColor;
	private int fillColor;
	private int imageId;
	public Image image;
	private int imageAlign;
	private final int alignment;
	public int scrollOffset;
	private int contentHeight;
	private Scroller sideDecoration;
	
	
	public Panel(Vector items, boolean scrollable, boolean transparent, int contentHeight, int outerWidth, 
			int padding, int borderColor, int fillColor, int imageId, byte imageAlign, 
			byte alignment, Scroller sideDecoration)
	{
		this.items = items;
		this.scrollable = scrollable;
		this.transparent = transparent;
		
		// Compute actual outer height including padding
		this.outerHeight = (short)(contentHeight + (padding << 1));
		this.outerWidth = (short)(outerWidth + (padding << 1));
		
		this.padding = padding;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		this.imageId = imageId;
		this.imageAlign = imageAlign;
		this.alignment = alignment;
		this.contentHeight = contentHeight;
		this.sideDecoration = sideDecoration;
	}

	protected final void loadImage()
	{
		// Alignment 1 requests the image with an empty rectangle; any other value passes the outer
		// size.
		if(this.imageAlign == 1)
			image = (AppController.getInstance()).renderer.getResources().getImage(this.imageId, Rect.EMPTY);
		else
			image = (AppController.getInstance()).renderer.getResources().getImage(this.imageId, 
					new Rect(0, 0, this.outerWidth, this.outerHeight));
	}
	
	public final Vector getItems()
	{
		return this.items;
	}
	
	public final void paint(Graphics g, int x, int y, int width, int height, DataSet dataSet, int row)
	{
		// The rectangle passed in is the outer box; these steps shrink it to the area inside the
		// border.
		x += padding;
		y += padding;
		width -= (padding << 1);
		height -= (padding << 1);
		
		if(!transparent)
		{
			g.setColor(fillColor);
	    	g.fillRect(x, y, width, height);
		}
    	
        if (image != null)
        {
        	// Discount image width from available width
        	int decorationWidth = 0;
        	if(sideDecoration != null)
        	{
        		decorationWidth = sideDecoration.getImageWidth(); 
        	}
        	
			// The side decoration's width is taken off so the image is aligned within the space
			// left beside it.
			Rect rect = ScriptedWidget.alignRect(x, y, width - decorationWidth, height, alignment, image.getWidth(), image.getHeight());
        	g.drawImage(this.image, rect.x, rect.y, 0);
		}
        
        // Store graphics clip rect for panel items' painting
        g.translate(x, y);
        // The clip is saved after translating, so each item can start again from the same clip in
        // panel-relative coordinates.
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        
        // We save and restore original selection value upon exiting safely
        
        final int selection = dataSet.getCursor();
        int visibleHeight = height;
		try
		{
			// A non-scrollable panel shows only its content height
			if(!scrollable)
			{
				visibleHeight = contentHeight;
			}

			// Paint each item with the data cursor set to the given row
			for (int i = 0; i < this.items.size(); i++)
			{
				try
				{
					PositionedWidget widget = (PositionedWidget)this.items.elementAt(i);										
					
					// Set before every item so that each item reads the same row; the finally
					// block puts the original row back.
					dataSet.setCursor(row);					
					if((widget instanceof ValueListener))
						((ValueListener)widget).onAction(dataSet, (byte)0);
					
					if(widget instanceof SelectableItem)
					{
						SelectableItem selectableItem = (SelectableItem)widget;
						if(scrollable)
							selectableItem.updateTextColor(selectableItem.focusedColor);
						else
							selectableItem.updateTextColor(selectableItem.normalColor);
					}
					
					// Set clip rectangle relative to panel and translated x & y & paint item
					g.setClip(clipX, clipY, clipWidth, clipHeight);
					g.clipRect(0, 0, width, visibleHeight);

					// Items are shifted up by scrollOffset; the finally block undoes the shift
					// even if paint throws, and a failing item is logged without stopping the
					// rest.
					g.translate(0, -scrollOffset);
					try
					{
						widget.paint(g);
					}
					finally
					{
						g.translate(0, scrollOffset);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		finally
		{
			// Reset selected row
			dataSet.setCursor(selection);
			
		}
		
		// Draw the border, one rectangle per padding pixel
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.clipRect(-padding, -padding, width + (padding << 1), height + (padding << 1));
		g.setColor(borderColor);
		
		// Each pass draws a rectangle one pixel further in and 2 pixels smaller: with padding 2
		// and inner width 96, the rectangles start at -2 and -1 with widths 99 and 97.
		int rectWidth = width + (padding << 1) - 1; 
    	int rectHeight = height + (padding << 1) - 1;
    	
    	for(int i = 0; i < padding; i++)
    	{
    		g.drawRect(i - padding, i - padding, rectWidth, rectHeight);
    		rectWidth -= 2;
    		rectHeight -= 2;
    	}
    	 // Undoes the earlier translate so the caller's origin is left as it was.
    	 g.translate(-x, -y);
	}
}
