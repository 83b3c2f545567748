package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import biz.garvitix.smartface.player.AppController;

/**
 * 
 *         <h1> The caching mechanism which being used
 *         for loading of images from storage for later use.</h1>
 */
public final class ImageCache extends IdentifiedObject {
	/**
	 * Represents a Vector structure for further 
	 * information storage.
	 */
	public Vector frames = null;
	/**
	 * Weakly referenced images keyed by their rect.
	 */
	private Hashtable cache;

	/**
	 * Defines parameterized constructor.
	 * @param id -> ID of loaded image.
	 */
	public ImageCache( int id )
	{
		super( id );

		cache = new Hashtable();
	}

	/**
	 * Returns the image for the given rect, loading
	 * and scaling it from storage when it is not cached.
	 * @param r -> requested size
	 * @return the image, or null if it could not be loaded
	 */
	public final Image getImage( Rect r )
	{
		WeakReference b;
		Image img;

		img= null;
		// Values are WeakReferences, so a hit can still yield null once the image is collected; it
		// is then reloaded.
		if( (b = (WeakReference)cache.get(r)) != null )
			img = (Image)b.get();

		if( img == null )
		{
			String id;
			// The storage entry is named by the decimal id.
			id = String.valueOf(this.id);
			// load from storage
			if( RmsStorage.hasEntry(id) )
			{
				try
				{
					byte[] buffer;
					buffer = StorageUtil.readBytes(id);
					AppController app;
					app= AppController.getInstance();
					img = app.loadImageBytes( buffer, 0 );
					// Each requested Rect gets its own entry, and only non-original sizes are
					// scaled. Lookup relies on Rect equality.
					if( r.equals(Rect.ORIGINAL) )
					{
						cacheImage( r, img );
					}
					else
					{
						img = ImageHelper.scaleImage( img, r.width, r.height );
						cacheImage( r, img );
					}
				}
				catch( Exception e )
				{
					// On any failure null is returned and nothing is cached. A missing entry also
					// yields null.
					e.printStackTrace();
					img = null;
				}
			}
		}
		return img;
	}

	/**
	 * This method caches given image
	 * object into HashTable structure, which 
	 * its KEY is symbolized as "rect" argument.
	 * Has a signature as follow :
	 * @param r -> rectangle dimensional
	 * information which determine key uniqueness. (primary)
	 * @param img -> image being cached.
	 */
	private final void cacheImage( Rect r, Image img )
	{
		WeakReference b;
		// Weak references let the VM reclaim images still held by the cache.
		b = new WeakReference(img);
		cache.put( r, b );
	}

}
