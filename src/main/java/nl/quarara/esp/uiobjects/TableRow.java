package nl.quarara.esp.uiobjects;

/**
 * A row of a table: the cells (and the row's actions) showing one object; in a selectable table the
 * first cell is the selection check box.
 */
public class TableRow extends UIObject
{
	private static final long serialVersionUID = 1L;

	protected Object object;

	private CheckBox selectionCheckBox;

	public Object getObject()
	{
		return object;
	}

	public void setObject(Object object)
	{
		this.object = object;
	}

	/**
	 * @return The selection box of the row, null when the table is not selectable
	 */
	public CheckBox getSelectionCheckBox()
	{
		return selectionCheckBox;
	}

	/**
	 * Makes the box the row's first cell, in place of the one it had.
	 */
	void setSelectionCheckBox(CheckBox box)
	{
		// The old box is taken out before the new one goes in at index 0, so the row never holds
		// two.
		uiObjects.remove(selectionCheckBox);
		selectionCheckBox = box;
		// Goes straight into the list rather than through addUIObject, so it is always first and
		// null is not filtered out.
		uiObjects.add(0, box);
	}

	/**
	 * Adds an action to the row (the action run when the row is clicked, or an action cell).
	 */
	public void add(Action action)
	{
		addUIObject(action);
	}

	public void add(Field field)
	{
		addUIObject(field);
	}

	public void add(OutputField field)
	{
		addUIObject(field);
	}

	public void add(Label label)
	{
		addUIObject(label);
	}

	public void add(ComboBox box)
	{
		addUIObject(box);
	}

	public void add(CheckBox box)
	{
		addUIObject(box);
	}

	public void add(Image image)
	{
		addUIObject(image);
	}

	public void add(ProgressBar bar)
	{
		addUIObject(bar);
	}
}
