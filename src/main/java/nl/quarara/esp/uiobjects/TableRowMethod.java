package nl.quarara.esp.uiobjects;

/**
 * Called after each row of a table is created or restored.
 */
public interface TableRowMethod
{
	void postprocesCreatedRow(TableRow row, ContextAction[] rowActions);
}
