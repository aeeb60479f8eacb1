/*
 * Forms the tree that screens are built from: each object holds an ordered list of children, a
 * unique id, string attributes, child elements and listener lists per event name. A request flows
 * down the tree through updateFields, which gives each input component the first value of the
 * parameter named after its id and marks it modified; validateAll then walks the same tree and
 * collects failures. Lookups, inserts, replaces and removals search children depth first, and
 * recursive lookups by class, name or id also search context menus. Labels are stored as a
 * language code and translated on each read.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.servlet.ESPTranslationContext;

/**
 * Root of every UI object: a tree of objects, each with a unique id, a name, a type, a label,
 * attributes, child elements and event listeners.
 */
public abstract class UIObject implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all objects and incremented atomically, so objects built at the same time on
	 * different threads still get distinct ids.
	 */
	private static final AtomicLong ID_COUNTER = new AtomicLong();

	/**
	 * Children in display order; subclasses such as TableRow change this list directly.
	 */
	protected ArrayList uiObjects = new ArrayList();

	/**
	 * Assigned at construction; request parameters are matched to components by this id in
	 * updateField.
	 */
	private String id = newId();
	private String name;
	private String type;
	private String languageCode;
	/**
	 * Package-private so Header and Message can read the parameter and flag directly.
	 */
	String languageParameter;
	boolean translateParameter;
	/**
	 * Never holds null values, because setAttribute removes the key instead.
	 */
	private HashMap attributes = new HashMap();
	private HashMap childElements = new HashMap();
	/**
	 * Maps an event name to its list of listeners, which are notified in subscription order.
	 */
	private HashMap listeners = new HashMap();
	/**
	 * Set when a request value was taken; resetModified clears it for the whole subtree.
	 */
	private boolean modified;
	private ContextMenu contextMenu;

	public UIObject()
	{}

	public UIObject(String labelcode)
	{
		setLabel(labelcode);
	}

	public UIObject(String labelcode, String type)
	{
		this(labelcode);
		this.type = type;
	}

	public UIObject(String labelcode, String type, String name)
	{
		this(labelcode, type);
		this.name = name;
	}

	private static String newId()
	{
		// Pre-increment, so the first id issued is "o1", the next "o2".
		return "o" + ID_COUNTER.incrementAndGet();
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return The XML tag of the object: its class name in lower case
	 */
	public String getTag()
	{
		// Example: a TableHeaderField gives "tableheaderfield"; classes with the same simple name
		// share a tag.
		return getClass().getSimpleName().toLowerCase();
	}

	/**
	 * @return The translated label, or null when no label is set
	 */
	public String getLabel()
	{
		// Translated on every call, not cached, so each read goes through the translation helper
		// again.
		if (languageCode == null)
		{
			return null;
		}
		return ESPTranslationContext.getTranslationHelper().translate(languageCode, languageParameter, translateParameter);
	}

	public UIObject setLabel(String languageCode)
	{
		// Also clears any earlier parameter and translate flag.
		return setLabel(languageCode, null, false);
	}

	public UIObject setLabel(String languageCode, String parameter, boolean translateParameter)
	{
		this.languageCode = languageCode;
		this.languageParameter = parameter;
		this.translateParameter = translateParameter;
		return this;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public void setDiscardLabel(boolean discard)
	{
		setAttribute("discard-label", String.valueOf(discard));
	}

	public void setTooltipcode(String code)
	{
		setAttribute("tooltipcode", code);
	}

	public void setCSSClass(String value)
	{
		setAttribute("class", value);
	}

	public void setWidth(int width)
	{
		setWidth(String.valueOf(width));
	}

	public void setWidth(String width)
	{
		setAttribute("width", width);
	}

	public void setHeight(int height)
	{
		setAttribute("height", String.valueOf(height));
	}

	public void setReadonly(boolean readonly)
	{
		setAttribute("readonly", String.valueOf(readonly));
	}

	public void setReadonly()
	{
		setReadonly(true);
	}

	public void setDisabled(boolean disabled)
	{
		setAttribute("disabled", String.valueOf(disabled));
	}

	public String getAttribute(String name)
	{
		return (String) attributes.get(name);
	}

	public void setAttribute(String name, String value)
	{
		// Null removes the attribute, so the integer and boolean readers then give 0 and false.
		if (value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

	public int getAttributeAsInteger(String name)
	{
		String value = getAttribute(name);
		// A missing attribute reads as 0; non-numeric text makes parseInt throw
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public boolean getAttributeAsBoolean(String name)
	{
		// True only for the text "true" in any letter case; missing or other text gives false.
		return Boolean.parseBoolean(getAttribute(name));
	}

	public String getChildElement(String name)
	{
		return (String) childElements.get(name);
	}

	public void setChildElement(String name, String value)
	{
		// Unlike setAttribute, a null value is stored here rather than removing the key.
		childElements.put(name, value);
	}

	public void subscribeTo(EventListener listener, String eventName)
	{
		// Lists are created on the first subscription per event; subscribing the same listener
		// twice makes it notified twice.
		ArrayList list = (ArrayList) listeners.get(eventName);
		if (list == null)
		{
			list = new ArrayList();
			listeners.put(eventName, list);
		}
		list.add(listener);
	}

	public void notifyListeners(String eventName) throws Exception
	{
		ArrayList list = (ArrayList) listeners.get(eventName);
		// An event with no subscribers does nothing, and a listener that throws stops the later
		// ones from being notified.
		for (int i = 0; list != null && i < list.size(); i++)
		{
			((EventListener) list.get(i)).event(this, eventName);
		}
	}

	/**
	 * Validates the children; failures are added to messages.
	 */
	protected void validate(ArrayList messages)
	{
		// Only the children are checked here, in order, so failures come out in tree order.
		for (int i = 0; i < uiObjects.size(); i++)
		{
			((UIObject) uiObjects.get(i)).validate(messages);
		}
	}

	/**
	 * Validates this object and all objects below it.
	 * 
	 * @throws UserMessageCollection holding every failure
	 */
	public void validateAll() throws UserMessageCollection
	{
		// All failures are gathered before throwing, so one exception reports every failure at
		// once.
		ArrayList messages = new ArrayList();
		validate(messages);
		if (!messages.isEmpty())
		{
			throw new UserMessageCollection(messages);
		}
	}

	/**
	 * Takes this object's own request parameter: an input component whose id is a key gets that value.
	 */
	protected void updateField(Map parameterMap) throws Exception
	{
		// Only the first value of a multi-valued parameter is used; objects whose id is absent
		// keep their value and stay unmodified.
		if (this instanceof InputComponent && parameterMap.containsKey(getId()))
		{
			((InputComponent) this).setValueAsString(((String[]) parameterMap.get(getId()))[0]);
			// Marked even when the new value equals the old one.
			setModified();
		}
	}

	/**
	 * Takes the request parameters into this object and every object below it.
	 */
	protected void updateFields(Map parameterMap) throws Exception
	{
		updateField(parameterMap);
		// Loops over a copy of the children, so changes to the list during the update do not shift
		// the iteration.
		Object[] children = uiObjects.toArray();
		for (int i = 0; i < children.length; i++)
		{
			((UIObject) children[i]).updateFields(parameterMap);
		}
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified()
	{
		modified = true;
	}

	public void resetModified()
	{
		// Clears the whole subtree, while setModified marks only this object.
		modified = false;
		for (int i = 0; i < uiObjects.size(); i++)
		{
			((UIObject) uiObjects.get(i)).resetModified();
		}
	}

	/**
	 * @return A copy with its own id, attributes, child elements and copied children
	 */
	public UIObject cloneThis()
	{
		try
		{
			// The field copy is shallow, so the maps and child list are replaced below so that
			// changes to them on the copy do not reach the original.
			UIObject copy = (UIObject) super.clone();
			// A fresh id lets request parameters and id lookups tell the copy from the original.
			copy.id = newId();
			copy.attributes = new HashMap(attributes);
			copy.childElements = new HashMap(childElements);
			copy.listeners = new HashMap(listeners);
			copy.uiObjects = new ArrayList();
			for (int i = 0; i < uiObjects.size(); i++)
			{
				// Children are copied deeply, each with its own new id.
				copy.uiObjects.add(((UIObject) uiObjects.get(i)).cloneThis());
			}
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Not expected, since the class implements Cloneable; wrapped so callers need not
			// handle a checked exception.
			throw new IllegalStateException(e);
		}
	}

	public ContextMenu getContextMenu()
	{
		return contextMenu;
	}

	public void setContextMenu(ContextMenu contextMenu)
	{
		this.contextMenu = contextMenu;
	}

	public void addUIObject(UIObject uiObject)
	{
		// Null is ignored, so callers may pass optional children without checking them.
		if (uiObject != null)
		{
			uiObjects.add(uiObject);
		}
	}

	public ArrayList getUIObjects()
	{
		// Returns the live list, so changes to it change this object's children.
		return uiObjects;
	}

	public ArrayList getUIObjects(boolean recursive)
	{
		return getUIObjects(new ArrayList(), null, null, recursive);
	}

	public ArrayList getUIObjects(Class cls, boolean recursive)
	{
		return getUIObjects(new ArrayList(), cls, null, recursive);
	}

	public ArrayList getUIObjects(String tag, String name, boolean recursive)
	{
		ArrayList result = new ArrayList();
		// Collects by name first, then keeps only matching tags; a null tag keeps every match.
		Iterator it = getUIObjects(new ArrayList(), null, name, recursive).iterator();
		while (it.hasNext())
		{
			UIObject uiObject = (UIObject) it.next();
			if (tag == null || tag.equals(uiObject.getTag()))
			{
				result.add(uiObject);
			}
		}
		return result;
	}

	/**
	 * Adds the objects of the class and name (null is any) to the result; recursive lookups also walk
	 * the context menus.
	 */
	public ArrayList getUIObjects(ArrayList result, Class cls, String name, boolean recursive)
	{
		for (int i = 0; i < uiObjects.size(); i++)
		{
			UIObject uiObject = (UIObject) uiObjects.get(i);
			// An object is matched before its subtree is searched, so results come out in
			// depth-first pre-order.
			if ((cls == null || cls.isInstance(uiObject)) && (name == null || name.equals(uiObject.getName())))
			{
				result.add(uiObject);
			}
			if (recursive)
			{
				uiObject.getUIObjects(result, cls, name, true);
				// A child's context menu is searched after that child's own subtree, and only in
				// recursive lookups.
				if (uiObject.contextMenu != null)
				{
					uiObject.contextMenu.getUIObjects(result, cls, name, true);
				}
			}
		}
		return result;
	}

	public boolean hasUIObjects()
	{
		return !uiObjects.isEmpty();
	}

	public ArrayList getActions(boolean recursive)
	{
		return getUIObjects(Action.class, recursive);
	}

	public UIObject getUIOBjectByName(Class cls, String name)
	{
		return getUIOBjectByName(cls, name, true);
	}

	public UIObject getUIOBjectByName(Class cls, String name, boolean recursive)
	{
		return getFirstUIObject(cls, name, recursive);
	}

	public UIObject getUIOBjectById(String id, boolean recursive)
	{
		// This object's context menu is searched before its children, so a match there wins over
		// any match among the children.
		if (contextMenu != null && recursive)
		{
			UIObject found = contextMenu.getUIOBjectById(id, true);
			if (found != null)
			{
				return found;
			}
		}
		for (int i = 0; i < uiObjects.size(); i++)
		{
			UIObject uiObject = (UIObject) uiObjects.get(i);
			// Only children's ids are compared; this object's own id never matches.
			if (uiObject.id.equals(id))
			{
				return uiObject;
			}
			UIObject found = recursive ? uiObject.getUIOBjectById(id, true) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	public UIObject getFirstUIObject(Class cls, String name, boolean recursive)
	{
		ArrayList list = getUIObjects(new ArrayList(), cls, name, recursive);
		// The full list is built before the first entry is taken, so the whole tree is walked even
		// when an early object matches.
		return list.isEmpty() ? null : (UIObject) list.get(0);
	}

	public UIObject getFirstChildWithTag(String tag)
	{
		// Non-recursive: only direct children are considered.
		ArrayList list = getUIObjects(tag, null, false);
		return list.isEmpty() ? null : (UIObject) list.get(0);
	}

	/**
	 * @return The object holding the given object as a direct child, or null
	 */
	private UIObject getParentOf(UIObject uiObject, boolean recursive)
	{
		// Direct children are checked before descending; context menus are not searched here.
		if (uiObjects.contains(uiObject))
		{
			return this;
		}
		// With recursive false, the loop does not run and only direct children count.
		for (int i = 0; recursive && i < uiObjects.size(); i++)
		{
			UIObject parent = ((UIObject) uiObjects.get(i)).getParentOf(uiObject, true);
			if (parent != null)
			{
				return parent;
			}
		}
		return null;
	}

	public void insertAfter(UIObject newObject, UIObject reference, boolean recursive)
	{
		UIObject parent = getParentOf(reference, recursive);
		if (parent != null)
		{
			// Nothing happens when the reference is not found. Example: children [a, b] with
			// reference a become [a, new, b].
			parent.uiObjects.add(parent.uiObjects.indexOf(reference) + 1, newObject);
		}
	}

	public void replaceUIObject(UIObject oldObject, UIObject newObject)
	{
		replaceUIObject(oldObject, newObject, false);
	}

	public void replaceUIObject(UIObject oldObject, UIObject newObject, boolean recursive)
	{
		UIObject parent = getParentOf(oldObject, recursive);
		if (parent != null)
		{
			// The new object takes the old one's position; nothing happens when the old object is
			// not found.
			parent.uiObjects.set(parent.uiObjects.indexOf(oldObject), newObject);
		}
	}

	public void removeUIObject(UIObject uiObject, boolean recursive)
	{
		// Only the first parent found is changed, and only the first occurrence in it is removed.
		UIObject parent = uiObject == null ? null : getParentOf(uiObject, recursive);
		if (parent != null)
		{
			parent.uiObjects.remove(uiObject);
		}
	}

	public void removeUIObjects(Class cls, boolean recursive)
	{
		removeUIObjects(cls, null, recursive);
	}

	public void removeUIObjects(Class cls, String name, boolean recursive)
	{
		// Walks backwards so removing index i does not skip the next child. A matching child goes
		// with its subtree, which is then not searched.
		for (int i = uiObjects.size() - 1; i >= 0; i--)
		{
			UIObject uiObject = (UIObject) uiObjects.get(i);
			if (cls.isInstance(uiObject) && (name == null || name.equals(uiObject.getName())))
			{
				uiObjects.remove(i);
			}
			else if (recursive)
			{
				uiObject.removeUIObjects(cls, name, true);
			}
		}
	}

	public void removeAllChildUIObjects()
	{
		// Attributes, listeners and the context menu stay; only the children go.
		uiObjects.clear();
	}
}
