package nl.quarara.esp.uiobjects;

/**
 * An error the user made; the message is the translated text.
 */
public class UserErrorMessage extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message is shown to the user as it stands, so pass text that is already translated.
	 */
	public UserErrorMessage(String message)
	{
		super(message);
	}
}
