package nl.quarara.esp.util;

/**
 * A stream of autocomplete values.
 */
public interface AutocompleteValueStream
{
	void close() throws Exception;

	/**
	 * The content type of the values this stream writes.
	 */
	String getContentType();
}
