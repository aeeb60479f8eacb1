package nl.quarara.esp.uiobjects;

/**
 * An option of a combo box: its name is shown, its value is selected.
 */
public class Option extends UIObject
{
	private static final long serialVersionUID = 1L;

	private String value;

	public Option(String name, String value)
	{
		// The shown text goes into the name; no label code is set.
		setName(name);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
