package nl.quarara.esp.uiobjects;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A date and time input with a picker, held as text yyyy-MM-dd HH:mm:ss.
 */
public class TimestampSelectionField extends DateSelectionField
{
	private static final long serialVersionUID = 1L;

	public TimestampSelectionField()
	{
		setType("timestamp");
	}

	/** Takes timestamp text as it is, for example from a stored filter. */
	public void setValue(String timestamp)
	{
		// Not parsed here, so malformed text only fails in getValueAsDate.
		setValueAsString(timestamp);
	}

	/** The moment (a java.sql.Timestamp), or null when the field is empty. */
	public java.util.Date getValueAsDate()
	{
		String value = getValue().trim();
		// Timestamp.valueOf throws IllegalArgumentException for text not in its format.
		return value.length() == 0 ? null : Timestamp.valueOf(value);
	}

	/** Null empties the field. */
	public void setValue(java.util.Date date)
	{
		// Precision is seconds: milliseconds are dropped, and the default time zone is used.
		setValueAsString(date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}
}
