package nl.quarara.vegas;

import java.io.Serializable;

/**
 * One stored setting of a user, keyed by name, type and three keys.
 */
public class Setting implements Serializable
{
	private static final long serialVersionUID = 1L;

	final String user;
	final String name;
	final String type;
	final String key1;
	final String key2;
	String key3;
	String value;
	/**
	 * The store sets this: true for what it writes, and in copies from getSettings true only when
	 * the reading user owns the setting.
	 */
	private final boolean userEdit;

	Setting(String user, String name, String type, String key1, String key2, String key3, String value, boolean userEdit)
	{
		this.user = user;
		this.name = name;
		this.type = type;
		this.key1 = key1;
		this.key2 = key2;
		this.key3 = key3;
		this.value = value;
		this.userEdit = userEdit;
	}

	public String getUser()
	{
		return user;
	}

	public String getKey1()
	{
		return key1;
	}

	public String getKey2()
	{
		return key2;
	}

	public String getKey3()
	{
		return key3;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * @return true when the setting belongs to the user that read it
	 */
	public boolean getUserEdit()
	{
		return userEdit;
	}
}
