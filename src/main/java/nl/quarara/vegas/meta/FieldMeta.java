package nl.quarara.vegas.meta;

/**
 * Metadata of a plain value attribute: its type ("text", "password", "number", "decimal", "date", "time",
 * "timestamp", "boolean", "object"), length, selectable values and flags.
 */
public class FieldMeta extends AttributeMeta
{
	private final String type;
	private final int fieldLength;
	/**
	 * The array is kept as passed and returned as is, so changes by the caller or a reader show in
	 * this metadata.
	 */
	private final String[] inputOptions;
	private final boolean numbersOnly;
	private final boolean hidden;
	/**
	 * The general flags and their create and update variants are stored apart; this class does not
	 * combine them, so callers decide how they add up.
	 */
	private final boolean mandatory;
	private final boolean mandatoryForCreate;
	private final boolean mandatoryForUpdate;
	private final boolean readonly;
	private final boolean readonlyForCreate;
	private final boolean readonlyForUpdate;

	/**
	 * @param inputOptions the values a user may choose from, or null for free input
	 */
	public FieldMeta(String name, String textKey, String textKeyShort, String type, int fieldLength,
		String[] inputOptions, boolean numbersOnly, boolean hidden,
		boolean mandatory, boolean mandatoryForCreate, boolean mandatoryForUpdate,
		boolean readonly, boolean readonlyForCreate, boolean readonlyForUpdate)
	{
		super(name, textKey, textKeyShort);
		// The type is kept as passed; nothing here checks it against the listed names.
		this.type = type;
		this.fieldLength = fieldLength;
		this.inputOptions = inputOptions;
		this.numbersOnly = numbersOnly;
		this.hidden = hidden;
		this.mandatory = mandatory;
		this.mandatoryForCreate = mandatoryForCreate;
		this.mandatoryForUpdate = mandatoryForUpdate;
		this.readonly = readonly;
		this.readonlyForCreate = readonlyForCreate;
		this.readonlyForUpdate = readonlyForUpdate;
	}

	public String getType()
	{
		return type;
	}

	/** Length in characters. */
	public int getFieldLength()
	{
		return fieldLength;
	}

	/** The values a user may choose from, or null for free input. */
	public String[] getInputOptions()
	{
		return inputOptions;
	}

	public boolean isNumbersOnly()
	{
		return numbersOnly;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	public boolean isMandatoryForCreate()
	{
		return mandatoryForCreate;
	}

	public boolean isMandatoryForUpdate()
	{
		return mandatoryForUpdate;
	}

	public boolean isReadonly()
	{
		return readonly;
	}

	public boolean isReadonlyForCreate()
	{
		return readonlyForCreate;
	}

	public boolean isReadonlyForUpdate()
	{
		return readonlyForUpdate;
	}
}
