package nl.quarara.esp.uiobjects;

/**
 * An input for the key of a referenced object, shown with a description of that object.
 */
public class ReferenceField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public ReferenceField(String labelcode, String name)
	{
		super(labelcode, "text", name);
	}

	/** The description shown next to the key; "" clears it. */
	public void setDescription(String description)
	{
		// Unlike an attribute, a null description is stored as null rather than removed.
		setChildElement("description", description);
	}
}
