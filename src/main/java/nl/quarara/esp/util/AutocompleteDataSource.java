package nl.quarara.esp.util;

/**
 * Writes the values that complete a query to a stream.
 */
public interface AutocompleteDataSource
{
	/**
	 * @param rawQuery the text after "&term=", not decoded
	 */
	void fill(AutocompleteValueStream stream, String rawQuery) throws Exception;
}
