/*
 * Reads values from a graph of Java beans through a stack of context frames, with the root object
 * at the bottom. hasNext pushes a frame for a new path, steps through its elements and pops the
 * frame when they run out. getValue reads a getter on the top frame's current element, or further
 * out for each leading "../".
 */
package nl.quarara.esp.reporting;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;

/**
 * Data source on a bean graph: paths are property names read through getters, "../" starts from the parent context.
 */
public class ObjectDataSource implements DataSource
{
	private final Deque<Frame> frames = new ArrayDeque<>();

	public ObjectDataSource(Object root)
	{
		frames.push(new Frame(null, null, root));
	}

	public Object getValue(String path) throws Exception
	{
		return resolve(path);
	}

	public boolean hasNext(String path) throws Exception
	{
		Frame top = frames.peek();
		// A path other than the top frame's starts a new loop, resolved in the enclosing context.
		// A collection yields its elements, null yields none and any other value yields exactly
		// one.
		if (!path.equals(top.path))
		{
			Object value = resolve(path);
			Iterator elements = value instanceof Iterable ? ((Iterable) value).iterator()
				: value == null ? Collections.emptyIterator() : Collections.singleton(value).iterator();
			top = new Frame(path, elements, null);
			frames.push(top);
		}
		if (top.elements.hasNext())
		{
			top.current = top.elements.next();
			return true;
		}
		// Popping on exhaustion restores the outer context, so a later hasNext with the same path
		// starts a fresh loop.
		frames.pop();
		return false;
	}

	private Object resolve(String path) throws Exception
	{
		Iterator<Frame> outward = frames.iterator();
		Object context = outward.next().current;
		// ArrayDeque iterates from the most recently pushed frame, so each "../" moves one frame
		// out; "../name" inside a loop calls getName on the outer loop's current element.
		for (; path.startsWith("../"); path = path.substring(3))
		{
			if (!outward.hasNext())
				throw new IllegalArgumentException("No parent context for " + path);
			context = outward.next().current;
		}
		for (PropertyDescriptor property : Introspector.getBeanInfo(context.getClass()).getPropertyDescriptors())
		{
			if (property.getName().equals(path) && property.getReadMethod() != null)
				return property.getReadMethod().invoke(context);
		}
		throw new IllegalArgumentException("No property " + path + " in " + context.getClass().getName());
	}

	/**
	 * One level of context: the path stepped into, its remaining elements and the current element.
	 */
	private static class Frame
	{
		private final String path;
		private final Iterator elements;
		private Object current;

		private Frame(String path, Iterator elements, Object current)
		{
			this.path = path;
			this.elements = elements;
			this.current = current;
		}
	}
}
