package nl.quarara.esp.util;

import nl.quarara.esp.uiobjects.InputComponent;

/**
 * Gives the input component of a column; null means the default one.
 */
public interface InputComponentProvider
{
	/**
	 * A null result keeps the default component, so only columns that differ need handling.
	 */
	InputComponent getInputComponent(String columnName, short type) throws Exception;
}
