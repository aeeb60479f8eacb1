package nl.quarara.esp.uiobjects;

/**
 * A plain date input, held as text yyyy-MM-dd.
 */
public class DateField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	/** Null empties the field. */
	public void setValue(java.util.Date date)
	{
		// Only the day is kept, taken in the default time zone and written as yyyy-MM-dd.
		setValueAsString(date == null ? "" : new java.sql.Date(date.getTime()).toString());
	}
}
