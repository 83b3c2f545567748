package unnamed;

public final class NamedItem extends IdentifiedObject 
{
    /**
     * Display name of the item
     */
    public String label;

    public NamedItem(int id, String label)
	{
		super(id);
        this.label = label;		
	}
}
