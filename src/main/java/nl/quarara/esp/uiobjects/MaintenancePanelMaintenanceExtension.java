package nl.quarara.esp.uiobjects;

/**
 * An extension that draws its own content on the maintenance panel.
 */
public interface MaintenancePanelMaintenanceExtension
{
	String getLabel();

	/**
	 * Declared to throw Exception, so callers must handle any checked exception.
	 */
	void enter() throws Exception;
}
