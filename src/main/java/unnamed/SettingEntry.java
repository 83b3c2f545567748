/*
 * Binds a key to a value whose meaning depends on type, loaded from a resource reader. getText
 * returns the key itself for type 0, an Element property for types 1 and 4, a DataSet value for
 * type 2, and the label of a resource found by integer id for type 3. setText writes back only for
 * types 0, 1 and 4.
 */
package unnamed;

import biz.garvitix.smartface.player.AppController;

public final class SettingEntry implements Loadable
{

	String key;
	Object value;
	public int type;

	public SettingEntry()
	{
	}

	public final void load(int order, ResourceReader reader)
	{
		// Each field is preceded by a count byte; a count of 0 leaves the field unchanged, and a
		// count above 1 keeps only the last value read.
		int max = reader.readByte();
		for (int i = 0; i < max; i++)
		{
			key = reader.readString();
		}

		max = reader.readByte();
		for (int i = 0; i < max; i++)
		{
			value = new Integer(reader.readInt());
		}

		max = reader.readByte();
		for (int i = 0; i < max; i++)
		{
			type = reader.readByte();
		}

		max = reader.readByte();
		for (int i = 0; i < max; i++)
		{
			// An object reference read here replaces any Integer value read earlier.
			value = reader.readObjectRef();
		}

	}

	public final String getKey()
	{
		return key;
	}

	public final Object getValue()
	{
		return value;
	}

	public final String getText()
	{
		String text = "";
		switch (type)
		{
			case 1:
			case 4:
				if (value != null)
				{
					text = ((Element) value).getProperty(key);
				}
				break;
			case 2:
				if (value != null)
				{
					text = ((DataSet) value).getValue(key);
				}
				break;
			case 0:
				text = key;
				break;
			case 3:
				// Type 3 expects an Integer id; when no NamedItem has that id, the number itself
				// is the text.
				int id = ((Integer) value).intValue();
				AppController controller = AppController.getInstance();
				IdentifiedObject identifiedObject = controller.renderer.getResources().find(id);
				if (identifiedObject != null && (identifiedObject instanceof NamedItem))
				{
					text = ((NamedItem) identifiedObject).label;
				} else
				{
					text = ((Integer) value).toString();
				}
				break;

		}
		return text;
	}

	public final void setText(String text)
	{
		switch (type)
		{
			case 1:
			case 4:
				if (value != null)
				{
					((Element) value).setProperty(key, text);
				}
				break;
			case 0:
				key = text;
				break;
			case 3:
			default:
				break;
		}
	}
}
