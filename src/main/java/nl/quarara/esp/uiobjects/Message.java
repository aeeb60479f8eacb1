/*
 * A message whose text is its translated label. With a parameter array it translates the code with
 * every array element instead of the single label parameter.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.servlet.ESPTranslationContext;

/**
 * A message to the user; its label is the message text.
 */
public class Message extends UIObject
{
	private static final long serialVersionUID = 1L;

	private Object[] parameters;

	public Message(String languageCode, String messageType)
	{
		super(languageCode, messageType);
	}

	/**
	 * Stores one label parameter and leaves the message type unset.
	 */
	public Message(String languageCode, String parameter, boolean translateParameter)
	{
		setLabel(languageCode, parameter, translateParameter);
	}

	public Message(String languageCode, String messageType, Object[] parameters, boolean translateParameters)
	{
		// Passes no single parameter, so only the array is used; the flag lands in
		// translateParameter, which getLabel reads.
		setLabel(languageCode, null, translateParameters);
		setType(messageType);
		this.parameters = parameters;
	}

	public String getLabel()
	{
		if (parameters == null)
		{
			return super.getLabel();
		}
		// Translated on every call, with the flag the constructor stored.
		return ESPTranslationContext.getTranslationHelper().translate(getLanguageCode(), parameters, translateParameter);
	}

	public Message setMessageType(String messageType)
	{
		setType(messageType);
		return this;
	}
}
