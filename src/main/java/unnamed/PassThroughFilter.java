/*
 * Charset that returns text unchanged, is always left-to-right, and reports every character as
 * needing spacing.
 */
package unnamed;

public final class PassThroughFilter implements Charset {
	public final String prepareText(final String s) {
		return s;
	}

	public final boolean isLeftToRight() {
		return true;
	}

	public final boolean needsSpacing(final char c) {
		return true;
	}
}
