/*
 * Maps a locale name to a script code and returns a charset support object for that code, created
 * on first request and reused after that.
 */
package unnamed;

public final class LanguageHelper
{
	private static Charset vietnamese;
	private static Charset arabic;
	private static Charset defaultSupport;
	private static LanguageHelper instance = new LanguageHelper();
	
	private LanguageHelper() {}
	
	/** Detects the script used by the given locale name */
    public static final int detectScript(String locale)
    {
    	final int SCRIPT_DEFAULT = 0;
		final int SCRIPT_ARABIC = 1;
		final int SCRIPT_VIETNAMESE = 2;
    	
        // Matching is a case-insensitive substring test; a name containing both words counts as
        // Vietnamese because that test runs first.
        if (locale == null)
        {
        	return SCRIPT_DEFAULT;
        }
        
        if (locale.toLowerCase().indexOf("vietnam") != -1)
        {
        	return SCRIPT_VIETNAMESE;
		}
        if (locale.toLowerCase().indexOf("arabic") != -1)
        {
        	return SCRIPT_ARABIC;
		}
        return SCRIPT_DEFAULT;
    }
         
	/**
	 * Returns locale-specific character set support provider 
	 * @param script Script code previously obtained by calling detectScript function
	 */	
	public static Charset getSupport(int script)
	{
		switch(script)
		{
		case 1:
			if(arabic == null)
			{
				arabic = new ArabicSupport();
			}
			return arabic;
		case 2:
			if(vietnamese == null)
			{
				vietnamese = new VietnameseSupport();
			}
			return vietnamese;
		// Any code other than 1 or 2, including 0 for the default script, gets the pass-through
		// support.
		default:
			if(defaultSupport == null)
			{
				defaultSupport = new PassThroughFilter();
			}
			return defaultSupport;			
		}
	}
}
