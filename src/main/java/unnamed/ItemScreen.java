package unnamed;

import biz.garvitix.smartface.player.AppController;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item that shows its child items through two panels switched by a PageFlipper.
 */
public final class ItemScreen extends TextItem implements Loadable, ValueListener
{
	private Vector items;
    private PageFlipper controller;
    private int viewWidth;
    private int scrollLimit;
    private int viewHeight;
    private int totalHeight;
    private int contentX;
    
    
    // Set once the items have been laid out against the panel rectangles
    private boolean layoutDone;
	
    /**
     * Fields are read from resStream in a fixed order. Reordering, adding or removing any read
     * shifts every later value.
     */
    public final void load(int baseId, ResourceReader resStream)
	{
    	// Read base item data as well as layout relative to screen size
		pageId = baseId;
		readLayout(resStream);
        // Relative sizes are per-mille of the renderer scale. For example, scaleX 240 with
        // relWidth 500 gives 120.
        viewWidth = widthRelative ? AppController.getInstance().renderer.scaleX * relWidth / 1000 : savedWidth;
        scrollLimit =  heightRelative ? AppController.getInstance().renderer.scaleY * relHeight / 1000 : savedHeight;
        
        // Lay out the item itself against the screen dimensions
        layoutItem(this, AppController.screenWidth, AppController.screenHeight);
        
		// Get images of the scroller          
        Image scrollerImage = null;
        Image scrollBgImage = null;
        // An index of -1 means no image.
        int idx = resStream.readInt();
        if (idx != -1)
	    {
          scrollerImage = AppController.getInstance().renderer.getResources().getImage(idx, Rect.EMPTY);
	    }
        int scrollBgIdx = resStream.readInt();
	    if (scrollBgIdx != -1)
	    {
          scrollBgImage = AppController.getInstance().renderer.getResources().getImage(scrollBgIdx, Rect.EMPTY);
	    }
	    
        // Value not used
        resStream.readInt();
	    
	    // Obtain view & total height values
        viewHeight = resStream.readInt();
        totalHeight = viewHeight;
        if(viewHeight < 0)
        {
        	// Value is either reverse absolute or percentage relative to panel/screen height
        	if((viewHeight & 0x40000000) != 0) // Mask out to read value vs presence of percentage flag
        	{
        		// Height value is percentage relative to screen height
           		totalHeight = scrollLimit * viewHeight /1000;     
        		
        		// Compute actual height from percentage value;
        		viewHeight = scale(this.height, viewHeight);        		
        	}
        	else
			// Reversed absolute coordinate
        	{
        		// Assigns the flagged value to both viewHeight and totalHeight.
        		totalHeight = viewHeight |= 0x40000000;
        	}
        }
        else
        {
        	// Bit 0x40000000 marks a per-mille value.
        	if((viewHeight & 0x40000000) != 0) // Mask out to read value vs presence of percentage flag
        	{
        		// Remove percentage flag and obtain the raw percentage value
        		int rawHeight = viewHeight & 0xbfffffff;
        		
        		// For example, raw 600 with scrollLimit 320 gives totalHeight 192. With height
        		// 200, viewHeight becomes 120.
        		totalHeight = scrollLimit * rawHeight /1000;     
        		
        		// Compute actual height from percentage value;
        		viewHeight = scale(this.height, rawHeight);
        	}
        	// Otherwise no scaling needed, height is expressed in absolute pixels
        }

        // Do the same for panel visible height
        int panelVisHeight = resStream.readInt();
        if(panelVisHeight < 0)
        {
        	if((panelVisHeight & 0x40000000) != 0)
        	{
        		// Compute actual height from percentage value
        		panelVisHeight = scale(this.height, panelVisHeight);        		
        	}
        	else
        	{
        		panelVisHeight = 0x40000000 | panelVisHeight;
        	}
        }
        else
        {
        	if((panelVisHeight & 0x40000000) != 0)
        	{
        		// Percentage height value, first turn positive value then compute actual height
        		panelVisHeight = scale(this.height, panelVisHeight & 0xbfffffff);        		
        	}
        }
        
        int scrollOffset;
        // When the heights differ, the second panel gets the remaining height and starts scrolled
        // past the first panel's height. For example, view 300 and panel 100 give a second panel
        // 200 high with offset 100.
        if(viewHeight - panelVisHeight != 0)
        {
        	scrollOffset = panelVisHeight;
        	totalHeight = viewHeight -= panelVisHeight;
        }
        else
        // Panel size unchanged, no scrolling will be done
        {
        	scrollOffset = 0;
        }        	

        int scrollerWidth = 0;
	    if(scrollerImage != null)
	    {	scrollerWidth = scrollerImage.getWidth();
	    }
	   	
	    // Read colors and convert their byte order
	    int fillColor = Scroller.reverseColorBytes(resStream.readInt());
	    // Colors and sizes below are read interleaved in stream order, not grouped by panel.
	    int fillColor2 = Scroller.reverseColorBytes(resStream.readInt());
	    int borderColor = Scroller.reverseColorBytes(resStream.readInt());
	    int borderSize = resStream.readInt();
		int borderColor2 = Scroller.reverseColorBytes(resStream.readInt());
	    
	    // Width available for panels beside the scroller image
	    int panelWidth = this.width - scrollerWidth;
	    int imageId = resStream.readInt();
	    int imageId2 = resStream.readInt(); 
	    int borderSize2 = resStream.readInt();
	    
        // Read item state flags      
	    this.wantActive = this.active = resStream.readFlag(0);
	    this.defaultEnabled = this.enabled = resStream.readFlag(1);
	    boolean contentFit = resStream.readFlag(2);
	    // Flag 3 is read but not used.
	    resStream.readFlag(3);
	    boolean transparent = resStream.readFlag(4);
		this.savedActive = this.activeFlag = resStream.readByte() == 1;
	    this.alignment = resStream.readByte();
	    this.alignFlags = resStream.readByte();

	    int decorHeight = resStream.readByte();
	    // This byte is skipped so the reads after it stay aligned.
	    resStream.readByte();
	    byte decorStyle = resStream.readByte();
	    byte alignment1 = resStream.readByte();
	    byte imageAlign1 = resStream.readByte();
	    byte alignment2 = resStream.readByte();
	    byte imageAlign2 = resStream.readByte();
	    
	    // Decoration defaults to the outer height of the first panel
	    if (!contentFit || decorHeight > panelVisHeight)
	    {
	    	// For example, panel height 100 with border 2 gives 104.
	    	decorHeight = panelVisHeight + borderSize * 2;
	    }
        
        this.items = resStream.readVector();
        // layout() uses contentX as the width of the rectangles passed to the items.
        contentX = panelWidth;
        
		int itemCount = items.size();
		for (int idxItem = 0; idxItem < itemCount; idxItem++)
		{
			PositionedWidget vItem;
			if((vItem = (PositionedWidget)this.items.elementAt(idxItem)) != null)
            {
				vItem.owner = this.owner;
				vItem.parent = this;
				try
				{
					// Child coordinates resolve against the area beside the scroller and the
					// adjusted view height. A failing item is logged and the others are still laid
					// out.
					layoutItem(vItem, panelWidth, viewHeight);
					if((vItem instanceof ScrollLayer))
					{
						((ScrollLayer)vItem).host = this;
					}										
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		Scroller panelDecor = new Scroller(decorHeight, decorStyle, scrollerImage, scrollBgImage);
		// Both panels share the same items and decoration. The first is fixed and the second is
		// scrollable.
		Panel panel1 = new Panel(items, false, transparent, panelVisHeight, this.width, borderSize, borderColor, fillColor, imageId, imageAlign1, alignment1, panelDecor);
		Panel panel2 = new Panel(items, true, transparent, viewHeight, this.width, borderSize2, borderColor2, fillColor2, imageId2, imageAlign2, alignment2, panelDecor);		
		panel2.scrollOffset = scrollOffset;
		this.controller = new PageFlipper(panel1, panel2, panelDecor, this);

        AppController.getInstance().renderer.readEvents(this, resStream);
	}

    /**
     * Sends the select key when there is at least one page.
     */	
	public final void notifyOwner()
	{
        if(this.controller.pageCount > 0)
        {
        	// 105 is the key that raises the page selection event in handleKey.
        	handleKey(105);
        }		
	}
	
	/**
	 * Handles a key of the view
	 * @param keyCode key code
	 * @return whether the key was consumed
	 */
	public final boolean handleKey(int keyCode)
	{
		if(controller.pageCount != 0)
		{
			// Key 101 moves up and 102 moves down. At the first or last page, a key that cannot
			// scroll is offered to the base handler before wrapping around.
			if(controller.current == 0 && keyCode == 101)
			{
				if(!controller.scroll(0))
				{
					// Base handler takes the key, focus leaves the item
					if(super.handleKey(keyCode))
					{
						// Returns false even though the base handler consumed the key.
						return false;
					}
					// Wrap around to the last page
					controller.setIndex(controller.pageCount - 1);
					controller.notifyChanged();
					updateRegion();
					requestRefresh();
				}
			}
			else if(controller.current == controller.pageCount - 1 && keyCode == 102)
			{
				if(!controller.scroll(1))
				{			
					// Base handler takes the key, focus leaves the item
					if(super.handleKey(keyCode))
					{
						return false;
					}
					// Wrap around to the first page
					controller.setIndex(0);
					controller.notifyChanged();
					updateRegion();
					requestRefresh();
				}
			}
			else
			{
				switch(keyCode)
				{
				case 101:
					// Scroll up
					controller.scroll(0);
					break;
				case 102:
					// Scroll down
					controller.scroll(1);					
					break;
				case 105:
					// Notify selection of the current page
					AppController.getInstance().renderer.raiseEvent(this, 15);
					// The indexed event lets handlers react to one specific page.
					AppController.getInstance().renderer.raiseEvent(this, "15_" + controller.current);					
					break;
				default:
					return super.handleKey(keyCode);
				}
			}
		}
		else
		{
			// With no pages, every key goes to the base handler.
			return super.handleKey(keyCode);
		}
        
		return true;
	}
	
	public final boolean isFocusable()
	{
		return true;
	}

	public final void paint(Graphics g)
	{
		try
		{
			// Drawing is confined to the item's bounds. Exceptions are logged so a paint failure
			// does not propagate.
			g . setClip(this.x, this.y, this.width, this.height);
			controller.paint(g);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public final void layout()
	{
		super.layout();
		
		// Rectangle layout runs only on the first call. Per-item layout and the controller reload
		// run on every call.
		if(!this.layoutDone)
		{
			Rect panelVisRect = new Rect(0, 0, viewWidth, this.totalHeight);
			Rect rect = new Rect(0, 0, contentX, this.viewHeight);
			Rect dockRect = new Rect(0, 0, contentX, this.viewHeight);
	
			for(int i = 0; i < this.items.size(); i++)
			{
				final PositionedWidget vItem = (PositionedWidget)this.items.elementAt(i);
				vItem.layout(panelVisRect, rect, dockRect);
			}
			
			this.layoutDone = true;
		}
		
		for(int i = 0; i < this.items.size(); i++)
		{
			final PositionedWidget vItem = (PositionedWidget)this.items.elementAt(i);
			vItem.layout();
		}
		
		this.controller.reload();
	}	
	
	public final void release()
	{
		super.release();
		
		this.controller.release();
		
		for(int i = 0; i < this.items.size(); i++)
		{
			PositionedWidget vItem = (PositionedWidget)this.items.elementAt(i);
			vItem.release();				
		}
	}

	public final void resetDefaults()
	{
		super.resetDefaults();
	}
	
	// Scales a value by a per-mille factor
	private static int scale(long value, long realValue)
	{
		// Computes value * realValue / 1000 in float and truncates toward zero. For example,
		// scale(240, 500) is 120. Float precision limits accuracy for large products.
		return (int)((float) value * realValue / 1000.0f);
	}
	
	/*
	 *  Resolves per-mille relative coordinates and sizes against the given panel size
	 */
	
	private void layoutItem(PositionedWidget vItem, int panelWidth, int panelHeight)
	{
		// x and width scale against panelWidth, and y and height against panelHeight. Saved values
		// are set to the same result.
		if((vItem.xRelative || vItem.widthRelative))
		{
			if(vItem.xRelative)
			{
				vItem.x = vItem.savedX = scale(panelWidth, vItem.relX);
			}
			if (vItem.widthRelative)
			{
				vItem.width = vItem.savedWidth = scale(panelWidth, vItem.relWidth);
			}
		}
		if (vItem.yRelative || vItem.heightRelative)
		{
			if(vItem.yRelative)
			{
				vItem.y = vItem.savedY = scale(panelHeight, vItem.relY);
			}
			if(vItem.heightRelative)
			{
			   	vItem.height = vItem.savedHeight = scale(panelHeight, vItem.relHeight);
			}
		}
	}
	
	private void requestRefresh()
	{
        AppController.getInstance().renderer.raiseEvent(this, 14);                
	}
	
	/**
	 * Code 1 follows the data cursor. Code 2 moves the cursor to the last row and follows it; with
	 * no rows this sets the cursor to -1. Any other code replaces the data source. Codes other
	 * than 1 mark the controller dirty.
	 */
	public final void onAction(DataSet dataSet, byte actionCode)
	{
		// Update nav controller state with data given
		if(actionCode == 1)
		{
			controller.setIndex(dataSet.getCursor());
		}
		else if (actionCode == 2)
		{
			dataSet.setCursor(dataSet.getRowCount() - 1);
			controller.setIndex(dataSet.getCursor());
			controller.dirty = true;			
		}
		else
		{
			controller.setDataSource(dataSet);
			controller.dirty = true;
		}
	}
}
