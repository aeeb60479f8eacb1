package nl.quarara.esp.util;

/**
 * Turns a value into the value that is displayed.
 */
public interface Transformer
{
	Object transform(Object value) throws Exception;
}
