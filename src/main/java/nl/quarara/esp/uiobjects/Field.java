package nl.quarara.esp.uiobjects;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * A single-line text input; its type ("text", "password", "upper", "lower", "number"…) decides how the
 * value is treated.
 */
public class Field extends InputComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Has no label or name; the type defaults to plain text.
	 */
	public Field()
	{
		setType("text");
	}

	/** A field with the label, name, type, length and flags of the metadata. */
	public Field(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		setLength(meta.getFieldLength());
		setCommonMetaProperties(meta);
	}

	public Field(String labelcode, String type)
	{
		super(labelcode, type);
	}

	/** A null value leaves the field empty. */
	public Field(String labelcode, String type, String name, String value)
	{
		super(labelcode, type, name);
		if(value != null)
		{
			setValueAsString(value);
		}
	}

	public Field(String labelcode, String type, String name, String value, int length)
	{
		this(labelcode, type, name, value);
		setLength(length);
	}

	/**
	 * A null value is passed on as it is, unlike the four-argument constructor.
	 */
	public void setValue(String value)
	{
		setValueAsString(value);
	}

	/** Display width in characters. */
	public Field setLength(int length)
	{
		// Stored as decimal text; zero or negative lengths are written as given.
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(length));
		return this;
	}

	/** The most characters the user may type. */
	public void setMaxLength(int maxLength)
	{
		setAttribute("maxlength", String.valueOf(maxLength));
	}

	/** Width of the label in pixels. */
	public void setLabelWidth(int width)
	{
		setAttribute("label-width", String.valueOf(width));
	}
}
