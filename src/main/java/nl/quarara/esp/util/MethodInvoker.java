/*
 * Finds a property's getter by introspecting the bean's runtime class and invokes it on the bean.
 */
package nl.quarara.esp.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Calls bean methods by property name.
 */
public class MethodInvoker
{
	/**
	 * @return The value of the property's getter
	 */
	public static Object invokeGetter(Object bean, String property) throws Exception
	{
		PropertyDescriptor[] descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
		for (int i = 0; i < descriptors.length; i++)
		{
			if (descriptors[i].getName().equals(property) && descriptors[i].getReadMethod() != null)
			{
				return descriptors[i].getReadMethod().invoke(bean);
			}
		}
		// Reached when no property has that exact, case-sensitive name, or when the property has
		// no read method.
		throw new NoSuchMethodException("No getter for " + property + " in " + bean.getClass().getName());
	}
}
