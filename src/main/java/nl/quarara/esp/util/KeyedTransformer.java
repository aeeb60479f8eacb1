package nl.quarara.esp.util;

/**
 * Turns an input value of a column into the value that is searched.
 */
public interface KeyedTransformer
{
	/**
	 * The column name lets one transformer treat several columns differently.
	 */
	Object transform(Object value, String columnName);
}
