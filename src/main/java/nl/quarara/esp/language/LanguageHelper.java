package nl.quarara.esp.language;

import nl.quarara.esp.servlet.ESPTranslationContext;

/**
 * Texts of the current session's language.
 */
public class LanguageHelper
{
	public static String getString(String code)
	{
		// Without a session on the thread, the translation is English.
		return ESPTranslationContext.getTranslationHelper().translate(code);
	}
}
