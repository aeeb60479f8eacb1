/*
 * Holds the items of a context menu, actions and separators, in display order.
 */
package nl.quarara.esp.uiobjects;

/**
 * The menu of context actions of a table or a row.
 */
public class ContextMenu extends UIObject
{
	private static final long serialVersionUID = 1L;

	public void addContextMenuItem(ContextAction action)
	{
		addUIObject(action);
	}

	public void addContextMenuItem(Separator separator)
	{
		addUIObject(separator);
	}

	public void addContextMenuItem(int index, ContextAction action)
	{
		// Inserts at that position, so the item lands before the one that was there.
		uiObjects.add(index, action);
	}

	public void addContextMenuItem(int index, Separator separator)
	{
		uiObjects.add(index, separator);
	}

	public void removeContextMenuItem(ContextAction action)
	{
		uiObjects.remove(action);
	}
}
