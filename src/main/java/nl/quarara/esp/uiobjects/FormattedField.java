package nl.quarara.esp.uiobjects;

/**
 * An input whose value is shown with separators (for example "12.34.56" or "AB-12"); searches and filters
 * use the identifier without them.
 */
public class FormattedField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	/** The value with every character that is no letter or digit left out. */
	public String getFormattedId()
	{
		// For example "12.34.56" gives "123456" and "AB-12" gives "AB12".
		StringBuilder id = new StringBuilder();
		String value = getValue();
		for(int i = 0; i < value.length(); i++)
		{
			// Letters and digits outside ASCII are kept as well.
			if(Character.isLetterOrDigit(value.charAt(i)))
			{
				id.append(value.charAt(i));
			}
		}
		return id.toString();
	}
}
