/*
 * Collects actions as child objects in adding order, with the row limit kept as an attribute.
 */
package nl.quarara.esp.uiobjects;

/**
 * A bar of buttons.
 */
public class FloatBar extends UIObject
{
	private static final long serialVersionUID = 1L;

	public void addAction(Action action)
	{
		addUIObject(action);
	}

	/**
	 * Adds to the bar rather than replacing, so earlier actions stay.
	 */
	public void setAction(Action action)
	{
		addAction(action);
	}

	public void setMaximumButtonsPerRow(int maximum)
	{
		setAttribute("maximum-buttons-per-row", String.valueOf(maximum));
	}
}
