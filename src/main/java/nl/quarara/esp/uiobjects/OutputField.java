package nl.quarara.esp.uiobjects;

/**
 * A read-only text, such as a table cell; the text is its child element "value".
 */
public class OutputField extends UIObject
{
	private static final long serialVersionUID = 1L;

	public OutputField(String value)
	{
		// The text is a child element, not an attribute; null is stored as it is.
		setChildElement("value", value);
	}

	public void setNoWrap(boolean noWrap)
	{
		setAttribute("nowrap", String.valueOf(noWrap));
	}
}
