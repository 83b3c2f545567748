/*
 * Builds a SOAP request from an XML template. The constructor parses the template into an
 * XmlDocument with namespace processing on. toXml wraps the template's operation element in a
 * fixed envelope and body and copies its text children and attributes. It fills each element child
 * with the Base64 content of the SettingEntry held by the matching NodeRef from FileUtils. output
 * is shared state: toXml resets it and appendChildren appends to it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public final class SoapMessage
{
  private XmlDocument parser;
  private FileUtils nodes;
  private String xml;
  private String output;

  /**
   * Parse errors are printed and leave the object constructed; toXml then works on whatever the
   * document holds.
   */
  public SoapMessage(String xmlMessage, Vector attributes, FileUtils files)
  {
    xml = xmlMessage.trim();
    parser = new XmlDocument();
    nodes = files;
    output = "";
    try
    {
      byte[] bytes = xml.getBytes();
      ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
      InputStreamReader reader = new InputStreamReader(inStream);
      KXmlParser parser2 = new KXmlParser();
      parser2.setInput(reader);
      parser2
        .setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", 
        true);
      parser.parseFrom(parser2);
      parser.getRoot();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
  }

  private void appendChildren(FileNode node)
  {
    // element children are paired, in order, with the node references
    int nodeIndex = 0;
    int i = 0;
    for (int size = node.size(); i < size; i++)
    {
      // Only empty strings are dropped, so indentation text between elements is copied, escaped.
      if (node.childAt(i).getClass() == String.class)
      {
        String text = (String)node.childAt(i);
        if (!text.equals("")) {
          output = new StringBuffer(String.valueOf(output))
            .append(escape(text)).toString();
        }
      }
      else if (node.childAt(i).getClass() == FileNode.class)
      {
        FileNode childNode = (FileNode)node.childAt(i);
        String tagName = childNode.getName();
        // The element's own children in the template are not copied; its body comes only from the
        // loaded content.
        output = new StringBuffer(String.valueOf(output)).append("<")
          .append(tagName).toString();

        int j = 0;
        for (int sizeA = childNode.getAttributeCount(); j < sizeA; 
          j++) {
          // Each attribute is written as name ="value", with the value escaped.
          output = new StringBuffer(String.valueOf(output)).append(" ")
            .append(childNode.getAttributeName(j)).toString();
          output = new StringBuffer(String.valueOf(output))
            .append(" =").toString();
          output = new StringBuffer(String.valueOf(output))
            .append("\"").append(escape(childNode.getAttributeValue(j))).append("\"")
            .toString();
        }
        // The n-th element child takes the n-th NodeRef, counting elements only, so the references
        // must follow the template's element order.
        NodeRef nref = nodes.getItem(nodeIndex);
        SettingEntry file = nref.node;
        String contents = CodecUtil.loadContentAsBase64(file);

        if (contents == null)
        {
          output = 
            new StringBuffer(String.valueOf(output)).append("/>")
            .toString();
        }
        else
        {
          output = 
            new StringBuffer(String.valueOf(output)).append(">")
            .toString();
          output = new StringBuffer(String.valueOf(output))
            .append(escape(contents)).toString();

          output = new StringBuffer(String.valueOf(output))
            .append("</").append(tagName).append(">")
            .toString();
        }
        nodeIndex++;
      }
    }
  }

  // the template's indentation gives text children before the first element
  private static FileNode firstElement(FileNode node)
  {
    int i = 0;
    // Skips text children until the first element; the node must contain an element child.
    while (!(node.childAt(i) instanceof FileNode)) {
      i++;
    }
    return (FileNode)node.childAt(i);
  }

  private static String escape(String text)
  {
    // & is replaced first so the entities added for < and " aren't escaped again: a<b becomes
    // a&lt;b.
    text = ColorUtil.replace(text, "&", "&amp;");
    text = ColorUtil.replace(text, "<", "&lt;");
    return ColorUtil.replace(text, "\"", "&quot;");
  }

  public final String toXml()
  {
    // Reset so that repeated calls produce the same document rather than appending to the last
    // one.
    output = "";
    String xmlTag = "<?xml version='1.0' encoding='utf-8'?>";
    String sNamespaces = 
      "<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>";

    String sSap = "<soap:Body>\n";

    String sSapEnd = "\n</soap:Body>";

    String sNamespacesEnd = "</soap:Envelope>";

    xmlTag = new StringBuffer(String.valueOf(xmlTag)).append("\n")
      .toString();

    xmlTag = 
      new StringBuffer(String.valueOf(xmlTag)).append(sNamespaces)
      .toString();

    xmlTag = new StringBuffer(String.valueOf(xmlTag)).append("\n")
      .toString();

    xmlTag = new StringBuffer(String.valueOf(xmlTag)).append(sSap)
      .toString();

    sSapEnd = new StringBuffer(String.valueOf(sSapEnd)).append("\n")
      .toString();

    sSapEnd = 
      new StringBuffer(String.valueOf(sSapEnd)).append(sNamespacesEnd)
      .toString();

    // The template's root is taken as the envelope, its first element as the body, and the body's
    // first element as the operation that is copied.
    FileNode soapEnventNode = parser.getRoot();
    FileNode SoapNode = firstElement(soapEnventNode);
    FileNode operationNode = firstElement(SoapNode);
    String operationName = operationNode.getName();

    output = new StringBuffer(String.valueOf(output)).append("<")
      .append(operationName).toString();
    try
    {
      // A default namespace is declared only when the operation has one. An exception while
      // reading it is ignored, and the tag is left without xmlns.
      String nameSpace = operationNode.getNamespace();

      if (!nameSpace.equals("")) {
        output = new StringBuffer(String.valueOf(output))
          .append(" xmlns =").toString();

        output = new StringBuffer(String.valueOf(output))
          .append("'").append(nameSpace).append("'").toString();
      }
    }
    catch (Exception ignored) {
    }
    output = new StringBuffer(String.valueOf(output)).append(">")
      .toString();

    int childCount = operationNode.size();
    if (childCount > 0) {
      appendChildren(operationNode);
    }

    output = new StringBuffer(String.valueOf(output)).append("</")
      .append(operationNode.getName()).append(">").toString();

    // Result: the declaration, envelope, body, operation element, then the closing body and
    // envelope, each on its own line.
    xmlTag = new StringBuffer(String.valueOf(xmlTag)).append(output)
      .toString();

    xmlTag = new StringBuffer(String.valueOf(xmlTag)).append(sSapEnd)
      .toString();

    return xmlTag;
  }
}
