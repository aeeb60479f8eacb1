package nl.quarara.esp.uiobjects;

/**
 * Told when a row was updated.
 */
public interface CommonRowListener
{
	/**
	 * Called after the row has been updated, with that row.
	 */
	void rowUpdated(CommonRow row);
}
