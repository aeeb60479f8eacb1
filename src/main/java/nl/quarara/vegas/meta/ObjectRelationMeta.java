package nl.quarara.vegas.meta;

/**
 * Metadata of an attribute that refers to another persistent object.
 */
public class ObjectRelationMeta extends AttributeMeta
{
	/**
	 * Adds no data; only the subclass type tells a reference from a plain value.
	 */
	public ObjectRelationMeta(String name, String textKey, String textKeyShort)
	{
		super(name, textKey, textKeyShort);
	}
}
