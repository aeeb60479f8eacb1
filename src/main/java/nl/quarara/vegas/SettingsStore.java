package nl.quarara.vegas;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.TreeSet;

/**
 * The settings of one user, kept in one store shared by all sessions of the application. The
 * ignoreContext variants read the settings of every user; a user only writes and removes its own.
 */
public class SettingsStore
{
	/**
	 * One list for every instance and user; all reads and writes hold its lock, iteration
	 * included.
	 */
	private static final ArrayList SETTINGS = new ArrayList();

	private final String user;

	public SettingsStore(String user)
	{
		this.user = user;
	}

	public String getUser()
	{
		return user;
	}

	/**
	 * @return The users that have settings
	 */
	public String[] getUsers()
	{
		// A TreeSet keeps each user once, in sorted order.
		TreeSet users = new TreeSet();
		synchronized (SETTINGS)
		{
			for (Iterator it = SETTINGS.iterator(); it.hasNext();)
			{
				users.add(((Setting) it.next()).user);
			}
		}
		return (String[]) users.toArray(new String[users.size()]);
	}

	private Setting find(String key, String type, String key1, boolean ignoreContext)
	{
		synchronized (SETTINGS)
		{
			for (Iterator it = SETTINGS.iterator(); it.hasNext();)
			{
				Setting setting = (Setting) it.next();
				// The first match in list order wins; with ignoreContext that may be another
				// user's setting.
				if ((ignoreContext || user.equals(setting.user)) && key.equals(setting.name) && type.equals(setting.type)
					&& matchesKey1(key1, setting))
				{
					return setting;
				}
			}
		}
		return null;
	}

	/**
	 * @return true when key1 is the setting's key1, or its key1 and key2 together (a longer key1 is
	 *         stored split over both)
	 */
	private static boolean matchesKey1(String key1, Setting setting)
	{
		// A null key1 matches only a null stored key1. Example: a 40-character key1 stored as 35
		// plus 5 characters is found again by the full 40.
		return Objects.equals(key1, setting.key1) || key1 != null && setting.key2 != null && key1.equals(setting.key1 + setting.key2);
	}

	public String getValue(String key, String type)
	{
		return getValue(key, type, null, false);
	}

	public String getValue(String key, String type, boolean ignoreContext)
	{
		return getValue(key, type, null, ignoreContext);
	}

	public String getValue(String key, String type, String key1)
	{
		return getValue(key, type, key1, false);
	}

	/**
	 * @return The value, "" when nothing is stored
	 */
	public String getValue(String key, String type, String key1, boolean ignoreContext)
	{
		Setting setting = find(key, type, key1, ignoreContext);
		// A stored empty value and a missing one look the same here.
		return setting == null ? "" : setting.value;
	}

	public void setValue(String value, String key, String type)
	{
		setValue(value, key, type, null, null, null);
	}

	public void setValue(String value, String key, String type, boolean ignoreContext)
	{
		// Writes go to this user whatever ignoreContext says.
		setValue(value, key, type);
	}

	public void setValue(String value, String key, String type, String key1, String key2)
	{
		setValue(value, key, type, key1, key2, null);
	}

	public void setValue(String value, String key, String type, String key1, String key2, boolean ignoreContext)
	{
		setValue(value, key, type, key1, key2);
	}

	public void setValue(String value, String key, String type, String key1, String key2, String key3, boolean ignoreContext)
	{
		setValue(value, key, type, key1, key2, key3);
	}

	/**
	 * Stores the value of this user under the keys, replacing the one stored before. A key1 over 35
	 * characters without key2 is split: the first 35 in key1, the rest in key2.
	 */
	public void setValue(String value, String key, String type, String key1, String key2, String key3)
	{
		// The split comes before the removal, so the old value is found under the same split keys.
		// Example: 40 characters give a key1 of 35 and a key2 of 5.
		if (key1 != null && key2 == null && key1.length() > 35)
		{
			key2 = key1.substring(35);
			key1 = key1.substring(0, 35);
		}
		synchronized (SETTINGS)
		{
			// Removing and adding happen under one lock, so no other thread sees both values or
			// neither. key3 is not compared, so a value with another key3 is replaced too.
			removeOwn(key, type, key1, key2, true);
			SETTINGS.add(new Setting(user, key, type, key1, key2, key3, value, true));
		}
	}

	public void remove(String key, String type, String key1)
	{
		// Without key2, every setting of this user whose key1 matches goes, whatever its key2, and
		// a long key1 stored split is found too.
		removeOwn(key, type, key1, null, false);
	}

	public void remove(String key, String type, String key1, boolean ignoreContext)
	{
		removeOwn(key, type, key1, null, false);
	}

	public void remove(String key, String type, String key1, String key2)
	{
		removeOwn(key, type, key1, key2, true);
	}

	public void remove(String key, String type, String key1, String key2, boolean ignoreContext)
	{
		removeOwn(key, type, key1, key2, true);
	}

	private void removeOwn(String key, String type, String key1, String key2, boolean matchKey2)
	{
		synchronized (SETTINGS)
		{
			for (Iterator it = SETTINGS.iterator(); it.hasNext();)
			{
				Setting setting = (Setting) it.next();
				if (user.equals(setting.user) && key.equals(setting.name) && type.equals(setting.type)
					&& (matchKey2 ? Objects.equals(key1, setting.key1) && Objects.equals(key2, setting.key2) : matchesKey1(key1, setting)))
				{
					it.remove();
				}
			}
		}
	}

	public Collection getSettings(String key, String type)
	{
		return getSettings(key, type, false);
	}

	/**
	 * @return Copies of the settings, marked editable when they are this user's
	 */
	public Collection getSettings(String key, String type, boolean ignoreContext)
	{
		ArrayList result = new ArrayList();
		synchronized (SETTINGS)
		{
			for (Iterator it = SETTINGS.iterator(); it.hasNext();)
			{
				Setting s = (Setting) it.next();
				if ((ignoreContext || user.equals(s.user)) && key.equals(s.name) && type.equals(s.type))
				{
					result.add(new Setting(s.user, s.name, s.type, s.key1, s.key2, s.key3, s.value, user.equals(s.user)));
				}
			}
		}
		return result;
	}
}
