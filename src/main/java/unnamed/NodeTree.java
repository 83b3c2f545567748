/*
 * Builds an ordered list of child nodes from an XmlPullParser event stream. Each child has a kind
 * code, kept as one char at the same index in a parallel buffer. parseFrom adds text and entity
 * children and parses element children recursively. It stops when it reaches an end tag or the end
 * of the document.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NodeTree
{

  public void insertChild(int pos, int kind, Object child)
  {
    if(child == null)
        throw new NullPointerException();
    // Both collections are created together on the first insert, so their lengths stay equal. size
    // reports 0 until then.
    if(children == null)
    {
        children = new Vector();
        kinds = new StringBuffer();
    }
    // Kind 2, the XmlPullParser START_TAG code, needs a FileNode, which is attached to this tree.
    // Any other kind needs a String.
    if(kind == 2)
    {
        if(!(child instanceof FileNode))
            throw new RuntimeException("Element obj expected)");
        ((FileNode)child).attachTo(this);
    } else
    if(!(child instanceof String))
        throw new RuntimeException("String expected");
    // pos must lie between 0 and size(), because Vector.insertElementAt and StringBuffer.insert
    // both reject any other position.
    children.insertElementAt(child, pos);
    kinds.insert(pos, (char)kind);
  }

  public final void append(int kind, Object child)
  {
    insertChild(size(), kind, child);
  }

  public final Object childAt(int index)
  {
    return children.elementAt(index);
  }

  public final int size()
  {
    return children != null ? children.size() : 0;
  }

  public void parseFrom(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    boolean done = false;
    do
    {
        int kind = parser.getEventType();
        switch(kind)
        {
        // The closing event is not consumed here, so the parser is left on it for the caller.
        case XmlPullParser.END_DOCUMENT:
        case XmlPullParser.END_TAG:
          done = true;
          break;

        case XmlPullParser.START_TAG:
          FileNode element = createElement(parser.getName(), parser.getNamespace());
          // No nextToken is called for the start tag, so the element's own parseFrom begins with
          // the parser still on its START_TAG.
          append(2, element);
          element.parseFrom(parser);
          break;

        default:
          // An entity reference that has text is stored as TEXT. One with only a name is stored
          // with kind 6, the ENTITY_REF code, holding that name.
          if(parser.getText() != null)
              append(kind != XmlPullParser.ENTITY_REF ? kind : XmlPullParser.TEXT, parser.getText());
          else
          if(kind == XmlPullParser.ENTITY_REF && parser.getName() != null)
              append(6, parser.getName());
          parser.nextToken();
          break;
        }
    } while(!done);
  }

  public FileNode createElement(String name, String namespace)
  {
    FileNode fileNode = new FileNode();
    fileNode.name = name == null ? "" : name;
    fileNode.namespace = namespace;
    return fileNode;
  }

  private Vector children;
  private StringBuffer kinds;
}
