package nl.quarara.esp.uiobjects;

/**
 * A row of a table showing one object.
 */
public interface CommonRow
{
	/**
	 * The object shown in the row, as the table listed it.
	 */
	Object getObject();
}
