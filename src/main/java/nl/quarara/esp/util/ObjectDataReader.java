package nl.quarara.esp.util;

/**
 * Reads the values of the columns of the objects a table lists.
 */
public interface ObjectDataReader
{
	/**
	 * @return The type of the column's values
	 * @throws Exception when the column is unknown
	 */
	Class getType(String column) throws Exception;

	/**
	 * @return The object's value of the column
	 * @throws Exception when the column is unknown or can not be read
	 */
	Object getValue(Object object, String column) throws Exception;
}
