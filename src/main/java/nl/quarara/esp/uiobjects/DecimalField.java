package nl.quarara.esp.uiobjects;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * An input for a decimal number.
 */
public class DecimalField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	/** An input with the label, name, type, length and flags of the metadata. */
	public DecimalField(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		// The metadata field length is stored as text, e.g. 12 gives "12".
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(meta.getFieldLength()));
		setCommonMetaProperties(meta);
	}
}
