package nl.quarara.vegas.meta;

/**
 * Metadata of one attribute of a persistent object: its name and the text keys of its labels.
 */
public class AttributeMeta
{
	/**
	 * ObjectMeta.getAttribute finds an attribute by this name, compared exactly.
	 */
	private final String name;
	private final String textKey;
	/**
	 * Kept apart from textKey; nothing here falls back to textKey when this is null.
	 */
	private final String textKeyShort;

	public AttributeMeta(String name, String textKey, String textKeyShort)
	{
		this.name = name;
		this.textKey = textKey;
		this.textKeyShort = textKeyShort;
	}

	public String getName()
	{
		return name;
	}

	/** Label code. */
	public String getTextKey()
	{
		return textKey;
	}

	/** Short label code, for narrow columns. */
	public String getTextKeyShort()
	{
		return textKeyShort;
	}
}
