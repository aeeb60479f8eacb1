package nl.quarara.esp.validators.impl;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

/**
 * Rejects text holding a character the named character set cannot encode (for example a euro sign in
 * ISO-8859-1).
 */
public class CharacterEncodingValidator implements Validator
{
	private static final long serialVersionUID = 1L;

	private final String charsetName;

	/**
	 * @param charsetName a character set name Java knows, such as "ISO-8859-1"
	 */
	public CharacterEncodingValidator(String charsetName)
	{
		// Fails early on an unknown name.
		Charset.forName(charsetName);
		this.charsetName = charsetName;
	}

	public void validate(String value, String label) throws UserErrorMessage
	{
		// An encoder is stateful and not serializable: one per call.
		CharsetEncoder encoder = Charset.forName(charsetName).newEncoder();
		// Steps by code point, so a surrogate pair is tested and reported as one character rather
		// than two halves.
		for(int i = 0; i < value.length(); i += Character.charCount(value.codePointAt(i)))
		{
			String character = new String(Character.toChars(value.codePointAt(i)));
			// Only the first character that cannot be encoded is reported. value must not be null.
			if(!encoder.canEncode(character))
			{
				throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate(
					label == null ? "tmp-invalid-character-no-label" : "tmp-invalid-character", new Object[] { label, character }, false));
			}
		}
	}
}
