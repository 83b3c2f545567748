/*
 * Static front for RmsStorage record access; every method is synchronized on the class, so calls
 * made through it run one at a time.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public final class StorageUtil {
	public static synchronized byte[] readBytes(final String s) {
		return RmsStorage.loadBytes(s);
	}
	
	public static synchronized DataInputStream openStream(final String s) {
		// Wraps the loaded bytes so they can be read as primitive values.
		return new DataInputStream(new ByteArrayInputStream(RmsStorage.loadBytes(s)));
	}
	
	public static synchronized Vector getEntries() {
		// Returns RmsStorage.entries itself, so callers share that Vector with RmsStorage.
		return RmsStorage.entries;
	}
	
	public static final synchronized boolean save(final byte[] array, final String name) {
		return RmsStorage.storeChunked(name, array, array.length);
	}
	
	public static final synchronized boolean saveAt(final byte[] array, final int n, final String s) {
		// Passes n where save passes the whole array length.
		return RmsStorage.storeChunked(s, array, n);
	}
	
	public static synchronized boolean saveText(final String s, final String s2) {
		// A null text or name saves nothing and returns false.
		if (s == null || s2 == null) {
			return false;
		}
		
		// Any exception from UTF-8 encoding or from that save leads to a second save using the
		// platform default encoding.
		try {
			return StorageUtil.save(s.getBytes("UTF-8"), s2);
		} catch (Exception e)
		{ }
		
		// fall back to the platform default encoding
		return StorageUtil.save(s.getBytes(), s2);
	}
	
	public static synchronized boolean remove(final String s) {
		return RmsStorage.removeEntry(s);
	}
	
	public static synchronized boolean rename(final String s, final String s2) {
		return RmsStorage.renameEntry(s, s2);
	}
	
	public static synchronized boolean copy(final String s, final String s2) {
		return RmsStorage.copyEntry(s, s2);
	}
	
	public static synchronized void clear(final String s) {
		if (!AppController.getInstance().paused) {
			return;
		}
	}
	
	public static synchronized void write(final String s, final byte[] array) {
		RmsStorage.storeBytes(s, array);
	}
}
