package nl.quarara.vegas.input;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.UserErrorMessage;

/**
 * Checks the text of an input; input components keep their validators, so they are serializable too.
 */
public interface Validator extends Serializable
{
	/**
	 * @param value the non-empty input text
	 * @param label the translated label of the input, used in the message
	 * @throws UserErrorMessage with the translated message when the value is invalid
	 */
	void validate(String value, String label) throws UserErrorMessage;
}
