package nl.quarara.esp.uiobjects;

/**
 * A multi-line input for HTML-formatted text; the value is the HTML.
 */
public class HTMLEditor extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public HTMLEditor(String labelcode)
	{
		super(labelcode);
	}

	/** Width in characters. */
	public void setLength(int length)
	{
		// No range is checked; the value is written as given.
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(length));
	}
}
