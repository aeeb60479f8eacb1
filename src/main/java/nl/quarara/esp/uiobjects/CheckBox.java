package nl.quarara.esp.uiobjects;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * A check box; its value is "true" or "false".
 */
public class CheckBox extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public CheckBox(String labelcode)
	{
		super(labelcode, "boolean");
		// Starts unchecked, so the value is "false" rather than empty until it is set.
		setValue(false);
	}

	/** A check box with the label, name, type and flags of the metadata. */
	public CheckBox(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(meta.getFieldLength()));
		setValue(false);
		setCommonMetaProperties(meta);
	}

	/** Shows the box before the label instead of after it. */
	public void setOrientationCheckBFirst()
	{
		setAttribute("orientation", "checkbox-first");
	}

	public boolean isChecked()
	{
		return getValueAsBoolean();
	}

	public boolean getValueAsBoolean()
	{
		// Any value other than TRUE, null included, reads as unchecked.
		return TRUE.equals(getValue());
	}

	public void setValue(boolean checked)
	{
		setValueAsString(String.valueOf(checked));
	}
}
