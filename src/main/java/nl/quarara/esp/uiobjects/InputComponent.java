/*
 * Builds and manages form input components whose state lives in the attributes and child elements
 * inherited from UIObject. Static factories choose a concrete component from field or relation
 * metadata and then apply the requested mandatory and editable flags. On an instance, the value is
 * stored as a child element and mirrored as an attribute, and a changed value fires onChange
 * listeners. Validation runs from validate(messages) through validate() into the registered
 * validators, marking the component invalid on failure, while updateFields adds a
 * character-encoding check for text-like input. Autocomplete needs a data source and a stream
 * factory set before filldataStream is called.
 */
package nl.quarara.esp.uiobjects;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.AutocompleteDataSource;
import nl.quarara.esp.util.AutocompleteValueStream;
import nl.quarara.esp.util.AutocompleteValueStreamFactory;
import nl.quarara.esp.validators.impl.CharacterEncodingValidator;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

public abstract class InputComponent extends UIObject
{
	/**
	 * Holds the string "true", the form the readonly attribute takes when getReadonly compares
	 * against it.
	 */
	protected static final String TRUE = String.valueOf(true);

	// Input fields

	// Attribute 'value': stored as a child element and mirrored as an attribute.
	public static final String ATTRIBUTE_VALUE = "value";

	// Attribute 'mandatory'
	public static final String ATTRIBUTE_MANDATORY = "mandatory";

	// Attribute 'invalid'
	public static final String ATTRIBUTE_INVALID = "invalid";

	// Attribute 'readonly'
	public static final String ATTRIBUTE_READONLY = "readonly";

	// Attribute 'length'
	public static final String ATTRIBUTE_LENGTH = "length";

	// Attribute 'focus'
	public static final String ATTRIBUTE_FOCUS = "focus";

	// Eye catcher Extensions

	// Attribute 'background-image'
	public static final String ATTRIBUTE_BACKGROUND_IMAGE = "background-image";

	// Attribute 'background-color'
	public static final String ATTRIBUTE_BACKGROUND_COLOR = "background-color";

	// Attribute 'color'
	public static final String ATTRIBUTE_COLOR = "color";

	// Attribute 'dragable', set toggle for a draggable object.
	public static final String ATTRIBUTE_DRAGABLE = "dragable";

	// Attribute 'resizable', set toggle for a resizable object.
	public static final String ATTRIBUTE_RESIZABLE = "resizable";

	public static final String ATTRIBUTE_CSS_CLASS = "class";

	public static final String ATTRIBUTE_TABINDEX = "tabindex";

	public static final String ATTRIBUTE_AUTOCOMPLETE = "autocomplete";

	/**
	 * Holds the minimum number of typed characters before autocomplete runs, as a decimal string
	 * read back by getAutocompleteMinChars.
	 */
	public static final String ATTRIBUTE_AUTOCOMPLETE_MINCHARS = "autocomplete-minchars";



	// End eye catcher extensions

	private static final Collection emptyCollection = new ArrayList();

	public static InputComponent getInputComponentForCreate(FieldMeta meta)
	{
		// Create mode is mandatory when either the general or the create-specific flag is set, and
		// editable only when neither readonly flag is set.
		return getInputComponent(meta, meta.isMandatory() || meta.isMandatoryForCreate(),
			!meta.isReadonly() && !meta.isReadonlyForCreate());
	}

	public static InputComponent getInputComponentForUpdate(FieldMeta meta)
	{
		// Same combination as for create, using the update-specific mandatory and readonly flags.
		return getInputComponent(meta, meta.isMandatory() || meta.isMandatoryForUpdate(),
			!meta.isReadonly() && !meta.isReadonlyForUpdate());
	}

	public static InputComponent getInputComponent(FieldMeta meta)
	{
		return getInputComponent(meta, meta.isMandatory(), !meta.isReadonly());
	}

	/**
	 * Relation components default to optional and editable.
	 */
	public static InputComponent getInputComponent(ObjectRelationMeta meta) throws Exception
	{
		return getInputComponent(meta, false, true);
	}

	public static InputComponent getInputComponent(ObjectMeta meta, String attributeName) throws Exception
	{
		return getInputComponent(meta, attributeName, false, true);
	}

	/**
	 * Unlike the FieldMeta variant, flags can only be switched on here: false for either argument
	 * leaves the component as its constructor made it.
	 */
	public static InputComponent getInputComponent(
		ObjectRelationMeta meta,
		boolean mandatory,
		boolean editable) throws Exception
	{
		ODBQueryReferenceField field = new ODBQueryReferenceField(meta);
		setEditable(field, editable);
		setMandatory(field, mandatory);
		return field;
	}

	/**
	 * Dispatches on the runtime subclass of the attribute metadata; any other subclass, or an
	 * unknown attribute name, ends in an Exception rather than a null return.
	 */
	public static InputComponent getInputComponent(
		ObjectMeta meta,
		String attributeName,
		boolean mandatory,
		boolean editable) throws Exception
	{
		AttributeMeta attributeMeta = meta.getAttribute(attributeName);
		if(attributeMeta instanceof FieldMeta)
		{
			return getInputComponent((FieldMeta)attributeMeta, mandatory, editable);
		}
		if(attributeMeta instanceof ObjectRelationMeta)
		{
			return getInputComponent((ObjectRelationMeta)attributeMeta, mandatory, editable);
		}
		// Reached when the attribute name is not known to the metadata, so the message names the
		// metadata class and the key.
		if(attributeMeta == null)
		{
			throw new Exception(
				"ObjectMeta " + meta.getClass().getName() + " does not contain AttributeMeta with key " + attributeName);
		}
		throw new Exception(
			"InputMeta.getInputComponent(ObjectMeta meta, String  attributeName, boolean mandatory, boolean editable) "
				+ " can not create InputComponent with AttributeMeta subclass " + attributeMeta.getClass().getName() + "! ");
	}

	/**
	 * Creates an input component for the field and sets its read only and mandatory state.
	 * <br>Used to override existing <tt>meta</tt> values.
	 * 
	 * @param meta the fieldMeta object.
	 * @param mandatory - true means mandatory, false means not mandatory
	 * @param editable - true means editable, false means read only.
	 * @return the created component, or null when the type is not supported
	 */
	public static InputComponent getInputComponent(FieldMeta meta, boolean mandatory, boolean editable)
	{
		// Stays null when the type matches no branch below, which is how unsupported types yield a
		// null result.
		InputComponent ic = null;
		// Select the component type matching the field definition.
		if(meta.getInputOptions() != null)
		{
			// Input options take precedence over the declared type, so a "number" field with
			// options still becomes a ComboBox.
			ic = new ComboBox(meta);
		}
		else if("password".equals(meta.getType()) || "text".equals(meta.getType()))
		{
			// Both "password" and "text" map to the same Field class.
			ic = new Field(meta);
		}
		else if("boolean".equals(meta.getType()))
		{
			ic = new CheckBox(meta);
		}
		else if("number".equals(meta.getType()))
		{
			ic = new NumberField(meta);
		}
		else if("decimal".equals(meta.getType()))
		{
			ic = new DecimalField(meta);
		}
		else if("date".equals(meta.getType()))
		{
			ic = new DateSelectionField(meta);
		}
		else if("time".equals(meta.getType()))
		{
			ic = new TimeField(meta);
		}
		else if("timestamp".equals(meta.getType()))
		{
			ic = new TimestampField(meta);
		}
		// Flags are applied only when a component was created; for a null result the method
		// returns null without touching anything.
		if(ic != null)
		{
			// Set readonly state
			if(editable == meta.isReadonly())
			{
				// Runs only when the requested state differs from the meta's readonly flag, e.g.
				// meta readonly with editable true gives setReadonly(false); when they agree the
				// component keeps the state its constructor set.
				ic.setReadonly(!editable);
			}

			// Set mandatory state
			// Mandatory is always written, whether or not it differs from the meta.
			ic.setMandatory(mandatory);
		}

		return ic;
	}

	private static void setEditable(InputComponent inputComponent, boolean editable)
	{
		// Set readonly state
		if(!editable)
		{
			inputComponent.setReadonly(true);
		}
	}

	private static void setMandatory(InputComponent inputComponent, boolean mandatory)
	{
		// Set mandatory state
		if(mandatory)
		{
			inputComponent.setMandatory(true);
		}
	}

	/**
	 * Drives the early return in setReadonly and the skipping of validators in validate(); it can
	 * differ from the readonly attribute that getReadonly reads.
	 */
	boolean readOnly = false;

	/**
	 * Created lazily by addValidator or addValidators; stays null until a validator is added.
	 */
	protected ArrayList validators;

	// Set when the parent has to be rendered again
	private boolean renderParent;
    private AutocompleteDataSource autocompleteDataSource;
    private AutocompleteValueStreamFactory autocompleteValueStreamFactory;
    /**
     * Used by setAutocomplete without a count and as the fallback when the minchars attribute is
     * absent.
     */
    private int defaultMinChars = 1; // default minimal number of characters to be input for autocomplete

	public InputComponent()
	{}

	// Constructors

	public InputComponent(String labelcode)
	{
		super(labelcode);
	}

	public InputComponent(String labelcode, String type)
	{
		super(labelcode, type);
	}

	public InputComponent(String labelcode, String type, String name)
	{
		super(labelcode, type, name);
	}

	/**
	 * Collects failures into the list instead of throwing, so one pass can gather messages from
	 * many components.
	 */
	protected void validate(ArrayList messages)
	{

		// Clearing first means a component that failed earlier and now passes is not left flagged
		// invalid.
		removeInvalidTag();
		if(isHidden())
		{
			return;
		}
		try
		{
			super.validate(messages);
			validate();
		}
		catch(Exception e)
		{
			// Any exception from the superclass check or from validate() marks this component
			// invalid and is recorded as a message.
			setInvalidTag();
			messages.add(e);
		}
	}

	public void validate() throws Exception
	{
		if(isHidden())
		{
			return;
		}
		// Trimming makes a whitespace-only value count as empty, so "  " fails a mandatory check.
		if (this.isMandatory() && (this.getValue() == null || this.getValue().trim().length() == 0)){

			String translatedEmptyMandatory;
			// Without a label a different translation key is used.
			if (getLabel() == null){
				translatedEmptyMandatory = ESPTranslationContext.getTranslationHelper().translate("tmp-empty-mandatory", getLabel(),false);
				throw new UserErrorMessage(translatedEmptyMandatory);
			}
			else {
				translatedEmptyMandatory = ESPTranslationContext.getTranslationHelper().translate("tmp-empty-mandatory-field", getLabel(),false);
				throw new UserErrorMessage(translatedEmptyMandatory);
			}
		}
		// An empty optional value passes without consulting any validator.
		if(!isMandatory() && (getValue() == null || getValue().trim().length() == 0))
		{
			return;
		}
		// Validators are skipped when the readOnly field is set, regardless of the readonly
		// attribute.
		if(validators == null || readOnly)
		{
			return;
		}
		for(int i = 0; i < validators.size(); i++)
		{
			((Validator)validators.get(i)).validate(getValue(), getLabel());
		}
	}

	public String getValue()
	{
		// A missing child element yields "", so callers never get null from getValue.
		String value = getChildElement(ATTRIBUTE_VALUE);
		return value == null ? "" : value;
	}

	public void setValue()
	{
		setValueAsString("");
	}

	/**
	 * Types "upper" and "lower" fold the case before storing, e.g. "abc" on an "upper" component
	 * becomes "ABC".
	 */
	public void setValueAsString(String value)
	{
		String type = getType();
		if ( "upper".equals(type) )
		{
			value = value == null ? null : value.toUpperCase();
		}
		else if ( "lower".equals(type) )
		{
			value = value == null ? null : value.toLowerCase();
		}

		// Read before storing so the comparison below can detect a real change: storing "ABC" over
		// "ABC" fires nothing.
		String oldValue = getValue();
		if(value != null)
		{
			// A null value leaves both the child element and the attribute unchanged.
			setChildElement(ATTRIBUTE_VALUE, value);
			setAttribute(ATTRIBUTE_VALUE, value);	//Used in events
		}

        // Fires onChange only when the stored text changes, so a null argument, which stores
        // nothing, notifies no listeners. Listener exceptions are rethrown unchecked.
        if (value != null && !value.equals(oldValue))
        {
            try
            {
                notifyListeners("onChange");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

	public InputComponent setMandatory(boolean mandatory)
	{
		// Stored as "true" or "false"; isMandatory only recognises the exact string "true".
		setAttribute(ATTRIBUTE_MANDATORY, String.valueOf(mandatory));
		return this;
	}

	public void requestFocus(boolean focus)
	{
		setAttribute(ATTRIBUTE_FOCUS, String.valueOf(focus));
	}

	public boolean isInvalid()
	{
		return getAttribute(ATTRIBUTE_INVALID) != null;
	}

	public void setInvalidTag()
	{
		setAttribute(ATTRIBUTE_INVALID, "true");
	}

	public void removeInvalidTag()
	{
		// Passing null to setAttribute is how the flag is removed, which is what isInvalid tests
		// for.
		setAttribute(ATTRIBUTE_INVALID, null);
	}

	public boolean isMandatory()
	{
		return getAttribute(ATTRIBUTE_MANDATORY) != null
			&& getAttribute(ATTRIBUTE_MANDATORY).equals(String.valueOf(true));
	}

	/**
	 * Set the component as readOnly.
	 * <br>The <tt>ATTRIBUTE_READONLY</tt> attribute is set to: <tt>isReadonly</tt>
	 * @param isReadonly true to make the component read only
	*/
	public void setReadonly(boolean isReadonly)
	{
		// The attribute is only written on a real change; because the field starts false,
		// setReadonly(false) on a fresh component writes no attribute.
		if(readOnly == isReadonly)
		{
			return;
		}
		readOnly = isReadonly;
		setAttribute(ATTRIBUTE_READONLY, String.valueOf(isReadonly));
	}

	/**
	 * Checks whether the read only attribute is set.
	 * <br>The <tt>ATTRIBUTE_READONLY</tt> attribute is compared to the <tt>TRUE</tt> string.
	 * @return true when it is set to readonly.
	*/
	public boolean getReadonly()
	{
		return TRUE.equals(getAttribute(ATTRIBUTE_READONLY));
	}

	/**
	 * Returns a copy, so adding to or removing from the result does not change the component's own
	 * list.
	 */
	public Collection getValidators()
	{
		if(validators == null)
		{
			return emptyCollection;
		}
		return new ArrayList(validators);
	}

	/**
	 * A null array is ignored; otherwise each element is appended in order after any existing
	 * validators.
	 */
	public void addValidators(Validator[] validators)
	{
		if(validators == null)
		{
			return;
		}
		if(this.validators == null)
		{
			this.validators = new ArrayList();
		}
		for(int i = 0; i < validators.length; i++)
		{
			this.validators.add(validators[i]);
		}
	}

	public void addValidator(Validator validator)
	{
		if(validator == null)
		{
			return;
		}
		if(validators == null)
		{
			validators = new ArrayList();
		}
		validators.add(validator);
	}

	/**
	 * No effect when no validator was ever added or the given one is not in the list.
	 */
	public void removeValidator(Validator validator)
	{
		if(validators != null)
		{
			validators.remove(validator);
		}
	}

	public String getTag()
	{
		// Deprecated; all settings are executed through the attributes
		return null;
	}

	public void updateField(Map parameterMap) throws Exception
	{
		super.updateField(parameterMap);
	}

    /**
     * Empty or null input is never checked.
     */
    protected void validateCharacterEncodingUserInput(String string) throws Exception
    {
        if(string == null || string.length() <= 0)
        {
            return;
        }
    	if(validators != null && validators.size() > 0)
    	{
            for (int i = 0; i < validators.size(); i++)
            {
                // The first CharacterEncodingValidator on the component wins and returns, so the
                // configuration's validator below is not consulted when one is registered.
                if (validators.get(i) instanceof CharacterEncodingValidator)
                {
                    try
                    {
                        ((CharacterEncodingValidator) validators.get(i)).validate(string, getLabel());
                        return;
                    }
                    catch (UserErrorMessage ueme)
                    {
                        // The component is flagged invalid before the error propagates, so the
                        // flag survives even if the caller swallows the exception.
                        setInvalidTag();
                        throw ueme;
                    }
                }
            }
        }

        String type = getType();
		// The configured fallback applies only to text-like types or an unset type.
		if(type == null || type.equals("text") || type.equals("password") || type.equals("lower")
				|| type.equals("upper"))
    	{
            // Without a session configuration, or without a validator in it, the input passes
            // unchecked.
            Configuration configuration = ESPSessionContext.getConfiguration();
            if (configuration != null)
            {
            	Validator validator = configuration.getCharacterEncodingValidator();
            	if(validator != null)
            	{
                    try
                    {
                        validator.validate(string, getLabel());
                    }
                    catch (UserErrorMessage ueme)
                    {
                        setInvalidTag();
                        throw ueme;
                    }
        		}
        	}
    	}
    }

    /**
     * Replaces every registered CharacterEncodingValidator with the given one; passing null just
     * removes them.
     */
    public void setCharacterEncodingValidator(CharacterEncodingValidator validator)
    {
        if (validators != null)
        {
            for (int i = 0 ; i < validators.size() ; i++)
            {
                if (validators.get(i) instanceof CharacterEncodingValidator)
                {
                    // Decrementing after removal re-checks the index that the next element shifted
                    // into, e.g. [A, B, C] with A and B encoding validators removes both.
                    validators.remove(i--);
                }
            }
        }
        addValidator(validator);
    }

    /**
     * The encoding check runs only after the superclass applied the parameters and only when that
     * marked the component modified.
     */
    public void updateFields(Map parameterMap) throws Exception
    {
        super.updateFields(parameterMap);
        if (isModified()
              && (getType() == null || getType().equals("text") || getType().equals("password") || getType().equals("lower")
                      || getType().equals("upper") || (this instanceof TextArea)))
                      {
            // TextArea is included whatever its type string, alongside the text-like types.
            validateCharacterEncodingUserInput(this.getValue());
        }
    }

	// Eye catcher extensions

	public void addOnClickListener( EventListener listener )
	{
		subscribeTo( listener, "onClick" );
	}

	public void addOnDoubleClickListener( EventListener listener )
	{
		subscribeTo( listener, "onDblClick" );
	}

	public void addOnMouseDownListener( EventListener listener )
	{
		subscribeTo( listener, "onMouseDown" );
	}

	public void addOnMouseOutListener( EventListener listener )
	{
		subscribeTo( listener, "onMouseOut" );
	}

	public void addOnMouseOverListener( EventListener listener )
	{
		subscribeTo( listener, "onMouseOver" );
	}

	public void addOnMouseMoveListener( EventListener listener )
	{
		subscribeTo( listener, "onMouseMove" );
	}

	public void addOnMouseUpListener( EventListener listener )
	{
		subscribeTo( listener, "onMouseUp" );
	}

	public void addOnKeyPressListener( EventListener listener )
	{
		subscribeTo( listener, "onKeyPress" );
	}

	public void addOnKeyDownListener( EventListener listener )
	{
		subscribeTo( listener, "onKeyDown" );
	}

	public void addOnKeyUpListener( EventListener listener )
	{
		subscribeTo( listener, "onKeyUp" );
	}

	public void addOnChangeListener( EventListener listener )
	{
		subscribeTo( listener, "onChange" );
	}

	public InputComponent setBackGroundImage(String image)
	{
		setAttribute(ATTRIBUTE_BACKGROUND_IMAGE, image);
		return this;
	}

	public InputComponent setBackGroundColor(String color)
	{
		setAttribute(ATTRIBUTE_BACKGROUND_COLOR, color);
		return this;
	}

	public InputComponent setColor(String color)
	{
		setAttribute(ATTRIBUTE_COLOR, color);
		return this;
	}

	/**
	 * A visibility change needs the parent re-rendered, so the flag is set only when the state
	 * actually flips.
	 */
	public void setHidden(boolean isHidden)
	{
		if(isHidden != this.isHidden())
		{
			renderParent = true;
			setAttribute("hidden", String.valueOf(isHidden));
		}
	}

	public boolean isHidden()
	{
		// Absent or any value other than "true" counts as visible.
		return "true".equals(getAttribute("hidden"));
	}

	public void resetModified()
	{
		// Cleared together with the superclass's modified state, so re-rendering the parent is
		// requested only once per change.
		if(renderParent)
		{
			renderParent = false;
		}
		super.resetModified();
	}

	public UIObject setLabel(String languageCode)
	{
		// Null-safe comparison with the current language code; setting the same code does nothing
		// and does not trigger a parent re-render.
		if(languageCode == null ? getLanguageCode() != null : !languageCode.equals(getLanguageCode()))
		{ // A changed label requires the parent to be rendered again
			renderParent = true;
			super.setLabel(languageCode);
		}
		return this;
	}

	protected boolean renderParent()
	{
		return renderParent;
	}

	public InputComponent setDragable(boolean dragable)
	{
		setAttribute(ATTRIBUTE_DRAGABLE, String.valueOf(dragable));
		return this;
	}

	public InputComponent setResizable(boolean resizable)
	{
		setAttribute(ATTRIBUTE_RESIZABLE, String.valueOf(resizable));
		return this;
	}

	public void setCSSClass(String value)
	{
		setAttribute(ATTRIBUTE_CSS_CLASS, value);
	}

	public String getCSSClass()
	{
		return getAttribute(ATTRIBUTE_CSS_CLASS);
	}

	public void setTabIndex(int value)
	{
		setAttribute(ATTRIBUTE_TABINDEX, String.valueOf(value));
	}

	public int getTabIndex()
	{
		return getAttributeAsInteger(ATTRIBUTE_TABINDEX);
	}

	/**
	 * Only switches flags on from the meta; settings already on the component are never cleared
	 * here.
	 */
	public void setCommonMetaProperties(FieldMeta meta)
	{
		if(meta.isReadonly())
		{
			setReadonly();
		}
		if(meta.isHidden())
		{
			setHidden(true);
		}
		if(meta.isMandatory())
		{
			setMandatory(true);
		}

	}

    /**
     * Writes "false" explicitly, which isAutocomplete then reads back as disabled.
     */
    public InputComponent setAutocompleteDisabled()
    {
    	setAttribute( ATTRIBUTE_AUTOCOMPLETE, Boolean.toString(false) );
    	return this;
    }

    public InputComponent setAutocomplete( AutocompleteDataSource autocompleteDataSource )
	{
    	return setAutocomplete(autocompleteDataSource, defaultMinChars);
	}

    /**
     * Marks autocomplete on, stores the minimum character count as an attribute and keeps the data
     * source that filldataStream queries.
     */
    public InputComponent setAutocomplete( AutocompleteDataSource autocompleteDataSource, int minChars )
	{
    	setAttribute( ATTRIBUTE_AUTOCOMPLETE, Boolean.toString( true ) );
    	setAutocompleteMinChars(minChars);
        this.autocompleteDataSource = autocompleteDataSource;
        return this;
	}

    public boolean isAutocomplete()
    {
    	return getAttributeAsBoolean( ATTRIBUTE_AUTOCOMPLETE);
    }

    public int getAutocompleteMinChars()
    {
    	String chars =  getAttribute( ATTRIBUTE_AUTOCOMPLETE_MINCHARS) ;
        // Falls back to the default of 1 when the attribute was never set.
        return chars != null ? Integer.parseInt(chars) : defaultMinChars;
    }

    public InputComponent setAutocompleteMinChars(int chars)
	{
    	setAttribute( ATTRIBUTE_AUTOCOMPLETE_MINCHARS, String.valueOf(chars) );
    	return this;
	}

    /**
     * Needs both the stream factory and the data source set beforehand; any failure, including a
     * missing one, is printed and gives null instead of a content type.
     */
    public String filldataStream( OutputStream outputStream, String postfix, String query) throws IOException
	{
		try
		{
			AutocompleteValueStream autocompleteValueStream = autocompleteValueStreamFactory.getAutocompleteValueStream( outputStream);
			int start = query.indexOf("&term=");
	        // Takes everything after "&term=" (six characters) unchanged, e.g. "q=1&term=ab" gives
	        // "ab"; the text is passed on without URL decoding.
	        String raw_query_value = query.substring(start + 6);
	        autocompleteDataSource.fill( autocompleteValueStream, raw_query_value);
			// Closed before reading the content type, so the stream's output is complete before
			// the caller uses the result.
			autocompleteValueStream.close();
	        return autocompleteValueStream.getContentType();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public Object getAutoCompleteValueStreamFactory()
	{
		return autocompleteValueStreamFactory;
	}

	public void setAutoCompleteValueStreamFactory(AutocompleteValueStreamFactory autocompletValueStreamFactory)
	{
		this.autocompleteValueStreamFactory = autocompletValueStreamFactory;
	}

	// End eye catcher extensions

}
