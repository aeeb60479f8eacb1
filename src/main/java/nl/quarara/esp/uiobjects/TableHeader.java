package nl.quarara.esp.uiobjects;

/**
 * The header of a table: one TableHeaderField a column.
 */
public class TableHeader extends UIObject
{
	private static final long serialVersionUID = 1L;

	public TableHeader()
	{}

	public void add(TableHeaderField field)
	{
		addUIObject(field);
	}
}
