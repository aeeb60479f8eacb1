package nl.quarara.esp.uiobjects;

/**
 * A maintenance extension offered on the main screen's bar.
 */
public interface MaintenancePanelMaintenanceExtensionForSelection extends MaintenancePanelMaintenanceExtension
{
}
