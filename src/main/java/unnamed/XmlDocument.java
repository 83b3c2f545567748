package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 *    Xml document node which holds the
 *    parsed tree and tracks its root element.
 */
public final class XmlDocument extends NodeTree {

	/**
	 * Index of the root element among the children,
	 * -1 while there is none.
	 */
	private int rootIndex = -1;

	/**
	 * Inserts a child and keeps the root index up to date.
	 */
	public final void insertChild(int pos, int kind, Object child) {


		// A kind 2 insert records its position as the root. Any other insert at or before the root
		// shifts it right: root 1, insert at 0, root becomes 2.
		if( kind == 2 )
		  rootIndex= pos;
		else
		if( rootIndex >= pos )
		  rootIndex++;
		super.insertChild(pos, kind, child);
	}

	/**
	 * Parses the document from the given parser
	 * and checks that it ends properly.
	 * @param parser -> parser instance used
	 * for source reading.
	 */    
	public final void parseFrom(XmlPullParser parser)
	throws IOException, XmlPullParserException
	{
		// The parser must be at START_DOCUMENT. nextToken moves past it so the superclass starts
		// on the first real token.
		parser.require(XmlPullParser.START_DOCUMENT, null,null);
		parser.nextToken();

		parser.getProperty("http://xmlpull.org/v1/doc/properties.html#xmldecl-standalone");

		super.parseFrom( parser );

		// The superclass parse must leave the parser on END_DOCUMENT.
		if( parser.getEventType() != XmlPullParser.END_DOCUMENT )
		  throw new RuntimeException("Document end expected!");
	}

	/**
	 * Returns the root element of the document.
	 */
	public final FileNode getRoot() {
		// -1 means no kind 2 child was ever inserted.
		if( rootIndex == -1 )
			throw new RuntimeException( "Document has no root element!" );

		return (FileNode) childAt(rootIndex);
	}
}
