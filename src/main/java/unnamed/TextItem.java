package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import biz.garvitix.smartface.player.AppController;

/**
 * Base class for widgets that display text.
 */

public abstract class TextItem extends BoxWidget {

	/**
	 * Set when this text item has been activated.
	 */
	public boolean hasFocus;

	
	/**
	 * Text color and its default value.
	 */
	public int
		textColor, defaultColor;

	public int
		marginX;
	public int
		marginY;

	// shared property cache
	
	/**
	 * Whether the shared size entry has been loaded.
	 */
	private static boolean sizeLoaded=false;

	/**
	 * Font name of this text item and its default value.
	 */
	public String
		fontName, defaultFontName;

	/**
	 * Font name shared among text items.
	 */
	private static String sharedFontName;

	/**
	 * Whether the shared font name has been loaded.
	 */
	private static boolean fontNameLoaded=false;

	/**
	 * Style of this text item and its default value.
	 */
	public char
		style, defaultStyle;

	/**
	 * Style shared among text items.
	 */
	private static char sharedStyle;

	/**
	 * Whether the shared style has been loaded.
	 */
	private static boolean styleLoaded=false;

	/**
	 * Enabled state of this text item and its default value.
	 */
	public boolean
		enabled = true, defaultEnabled;

	/**
	 * Sets the text color.
	 * @param v -> new text color
	 */
	public void setTextColor(int v) { textColor = v; }

	/**
	 * Moves the focus to the nearest item in the
	 * given direction, using Board.findNearest().
	 * @param code -> direction of the move.
	 * @return true if the focus owner changed.
	 */
	private boolean moveFocus(int code) {

		TextItem nearest;

		// Returns owner.focused itself when no other item qualifies, which the comparison below
		// relies on.
		nearest = Board.findNearest(owner.children, owner.focused, owner.focusCenter, code);
		if( nearest != owner.focused )
		{
			owner.setFocus(nearest);
			return true;
		}
		else
			return false;
		
	}

	/**
	 * This method returns script ID of 
	 * declared font, being used in this
	 * textual widget.
	 */
	public final int getFontId()
	 { return LanguageHelper.detectScript(fontName); }

	/**
	 * Tries to move the focus in each of the four
	 * directions in turn.
	 * @return true as soon as one move succeeds.
	 */
	public final boolean handleSoftKeys() {

		// Short-circuit: codes are tried in the order 101, 102, 103, 104, and checking stops at
		// the first successful move.
		if( moveFocus( 101 ) || moveFocus( 102 ) || moveFocus( 103 ) || moveFocus( 104 ) )
			return true;
		else
			return false;
	}

	/**
	 * Overridden method which will 
	 * handle property mutation.
	 * Has a signature as follows :
	 * @param id -> ID of property being mutated.
	 * @param value -> assigned property value.
	 */
	public boolean setProperty( String id, String value )
	{
		System.out.println("change value:"+id+","+value);
		// Runs before the superclass sees the change, so a focused item tries to pass focus on
		// first.
		if( id.equals("Vsb") && hasFocus ) handleSoftKeys();
		// When the superclass handles the property, this returns without the refresh below.
		if( super.setProperty(id, value) )
			return true;

		// Only the ids below count as handled; any other id returns false.
		boolean refresh = true;
		if( id.equals("Enb") )
			setEnabled( ColorUtil.parseBoolean(value) );
		else
		if( id.equals("Fnt") )
		{
			fontName = value;

			propertyChanged( id );
		}
		else
		if( id.equals("TClr") )
		  setTextColor(ColorUtil.parseColor( value));
		else
		if( id.equals("Style") )
		{
			// An empty Style value changes nothing but is still reported as handled.
			if( value.length()>0 )
			{
				style = value.charAt(0);
				propertyChanged( id );
			}
		}
		else
			refresh = false;

		if( refresh )
			refresh();

		return refresh;
		
	}
	
	/**
	* This method intends to restore
	* default values of object properties.
	*/
	public void resetDefaults()
	{
		super.resetDefaults();
		fontName= defaultFontName;
		style= defaultStyle;
		setTextColor(defaultColor);
		enabled= defaultEnabled;

	}

	/**
	* This method is used to return string
	* representation of specified property of
	* this object in case.
	* @param id -> represents property which
	* will be marshalled into string representation.
	*/
	public String getProperty( String id )
	{
		String value;
		value = super.getProperty( id );
		// The superclass returns "" for ids it does not handle, and so does this method.
		if( !value.equals("") )
			return value;
		if( id.equals("Enb") )
			return ColorUtil.formatBoolean(enabled);
		else
		if( id.equals("Fnt") )
			return fontName;
		else
		if( id.equals("TClr") )
			return ColorUtil.formatColor( textColor);
		else
			return "";
	}


	/**
	 * This method will set specified
	 * state of enable variable of 
	 * specific text item.
	 * @param state -> state of enabling.
	 */
	public void setEnabled(boolean state) { enabled = state; }

	

	/**
	 * Marks this item as active when it is enabled and
	 * active; otherwise tries to move the focus first and
	 * marks it active only if no move succeeded.
	 */
	public void activate() {

		// Focus is taken directly only when both enabled and active. Otherwise focus is passed on,
		// and taken only if no other item accepts it.
		if( enabled && active )
			hasFocus = true;
		else
			if( handleSoftKeys() == false )
				hasFocus = true;
		
	}

	/**
	 * Directly set the state
	 * of hasFocus by false in order to make
	 * deactivation of specific text item.
	 */
	public void deactivate() {

		hasFocus = false;
		
	}

	/**
	 * Activates this item and notifies the navigator
	 * that it gained the focus; does nothing when disabled.
	 */
	public void requestFocus() {

		// A disabled item raises no event either.
		if( enabled == false ) return;

		activate();
		AppController app = AppController.getInstance();
		app.renderer.raiseEvent( this, 12 );
		
	}

	/**
	 * Deactivates this item and notifies the navigator
	 * that it lost the focus.
	 */
	public final void releaseFocus() {

		deactivate();
		AppController app = AppController.getInstance();
		app.renderer.raiseEvent( this, 13 );
		
	}

	/**
	 * This method will be overridden
	 * across descendant widgets which inturn
	 * alter its default state.
	 * It notifies the navigator that this item was clicked.
	 */
	public void notifyOwner() {

		AppController app = AppController.getInstance();
		app.renderer.raiseEvent( this, 0 );
		
	}

	/**
	 * Handles a key code: key 105 notifies the owner when
	 * active, otherwise tries to move the focus; then the key
	 * is used as a direction for moving the focus.
	 * @param code -> key_code which will be passed here.
	 */
	public boolean handleKey( int code )
	{
		// Code 105 does not return here; it still goes on to moveFocus below.
		if( code == 105 )
		{
			if( active )
				notifyOwner();
			else
				handleSoftKeys();
		}

		if( moveFocus(code) )
			return true;
		else
			return false;
	}

	/**
	 * Returns false by default.
	 */
	public boolean handleKeyRelease( int code ) { return false; }

	public abstract boolean isFocusable();

	/**
	 * Splits the given text at curly braces into
	 * the parts outside and inside the braces.
	 * @param text -> text being split
	 */
	public static final Vector splitTemplate( String text)
	{
	    Vector result = new Vector();
		if( text == null || text.length() == 0 )
			return result;

		// divider is an int so it can be passed to indexOf(int, int). It alternates between '{'
		// and '}'. "a{b}c" gives [a, b, c], "{}" gives [""], and an unclosed "a{b" gives [a, b].
		int start = 0, divider = '{', next = 0;

		while( (next != - 1) &&
				   ((next = text.indexOf(divider,start)) != -1) )
	    {
		  if( divider == '{' )
		  {
			  // an opening brace right at the start adds no element
			  if( next == start )
				  start = next + 1;
			  else
			  {
				  result.addElement( text.substring( start, next ) );
				  start = next + 1;
			  }
			  divider = '}';
		  }
		  else
		  {
			  result.addElement( text.substring( start, next ) );
			  divider = '{';
			  start = next + 1;
		  }
	    }

			// Adds the tail after the last brace unless the text ended on one: "ab{" gives [ab].
			if( start != text.length() )
				result.addElement( text.substring(start, text.length()) );

	    return result;
	}


	/**
	 * Wraps each non-empty string of the given Vector
	 * into a StyledText owned by this item.
	 * @param dirtyText -> dirty textual components.
	 */
	public final Vector wrapStrings( Vector dirtyText )
	{
		Vector v;
		String str;

		v = new Vector();
		for( int i=0; i < dirtyText.size(); i++ )
		{
			// skip empty elements
			str = (String) dirtyText.elementAt(i);
			// Every element must be a String; a null element throws. This drops the empty parts
			// that splitTemplate yields for "{}".
			if( str.length()>0 )
				v.addElement(
					new StyledText(this, str) );
		}

		return v;
	}

	/**
	 * Takes the shared font name and style from the
	 * defaults of the given item, unless they were
	 * already taken.
	 * @param item -> textItem instance of which entries
	 * will be cached.
	 */
	public static void shareFont( TextItem item)
	{
		// once the shared font is set,
		// ignore all subsequent changes
		if( fontNameLoaded ) return;

		// All three flags are set together, so loadShared never changes anything after this.
		fontNameLoaded=true;
		styleLoaded=true;
		sizeLoaded=true;
		sharedFontName= item.defaultFontName;
		sharedStyle= item.defaultStyle;
	}


	/**
	 * Loads the shared properties that are not
	 * loaded yet from the given option string.
	 */
	public static void loadShared( String properties )
	{
		// Null or empty input leaves every flag untouched, so a later call can still load.
		if( ( properties == null ) || properties.equals("") )
			return;

		// nothing to do when all members are loaded
		if( fontNameLoaded && styleLoaded && sizeLoaded )
			return;

		Hashtable table;
		table = StyledText.parseOptions( properties );

		// Each member is taken once, independently; the first string that supplies it wins.
		if( fontNameLoaded == false )
			if( table.containsKey(StyledText.KEY_FONT) )
			{
				sharedFontName = table.get(StyledText.KEY_FONT).toString();
				fontNameLoaded= true;
			}
		if( styleLoaded == false )
			if( table.containsKey(StyledText.KEY_STYLE) )
			{
				// The style value in the table must be a Character, or the cast throws.
				sharedStyle= (Character)table.get(StyledText.KEY_STYLE);
				styleLoaded= true;
			}

		// sizeLoaded depends on KEY_COLOR being present. A value that is not an Integer throws.
		if( sizeLoaded == false )
			if( table.containsKey(StyledText.KEY_COLOR) )
			{
				((Integer)table.get(StyledText.KEY_COLOR)).intValue();
				sizeLoaded= true;
			}
		
	}

	/**
	 * This method returns 
	 * shared fontName among
	 * all of textItems.
	 */
	public static String getSharedFontName() { return sharedFontName; }
	/**
	 * This method returns
	 * shared style among 
	 * all textItems.
	 */
	public static char getSharedStyle() { return sharedStyle; }    	
}
