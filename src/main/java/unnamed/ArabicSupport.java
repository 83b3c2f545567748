package unnamed;

/**
 * Arabic script support (fonts whose name contains "arabic"): the letters
 * are shaped to their contextual presentation forms (U+FE80-U+FEFC: isolated,
 * final, initial, medial, and the lam-alef ligatures) and drawn right to left
 * in their stored order; a letter joined to the next one gets no spacing, so
 * that the cursive letters touch.
 */
public final class ArabicSupport implements Charset
{
	private static final char FIRST_LETTER = '\u0621';
	private static final char LAM = '\u0644';
	private static final char TATWEEL = '\u0640';

	/** Isolated form of each letter from U+0621 to U+064A; 0 where none. */
	private static final char[] ISOLATED = {
		'\uFE80', '\uFE81', '\uFE83', '\uFE85', '\uFE87', '\uFE89', '\uFE8D', '\uFE8F',
		'\uFE93', '\uFE95', '\uFE99', '\uFE9D', '\uFEA1', '\uFEA5', '\uFEA9', '\uFEAB',
		'\uFEAD', '\uFEAF', '\uFEB1', '\uFEB5', '\uFEB9', '\uFEBD', '\uFEC1', '\uFEC5',
		'\uFEC9', '\uFECD', 0, 0, 0, 0, 0, 0,
		'\uFED1', '\uFED5', '\uFED9', '\uFEDD', '\uFEE1', '\uFEE5', '\uFEE9', '\uFEED',
		'\uFEEF', '\uFEF1' };

	/**
	 * Number of forms of each letter: 1 joins to nothing, 2 joins to the
	 * previous letter only (isolated, final), 4 joins on both sides
	 * (isolated, final, initial, medial).
	 */
	private static final byte[] FORMS = {
		1, 2, 2, 2, 2, 4, 2, 4,
		2, 4, 4, 4, 4, 4, 2, 2,
		2, 2, 4, 4, 4, 4, 4, 4,
		4, 4, 0, 0, 0, 0, 0, 0,
		4, 4, 4, 4, 4, 4, 4, 2,
		2, 4 };

	/** The alef variants that make a ligature after lam, and their isolated ligatures. */
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final String LAM_ALEFS = "\uFEF5\uFEF7\uFEF9\uFEFB";

	public final String prepareText(String text)
	{
		if (text == null)
		{
			return text;
		}
		int length = text.length();
		StringBuffer shaped = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			char ch = text.charAt(i);
			int forms = forms(ch);
			if (forms == 0 || ch == TATWEEL)
			{
				shaped.append(ch);
				continue;
			}
			char prev = neighbour(text, i, -1);
			boolean joinsPrev = forms > 1 && forms(prev) == 4;
			if (ch == LAM && i + 1 < length && ALEFS.indexOf(text.charAt(i + 1)) != -1)
			{
				char ligature = LAM_ALEFS.charAt(ALEFS.indexOf(text.charAt(i + 1)));
				shaped.append((char) (joinsPrev ? ligature + 1 : ligature));
				i++;
				continue;
			}
			boolean joinsNext = forms == 4 && forms(neighbour(text, i, 1)) > 1;
			char isolated = ISOLATED[ch - FIRST_LETTER];
			if (joinsPrev && joinsNext)
				shaped.append((char) (isolated + 3));
			else if (joinsPrev)
				shaped.append((char) (isolated + 1));
			else if (joinsNext)
				shaped.append((char) (isolated + 2));
			else
				shaped.append(isolated);
		}
		return shaped.toString();
	}

	public final boolean isLeftToRight()
	{
		return false;
	}

	/** No spacing after a form that joins the next letter (initial, medial, tatweel). */
	public final boolean needsSpacing(char ch)
	{
		if (ch == TATWEEL)
		{
			return false;
		}
		for (int i = 0; i < ISOLATED.length; i++)
		{
			if (FORMS[i] == 4 && (ch == ISOLATED[i] + 2 || ch == ISOLATED[i] + 3))
			{
				return false;
			}
		}
		return true;
	}

	/** The joining class of a stored letter: 0 not Arabic, else its number of forms (tatweel 4). */
	private static int forms(char ch)
	{
		if (ch == TATWEEL)
		{
			return 4;
		}
		if (ch < FIRST_LETTER || ch >= FIRST_LETTER + FORMS.length)
		{
			return 0;
		}
		return FORMS[ch - FIRST_LETTER];
	}

	/** The nearest letter before (step -1) or after (step 1) index, over the vowel marks; 0 at the ends. */
	private static char neighbour(String text, int index, int step)
	{
		for (int i = index + step; i >= 0 && i < text.length(); i += step)
		{
			char ch = text.charAt(i);
			if ((ch < '\u064B' || ch > '\u0652') && ch != '\u0670')
			{
				return ch;
			}
		}
		return 0;
	}
}
