package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An element of a parsed XML tree (the role of kXML2's kdom Element):
 * its name, its namespace, its attributes and, through NodeTree, its
 * children (String text pieces and FileNode elements).
 */
public class FileNode extends NodeTree
{

  public String getName()
  {
    return name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  /** The node that holds this element: the parent element or the document. */
  public NodeTree getParent()
  {
    return parent;
  }

  void attachTo(NodeTree parent)
  {
    this.parent = parent;
  }

  public int getAttributeCount()
  {
    return attributes != null ? attributes.size() : 0;
  }

  public String getAttributeName(int index)
  {
    // Each attribute is kept as {namespace, name, value}; index must be below getAttributeCount.
    return ((String[])attributes.elementAt(index))[1];
  }

  public String getAttributeValue(int index)
  {
    return ((String[])attributes.elementAt(index))[2];
  }

  /** The value of the attribute, or null when the element has none of that name. */
  public String getAttribute(String namespace, String name)
  {
    for(int i = 0; i < getAttributeCount(); i++)
    {
      String[] attribute = (String[])attributes.elementAt(i);
      // A null namespace matches any namespace; name must not be null.
      if(name.equals(attribute[1]) && (namespace == null || namespace.equals(attribute[0])))
        return attribute[2];
    }
    return null;
  }

  /**
   * Reads the element whose start tag the parser stands on: its attributes,
   * its children up to the end tag, and moves past the end tag.
   */
  public void parseFrom(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    for(int i = 0; i < parser.getAttributeCount(); i++)
    {
      // The Vector is made only when the first attribute arrives, so elements without attributes
      // hold none.
      if(attributes == null)
        attributes = new Vector();
      attributes.addElement(new String[] {parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i)});
    }
    // Moves off the start tag; an empty element is already on its end tag and gets no children.
    parser.nextToken();
    if(parser.getEventType() != XmlPullParser.END_TAG)
      super.parseFrom(parser);
    // Throws XmlPullParserException when the children did not end at this element's own end tag.
    parser.require(XmlPullParser.END_TAG, null, name);
    // Leaves the parser on the token after the end tag, ready for the next sibling.
    parser.nextToken();
  }

  String name;
  String namespace;
  private NodeTree parent;
  private Vector attributes;
}
