/*
 * Abstract element held by a ContainerScreen; subclasses must implement layout and release.
 */
package unnamed;

public abstract class Element {
	public abstract void layout();
	public abstract void release();
	public ContainerScreen owner;
	public int pageId;
	/**
	 * The base version accepts no keys and always returns false.
	 */
	public boolean setProperty(String key, String value) {
		return false;
	}
	public String getProperty(String key) {
		return "";
	}
	public void resetDefaults() {
		
	}
}
