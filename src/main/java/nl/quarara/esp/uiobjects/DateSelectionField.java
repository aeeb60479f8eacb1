package nl.quarara.esp.uiobjects;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * A date input with a date picker, held as text yyyy-MM-dd.
 */
public class DateSelectionField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public DateSelectionField()
	{
		setType("date");
	}

	/** An input with the label, name, type, length and flags of the metadata. */
	public DateSelectionField(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(meta.getFieldLength()));
		setCommonMetaProperties(meta);
	}

	/** The date (a java.sql.Date), or null when the field is empty. */
	public java.util.Date getValueAsDate()
	{
		String value = getValue().trim();
		// Surrounding blanks are ignored; any other text than yyyy-[m]m-[d]d throws
		// IllegalArgumentException.
		return value.length() == 0 ? null : java.sql.Date.valueOf(value);
	}

	/** Null empties the field. */
	public void setValue(java.util.Date date)
	{
		// The time of day is dropped; the day is taken in the default time zone.
		setValueAsString(date == null ? "" : new java.sql.Date(date.getTime()).toString());
	}
}
