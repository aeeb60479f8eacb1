package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

import nl.quarara.vegas.meta.FieldMeta;

/**
 * A selection box of Option children. Its value is the value of the selected option: the option whose
 * value was set last, or the first option while no set value matches one.
 */
public class ComboBox extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public ComboBox()
	{}

	public ComboBox(String labelcode)
	{
		super(labelcode);
	}

	/** A box with the label, name, type and flags of the metadata, offering its input options. */
	public ComboBox(FieldMeta meta)
	{
		super(meta.getTextKey(), meta.getType(), meta.getName());
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(meta.getFieldLength()));
		String[] options = meta.getInputOptions();
		// Each input option is both the label and the value.
		for(int i = 0; i < options.length; i++)
		{
			addOption(options[i], options[i]);
		}
		setCommonMetaProperties(meta);
	}

	/** Adds an action that is run when the selection changes. */
	public void add(Action action)
	{
		addUIObject(action);
	}

	public void addOption(Option option)
	{
		addUIObject(option);
	}

	/**
	 * @param name the displayed label
	 * @param value the value the box takes when the option is selected
	 */
	public void addOption(String name, String value)
	{
		addOption(new Option(name, value));
	}

	/** The option with this value, or null. */
	public Option getOptionByValue(String value)
	{
		ArrayList options = getUIObjects(Option.class, false);
		for(int i = 0; i < options.size(); i++)
		{
			Option option = (Option) options.get(i);
			// Null matches only a null option value.
			if(option.getValue() == null ? value == null : option.getValue().equals(value))
			{
				return option;
			}
		}
		return null;
	}

	/** The selected option; null only when the box has no options. */
	public Option getSelectedOption()
	{
		// Reads the stored value directly, not through getValue, which calls back into this
		// method.
		Option option = getOptionByValue(getChildElement(ATTRIBUTE_VALUE));
		if(option == null)
		{
			ArrayList options = getUIObjects(Option.class, false);
			// With no match it falls back to the first option, so a value set outside the options
			// reads as the first one.
			return options.isEmpty() ? null : (Option) options.get(0);
		}
		return option;
	}

	/** Selects the option by its value. */
	public void setSelectedOption(Option option)
	{
		// Null stores "", which selects an option with value "" or else the first option.
		setValueAsString(option == null ? "" : option.getValue());
	}

	/** The value of the selected option ("" without options). */
	public String getValue()
	{
		Option option = getSelectedOption();
		// An option with a null value reads as "".
		return option == null || option.getValue() == null ? "" : option.getValue();
	}

	public String getSelectedOptionValue()
	{
		return getValue();
	}

	public void setSelectedOptionValue(String value)
	{
		setValueAsString(value);
	}

	/** Selects the first option with this displayed name; an unknown name leaves the selection as it is. */
	public void setSelectedOptionName(String name) throws Exception
	{
		ArrayList options = getUIObjects(Option.class, false);
		for(int i = 0; i < options.size(); i++)
		{
			Option option = (Option) options.get(i);
			// Matched by name; options without a name are passed over.
			if(option.getName() != null && option.getName().equals(name))
			{
				setSelectedOption(option);
				return;
			}
		}
	}
}
