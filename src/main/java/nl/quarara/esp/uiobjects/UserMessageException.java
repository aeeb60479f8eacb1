package nl.quarara.esp.uiobjects;

/**
 * A message for the user: a text code or a translated text.
 */
public class UserMessageException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The message may still be a text code that has not been translated yet.
	 */
	public UserMessageException(String message)
	{
		super(message);
	}
}
