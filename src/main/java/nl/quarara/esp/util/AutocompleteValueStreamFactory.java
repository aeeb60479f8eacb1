package nl.quarara.esp.util;

import java.io.OutputStream;

/**
 * Makes the autocomplete value stream on a response.
 */
public interface AutocompleteValueStreamFactory
{
	/**
	 * The values are written to the given output stream.
	 */
	AutocompleteValueStream getAutocompleteValueStream(OutputStream outputStream) throws Exception;
}
