package nl.quarara.esp.uiobjects;

import java.sql.Connection;

/**
 * An ODB table whose filter panel drops the search filter when it applies a filter.
 */
public class ODBTotalTable extends ODBTable
{
	private static final long serialVersionUID = 1L;

	public ODBTotalTable(Class beanClass, Connection connection, String tableName, int pageSize) throws Exception
	{
		// Builds exactly like ODBTable; nothing is overridden here.
		super(beanClass, connection, tableName, pageSize);
	}
}
