package nl.quarara.esp.util;

import nl.quarara.esp.uiobjects.TableRow;

/**
 * Changes each row of a table after it was created.
 */
public interface TableRowModifier
{
	void modify(TableRow row) throws Exception;
}
