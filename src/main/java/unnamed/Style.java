package unnamed;

/**
 * Layout constants of the text widgets.
 */
final class Style {
	/** The two 2-pixel margins around the text of a box (see WrappedTextView.getContentWidth):
	 * a marquee that starts at width - inset starts just behind the right edge of its text area. */
	static final int inset = 4;
}
