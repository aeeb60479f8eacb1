package nl.quarara.esp.helpers;

import java.util.Iterator;
import java.util.Objects;

import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

/**
 * Reads and stores settings of the current session's user.
 */
public class UserSettingsHelper
{
	/**
	 * @return The user's setting with these keys (key1 may be a name split over key1 and key2), or null
	 */
	public static Setting getSetting(String tableName, String type, String key1)
	{
		Iterator it = ESPSessionContext.getSettingsStore().getSettings(tableName, type).iterator();
		while (it.hasNext())
		{
			Setting setting = (Setting) it.next();
			// Matches key1 alone, or key1 and key2 joined: "ab" matches a setting with key1 "a"
			// and key2 "b". A null key1 matches only a setting with a null key1.
			if (Objects.equals(key1, setting.getKey1()) || key1 != null && setting.getKey2() != null && key1.equals(setting.getKey1() + setting.getKey2()))
			{
				return setting;
			}
		}
		return null;
	}

	/**
	 * Stores the value, keeping the other keys of the setting stored before, if any.
	 */
	public static void store(Setting setting, String tableName, String type, String key1, String value)
	{
		SettingsStore store = ESPSessionContext.getSettingsStore();
		if (setting == null)
		{
			// No setting before: key2 and key3 are stored as null.
			store.setValue(value, tableName, type, key1, null, null);
		}
		else
		{
			store.setValue(value, tableName, type, setting.getKey1(), setting.getKey2(), setting.getKey3());
		}
	}
}
