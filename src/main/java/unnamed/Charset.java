package unnamed;

/**
 * The script support of a font (LanguageHelper.getSupport): turns the
 * stored text into the characters the font draws, tells the drawing
 * direction, and which characters are followed by the font's spacing.
 */
public interface Charset
{
	/** The text as the font's glyphs show it (composed, shaped). */
	String prepareText(String text);

	/** True when the text runs from left to right. */
	boolean isLeftToRight();

	/** True when the font's spacing follows the given (prepared) character. */
	boolean needsSpacing(char ch);
}
