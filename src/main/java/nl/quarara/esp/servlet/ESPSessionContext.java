/*
 * Keeps one session per thread in a ThreadLocal: begin builds it with an empty screen and a
 * settings store for the user, and the static getters read from it. With no session on the thread
 * they return null or English defaults instead of throwing.
 */
package nl.quarara.esp.servlet;

import java.util.HashMap;
import java.util.Locale;

import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.util.TranslationHelper;
import nl.quarara.vegas.SettingsStore;

/**
 * The session of the current thread: its user, configuration, settings, screen and locale.
 */
public class ESPSessionContext
{
	private static final ThreadLocal CURRENT = new ThreadLocal();

	private final HashMap attributes = new HashMap();
	private final Configuration configuration = new Configuration(ESP.DEFAULT_CONFIG_FILE);
	/**
	 * Field initializers run in order, so the configuration is loaded before its "locale" setting
	 * (default "en") is read, and the translation helper is built on that locale.
	 */
	private final Locale locale = Locale.forLanguageTag(configuration.getString("locale", "en"));
	private final TranslationHelper translationHelper = new TranslationHelper(locale);

	private ESPSessionContext(String user)
	{
		attributes.put(ESP.SCREEN, new Screen());
		attributes.put(ESP.SETTINGS_STORE, new SettingsStore(user));
	}

	/**
	 * Begins a new session for the user on the current thread, with an empty screen.
	 */
	public static void begin(String user)
	{
		CURRENT.set(new ESPSessionContext(user));
	}

	static ESPSessionContext current()
	{
		return (ESPSessionContext) CURRENT.get();
	}

	public static Configuration getConfiguration()
	{
		return current() == null ? null : current().configuration;
	}

	public static SettingsStore getSettingsStore()
	{
		return (SettingsStore) getSessionAttribute(ESP.SETTINGS_STORE);
	}

	public static Object getSessionAttribute(String name)
	{
		return current() == null ? null : current().attributes.get(name);
	}

	static Locale getLocale()
	{
		return current() == null ? Locale.ENGLISH : current().locale;
	}

	static TranslationHelper getTranslationHelper()
	{
		// Without a session, each call builds a new English helper rather than sharing one.
		return current() == null ? new TranslationHelper(Locale.ENGLISH) : current().translationHelper;
	}
}
