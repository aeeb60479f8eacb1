package nl.quarara.oxml;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a bean graph as XML: one element per getter, the items of a collection as child elements named
 * after their class (see {@link #addMapping(Class, String)}).
 */
public final class OXML
{
	/**
	 * Shared by every call; a mapping added later applies to streams written after it.
	 */
	private static final Map<Class, String> MAPPINGS = new ConcurrentHashMap<>();

	private OXML()
	{
	}

	/**
	 * Element name for objects of the class; unmapped classes use their decapitalized simple name.
	 */
	public static void addMapping(Class type, String elementName)
	{
		MAPPINGS.put(type, elementName);
	}

	public static void stream(Object object, OutputStream out) throws Exception
	{
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		write(writer, elementName(object), object);
		writer.writeEndDocument();
		// XMLStreamWriter.close does not close the output stream; the caller still owns it.
		writer.close();
	}

	private static String elementName(Object object)
	{
		// Looked up by exact class, so a subclass of a mapped class is not mapped.
		String name = MAPPINGS.get(object.getClass());
		return name != null ? name : Introspector.decapitalize(object.getClass().getSimpleName());
	}

	private static void write(XMLStreamWriter writer, String name, Object value) throws Exception
	{
		writer.writeStartElement(name);
		// Checked before the "java." test because List and Set are java classes too. A Map is not
		// Iterable, so it is written as its toString.
		if (value instanceof Iterable)
		{
			for (Object item : (Iterable) value)
			{
				// Items are named after their class and properties after the property name; null
				// items and null values write nothing.
				if (item != null)
					write(writer, elementName(item), item);
			}
		}
		else if (value.getClass().getName().startsWith("java."))
			writer.writeCharacters(value.toString());
		else
		{
			// Object.class as the stop class leaves out getClass.
			for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass(), Object.class).getPropertyDescriptors())
			{
				Object child = property.getReadMethod() == null ? null : property.getReadMethod().invoke(value);
				if (child != null)
					write(writer, property.getName(), child);
			}
		}
		writer.writeEndElement();
	}
}
