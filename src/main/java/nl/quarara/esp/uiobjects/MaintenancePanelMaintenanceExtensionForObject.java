package nl.quarara.esp.uiobjects;

/**
 * A maintenance extension offered in a row's context menu.
 */
public interface MaintenancePanelMaintenanceExtensionForObject extends MaintenancePanelMaintenanceExtension
{
}
