package nl.quarara.esp.uiobjects;

import java.sql.Time;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * An input for a time of day, held as text HH:mm:ss.
 */
public class TimeField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public TimeField(String labelcode)
	{
		// The type is fixed to "time"; the metadata constructor uses the metadata's type instead.
		super(labelcode, "time");
	}

	/** An input with the label, name, type, length and flags of the metadata. */
	public TimeField(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(meta.getFieldLength()));
		setCommonMetaProperties(meta);
	}

	/** The time, or null when the field is empty. */
	public Time getValueAsTime()
	{
		String value = getValue().trim();
		// Time.valueOf needs HH:mm:ss; other text throws IllegalArgumentException. Surrounding
		// blanks are trimmed first.
		return value.length() == 0 ? null : Time.valueOf(value);
	}

	/** Null empties the field. */
	public void setValue(Time time)
	{
		// Time.toString writes HH:mm:ss, the form getValueAsTime reads back.
		setValueAsString(time == null ? "" : time.toString());
	}
}
