package nl.quarara.esp.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import nl.quarara.esp.validators.impl.CharacterEncodingValidator;
import nl.quarara.vegas.input.Validator;

/**
 * The settings of the application, read from a properties file on the classpath; a system property of
 * the same name takes precedence.
 */
public class Configuration
{
	private final Properties properties = new Properties();

	public Configuration(String name)
	{
		// A missing file leaves the properties empty, so the defaults and system properties apply.
		try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream(name + ".properties"))
		{
			if (in != null)
			{
				properties.load(in);
			}
		}
		catch (IOException e)
		{
			// A read failure becomes unchecked, so a constructor call needs no try.
			throw new IllegalStateException("Can not read " + name + ".properties", e);
		}
	}

	public String getString(String key, String defaultValue)
	{
		// A system property beats the file, the file beats the default; the result is trimmed, so
		// a null default with the key unset throws NullPointerException.
		return System.getProperty(key, properties.getProperty(key, defaultValue)).trim();
	}

	private boolean getBoolean(String key, boolean defaultValue)
	{
		// Anything but "true", in any case, is false.
		return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
	}

	/**
	 * @return A validator of the configured character encoding, or null when none is set
	 */
	public Validator getCharacterEncodingValidator()
	{
		// ISO-8859-1 when unset; an empty value turns the validator off.
		String charset = getString("character-encoding", "ISO-8859-1");
		return charset.length() == 0 ? null : new CharacterEncodingValidator(charset);
	}

	public boolean positionSearchPanelButtonBarHorizontalAfterSearch()
	{
		return getBoolean("search-panel-bar-horizontal-after-search", true);
	}

	public boolean displaySearchPanelBarIcons()
	{
		return getBoolean("search-panel-bar-icons", true);
	}

	public boolean displaySearchPanelBarTexts()
	{
		return getBoolean("search-panel-bar-texts", true);
	}

	public boolean forceBorderSearchPanel()
	{
		return getBoolean("search-panel-force-border", false);
	}

	public boolean displayDefaultButtonBarIcons()
	{
		return getBoolean("button-bar-icons", true);
	}
}
