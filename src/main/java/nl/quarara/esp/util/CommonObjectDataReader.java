/*
 * Maps column names to bean property getters, then reads a column's type or an object's value
 * through them. getInstance shares one reader per bean class in a concurrent map, and each reader
 * builds its name-to-getter map on first use and reuses it.
 */
package nl.quarara.esp.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the columns of Java beans: a column is a bean property with a getter.
 */
public class CommonObjectDataReader implements ObjectDataReader, Serializable
{
	private static final long serialVersionUID = 1L;

	private static final Map INSTANCES = new ConcurrentHashMap();

	private final Class beanClass;
	/**
	 * Transient, so after deserialization it is null and getGetter rebuilds it.
	 */
	private transient Map getters;

	public CommonObjectDataReader(Class beanClass)
	{
		if (beanClass == null)
		{
			throw new IllegalArgumentException("Bean class: null");
		}
		this.beanClass = beanClass;
	}

	/**
	 * @return The shared reader of the bean class
	 */
	public static ObjectDataReader getInstance(Class beanClass)
	{
		return (ObjectDataReader) INSTANCES.computeIfAbsent(beanClass, c -> new CommonObjectDataReader((Class) c));
	}

	public Class getType(String column) throws Exception
	{
		return getGetter(column).getReturnType();
	}

	public Object getValue(Object object, String column) throws Exception
	{
		return getGetter(column).invoke(object);
	}

	private Method getGetter(String column) throws Exception
	{
		if (getters == null)
		{
			Map map = new HashMap();
			PropertyDescriptor[] properties = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
			for (int i = 0; i < properties.length; i++)
			{
				// Write-only properties are skipped, so asking for one gives the unknown-column
				// error.
				if (properties[i].getReadMethod() != null)
				{
					map.put(properties[i].getName(), properties[i].getReadMethod());
				}
			}
			getters = map;
		}
		Method getter = (Method) getters.get(column);
		// A null column also ends here, because no property name is null.
		if (getter == null)
		{
			throw new IllegalArgumentException("Unknown column " + column + " of " + beanClass.getName());
		}
		return getter;
	}
}
