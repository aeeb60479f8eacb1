package nl.quarara.esp.servlet;

import java.util.Locale;

import nl.quarara.esp.util.TranslationHelper;

/**
 * The translations and locale of the current session.
 */
public class ESPTranslationContext
{
	/**
	 * Both getters hand on what the session context holds for the current session.
	 */
	public static TranslationHelper getTranslationHelper()
	{
		return ESPSessionContext.getTranslationHelper();
	}

	public static Locale getLocale()
	{
		return ESPSessionContext.getLocale();
	}
}
