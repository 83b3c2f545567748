/*
 * Maps integer resource ids to resource objects. Text-like entries are stored as NamedItem, video
 * and sound as MediaResource, and images and animations as ImageCache. parse fills the table from
 * ValueParser's token stream. Each lookup method casts whatever is stored under a key to the type
 * it returns.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceTable
{

  public ResourceTable()
  {
    entries = new Hashtable(100);
  }

  /**
   * Types 1 and 2 get a MediaResource and every other type an ImageCache. An existing entry for
   * the key is replaced, and the result is always true.
   */
  public final boolean register(int key, byte type)
  {
    if(type == 2 || type == 1)
        entries.put(new Integer(key), new MediaResource(key));
    else
        entries.put(new Integer(key), new ImageCache(key));
    return true;
  }

  public final IdentifiedObject find(int key)
  {
    // Negative ids are treated as absent without a lookup.
    if(key < 0)
        return null;
    else
        return (IdentifiedObject)entries.get(new Integer(key));
  }

  /**
   * The stored entry must be an ImageCache. A MediaResource or NamedItem under this key makes the
   * cast throw ClassCastException.
   */
  public final ImageCache findImage(int index)
  {
    return (ImageCache)find(index);
  }

  public final Image getImage(int key, Rect rect)
  {
    ImageCache fp = findImage(key);
if(fp == null)
    return null;
else
    return fp.getImage(rect);
  }

  public final void clearImage(int key)
  {
    ImageCache ni = findImage(key);
    if(ni == null)
        return;
    ni.frames = null;
  }

  public final String getText(int key)
  {
    // The same cast rule applies here: the entry must be a NamedItem.
    NamedItem ni = (NamedItem)find(key);
    if(ni == null)
        return null;
    else
        return ni.label;
  }

  public final void parse()
  {
    // One token is skipped before the loop. Each pass then reads one token, ends the loop at ","
    // and handles only "." entries.
    ValueParser.nextToken();
    do
    {
        ValueParser.nextToken();
        if(ValueParser.isToken(","))
        {
            ValueParser.consume();
            break;
        }
        boolean trusted = ValueParser.token.equals(".");
        if(trusted)
        {
            int k = ValueParser.getInt("resId");
            String type = ValueParser.getString("type");
            ValueParser.getInt("wsId");
            ValueParser.getInt("pId");
            String onDemandStr = (String)ValueParser.attributes.get("onDemand");
            if(onDemandStr != null)
                ColorUtil.parseBoolean(onDemandStr);
            String text;
            // TEXT, URL and CALL entries are stored only when they have a text attribute and a
            // non-negative id.
            if(type.equals("TEXT") || type.equals("URL") || type.equals("CALL"))
            {
                text = ValueParser.getString("text");
                if(text != null && k >= 0)
                    entries.put(new Integer(k), new NamedItem(k, text));
            } else
            if(type.equals("SMS"));
            // IMAGE and ANIMATION map to types 3 and 4, so both become ImageCache. VIDEO and SOUND
            // map to 1 and 2 and become MediaResource.
            if(type.equals("IMAGE"))
                register(k, (byte)3);
            else
            if(type.equals("VIDEO"))
                register(k, (byte)1);
            else
            if(type.equals("ANIMATION"))
                register(k, (byte)4);
            else
            if(type.equals("SOUND"))
                register(k, (byte)2);
        }
    } while(true);
  }

  private Hashtable entries;
}
