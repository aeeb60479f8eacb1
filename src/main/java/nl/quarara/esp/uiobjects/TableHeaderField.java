package nl.quarara.esp.uiobjects;

/**
 * The header of one column: its label, type and width (attribute "length", pixels), and the action
 * that sorts on it.
 */
public class TableHeaderField extends UIObject
{
	private static final long serialVersionUID = 1L;

	public TableHeaderField(String labelcode, String type, int size)
	{
		super(labelcode, type);
		// Width in pixels, as decimal text.
		setAttribute("length", String.valueOf(size));
	}

	/**
	 * Sets the sort action of the column, in place of the one it had.
	 */
	public void setAction(Action action)
	{
		// Only direct children are removed (recursive false), so actions deeper in the tree stay.
		removeUIObjects(Action.class, false);
		addUIObject(action);
	}
}
