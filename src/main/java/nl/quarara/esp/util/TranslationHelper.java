/*
 * Looks up texts in the Language bundle for one locale and fills in parameters with MessageFormat.
 * Every overload passes through translate(String) for the lookup.
 */
package nl.quarara.esp.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates text codes with the Language resource bundle; an unknown code gives the code itself.
 */
public class TranslationHelper
{
	private final ResourceBundle bundle;
	private final Locale locale;

	public TranslationHelper(Locale locale)
	{
		this.locale = locale;
		this.bundle = ResourceBundle.getBundle("Language", locale);
	}

	public String translate(String code)
	{
		if (code == null)
		{
			return null;
		}
		try
		{
			return bundle.getString(code);
		}
		catch (MissingResourceException e)
		{
			return code;
		}
	}

	public String translate(String code, String parameter)
	{
		return translate(code, parameter, true);
	}

	public String translate(String code, String parameter, boolean translateParameter)
	{
		// With a null parameter the text comes back unformatted, so its placeholders stay as
		// written.
		return translate(code, parameter == null ? null : new Object[] { parameter }, translateParameter);
	}

	/**
	 * Fills the parameters ({0}, {1}...) into the translated text, translating them first when asked.
	 */
	public String translate(String code, Object[] parameters, boolean translateParameters)
	{
		String text = translate(code);
		if (parameters == null || text == null)
		{
			return text;
		}
		// The array is cloned so that translating the parameters never changes the caller's array.
		Object[] values = parameters.clone();
		for (int i = 0; translateParameters && i < values.length; i++)
		{
			values[i] = values[i] instanceof String ? translate((String) values[i]) : values[i];
		}
		// Single quotes are doubled so that MessageFormat prints them instead of reading them as
		// quoting. For example, "don't {0}" with "X" gives "don't X".
		return new MessageFormat(text.replace("'", "''"), locale).format(values);
	}
}
