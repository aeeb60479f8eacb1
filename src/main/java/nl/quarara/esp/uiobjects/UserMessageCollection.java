package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

/**
 * Every failure found by one validation.
 */
public class UserMessageCollection extends Exception
{
	private static final long serialVersionUID = 1L;

	private ArrayList messages;

	public UserMessageCollection(ArrayList messages)
	{
		// Every element must be an Exception or the cast throws; the messages are joined one a
		// line, and an empty list gives an empty message.
		super(String.join("\n", messages.stream().map(m -> ((Exception) m).getMessage()).toList()));
		this.messages = messages;
	}

	/**
	 * @return The exceptions, one a failure
	 */
	public ArrayList getMessages()
	{
		return messages;
	}
}
