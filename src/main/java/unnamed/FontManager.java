package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Represents a client-side font manager which serves for all fonts of application.
 * All fonts is in concern of here. it directly returns a cached
 * font instance by a specific font name.
 */
public final class FontManager {

    /** Cache of loaded fonts keyed by name and style.*/
    private Hashtable fontCache;
	/** Defines Initial Reference Font-Size.*/
    private int referenceSize;
    /** Defines Current Font-Size.*/
    private int currentSize;

    /**
     * Defines Default constructor.
     */
    public FontManager() { fontCache = new Hashtable(); }

    /**
     * This method return Font as a Bitmap font by
     * entering the name of specific font and a style character
     * which leads to get it from cache.
     * Has a signature as follow :
     * @param id -> name of font
     * @param style -> Style format which decorates specific font
     * @return corresponding Font object with specific properties
     */
    public final BitmapFont getFont(String id, char style)
    {
      BitmapFont font;

      // Cache key is name followed by style char. The put below builds the key from the font's own
      // fields, which must equal id+style for later lookups to hit.
      if( (font = (BitmapFont) fontCache.get(id+style)) == null )
      {
          try
          {
            font = loadFont(id, style);
            fontCache.put(font.name+font.style,font);
          }
          catch( Exception e )
          {
            // Failed loads are not cached, so every call retries the load and then throws below.
            e.printStackTrace();
          }
      }

      if( font != null ) return font;
      else
        throw new RuntimeException("Font could not be found!!");

      }

	  /**
	   * Sets the current font size: the entry of fontTable
	   * whose sizeTable entry equals the screen height,
	   * otherwise the default size.
	   * @param defaultSize
	   * @param sizeTable
	   * @param fontTable
	   */
	  public final void setSizeForScreen( int defaultSize, int[] sizeTable, int[] fontTable )
	  {
	    referenceSize= defaultSize;
	    boolean result;

	    result = false;
	    int height;
	    height= biz.garvitix.smartface.player.AppController.screenHeight;
	    for( int i=0; i < sizeTable.length; i++ )
	    {
	      // Only an exact height match counts; the first match wins.
	      if( (result=(height == sizeTable[i])) == true )
	      {
	        currentSize= fontTable[i];
	        break;
	      }
	    }

	    if( !result )
	    currentSize= referenceSize;
	  }

	  /**
	   * Returns the name of the font file to use for the
	   * given font, scaled to the current font size and
	   * falling back to smaller available sizes.
	   * @param css -> font name ending in _size
	   * @return -> font file name without extension
	   */
	  private final String findFontFile(String css)
	  {
	    String path, key, result;

	    // css must contain '_' followed by an integer. Otherwise substring or parseInt throws.
	    key = css.substring(0, css.lastIndexOf('_'));
	    int spec;
	    spec = Integer.parseInt(css.substring(css.lastIndexOf('_') + 1));

	    result = null;

	    int preferredSize;
	    // Needs setSizeForScreen to have run with a nonzero default. Name "X_12", reference 12,
	    // current 16 gives 16; integer division truncates.
	    preferredSize = (spec * currentSize) / referenceSize;
	    int index;
	    index = preferredSize;
	    // Searches downward from the preferred size to 6. The do-while checks at least once even
	    // when the preferred size is below 6.
	    do
	    {
	      path = key + '_' + index;
	      if( RmsStorage.hasEntry(path + ".msf") )
	      {
	        result = path;
	        break;
	      }
	      index--;
	    }
	    while( index >= 6 );

	    // Falls back to _8 without checking it exists, so the read in loadFont fails in that case.
	    if( result == null )
	    {
	      // fall back to size 6, then 7, else 8
	      if( RmsStorage.hasEntry(key + "_6.msf") )
	        result = key + "_6";
	      else
	      if( RmsStorage.hasEntry(key + "_7.msf") )
	        result = key + "_7";
	      else
	        result = key + "_8";
	    }

	    return result;
	  }

    /**
     * Loads specific font from file-system storage
     * Has a signature as follow :
     * @param id -> name of specific font.
     * @param style -> decorating font-style of specific font.
     * @return -> return new instance of font object 
     * @throws IOException
     */
    private final BitmapFont loadFont(String id, char style) throws IOException
    {
    	int code, style2, j;
      byte buffer[];
    	BitmapFont font;
        font= new BitmapFont(id, style);
        InputStream is = new ByteArrayInputStream(StorageUtil.readBytes(findFontFile(id)+".msf"));

        DataInputStream dis;
        dis = new DataInputStream( is );
        // skip the first 6 bytes
        j=0;
      // The first 6 bytes of the file are a header and are not used.
      while( j < 6 )
      {
        dis.readByte();
        j++;
      }

        try
        {
        	do
        	{
              // Each chunk is an int length followed by that many bytes. A length of zero or less
              // reads no body and moves to the next int.
              if( (code=dis.readInt()) > 0 )
              {
                // chunk exists...
                buffer=new byte[code];
                dis.readFully(buffer, 0, code);
              }
              else
                continue;
        		// the first byte of a chunk holds its style
                if( buffer[0] == 1 )
                  style2= 'B';
                else
                if( buffer[0] == 2 )
                   style2= 'I';
                else
                  style2 = 'N';

        		// Only the first chunk whose style matches is loaded.
        		if( style2 == style )
        		{
        			font.load( new DataInputStream(
                        new ByteArrayInputStream(buffer) ) );
        			break;
        		}
        	}
        	while(true);
        }
        catch( Exception e)
        {
          // EOF ends the chunk search normally. If no chunk matched, the font is returned without
          // load having been called.
          if(!(e instanceof EOFException))
              throw new IOException();
        }

        dis.close();
        is.close();
        return font;
    }

    /**
     * This method each time Draws a string on specific canvas using entered arguements.
     * Has a signature as follow :
     * @param text -> textual message which will be printed on canvas.
     * @param x -> offset-x of printing
     * @param y -> offset-y of printing.
     * @param anchor
     * @param align
     * @param id
     * @param style
     * @param g -> graphics context of javax.microedition.lcdui library sub package
     */
    public final void drawString(String text, int x, int y,
    							int anchor, int align, String id,
    							char style, Graphics g)
    {
    	BitmapFont f;
    	f = this.getFont(id, style);
    	int w;
    	w = f.stringWidth(f.getCharset().prepareText(text));
		// The text is drawn in the Graphics object's current colour.
		f.drawString( g,
				  text, x, y,
				  g.getColor(),
				  anchor | align, w);
    }
}
