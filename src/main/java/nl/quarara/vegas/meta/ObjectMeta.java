package nl.quarara.vegas.meta;

/**
 * Metadata of a persistent object: its attributes in order.
 */
public class ObjectMeta
{
	private final AttributeMeta[] attributes;

	public ObjectMeta(AttributeMeta[] attributes)
	{
		this.attributes = attributes;
	}

	/** The attribute with this name, or null when there is none. */
	public AttributeMeta getAttribute(String name)
	{
		// Linear scan in attribute order: the first equal name wins, case counts, and a null name
		// finds nothing.
		for(int i = 0; i < attributes.length; i++)
		{
			if(attributes[i].getName().equals(name))
			{
				return attributes[i];
			}
		}
		return null;
	}

	public AttributeMeta[] getAttributes()
	{
		return attributes;
	}
}
