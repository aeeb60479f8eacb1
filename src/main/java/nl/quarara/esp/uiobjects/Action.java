package nl.quarara.esp.uiobjects;

import java.util.HashMap;

import nl.quarara.esp.dataobject.DataObject;

/**
 * A button or link; execute is run when the user clicks it.
 */
public abstract class Action extends UIObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * Extra values the action carries for execute, keyed by name.
	 */
	private HashMap objects = new HashMap();
	private boolean validationEnabled;
	private Message message;

	public Action()
	{}

	public Action(String label)
	{
		super(label);
	}

	/**
	 * @return true when the action was handled
	 */
	public abstract boolean execute(DataObject dataObject) throws Exception;

	public Action setIcon(String icon)
	{
		setAttribute("icon", icon);
		return this;
	}

	public Action setDefault(boolean isDefault)
	{
		setAttribute("default", String.valueOf(isDefault));
		return this;
	}

	public Action setValidationEnabled(boolean validationEnabled)
	{
		this.validationEnabled = validationEnabled;
		return this;
	}

	/**
	 * @return true when the inputs must be validated before execute
	 */
	public boolean isValidationEnabled()
	{
		return validationEnabled;
	}

	public void setHidden(boolean hidden)
	{
		setAttribute("hidden", String.valueOf(hidden));
	}

	public void setTooltip(String tooltip)
	{
		setAttribute("tooltip", tooltip);
	}

	/**
	 * @return A copy of this action (the same execute) with its own id and objects
	 */
	public Action getSimilarAction()
	{
		// The map is replaced, so a put on the copy does not reach this action's map; the values
		// themselves are shared.
		Action action = (Action) cloneThis();
		action.objects = new HashMap(objects);
		return action;
	}

	public Object getObject(String key)
	{
		return objects.get(key);
	}

	public void putObject(String key, Object value)
	{
		objects.put(key, value);
	}

	/**
	 * The user must confirm the translated message before the action is executed.
	 */
	public Action setConfirmationMessage(String languageCode, String parameter, boolean translateParameter)
	{
		return setMessage(new Message(languageCode, parameter, translateParameter).setMessageType("confirm"));
	}

	public Action setMessage(Message message)
	{
		this.message = message;
		// The confirmation attribute follows the message: a null message gives a null attribute.
		setAttribute("confirmation", message == null ? null : message.getLabel());
		return this;
	}
}
