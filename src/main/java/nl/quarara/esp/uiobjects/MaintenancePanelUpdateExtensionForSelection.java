package nl.quarara.esp.uiobjects;

import java.util.Collection;

/**
 * An update of the selected objects, offered on the main screen's bar.
 */
public interface MaintenancePanelUpdateExtensionForSelection
{
	String getLabel();

	String getIcon();

	/**
	 * @return Null or blank to update at once, otherwise the header of the confirmation table
	 */
	String getConfirmationHeader();

	/**
	 * A raw Collection; its elements are whatever the table lists.
	 */
	void update(Collection selectedObjects) throws Exception;
}
