package nl.quarara.esp.uiobjects;

/**
 * An update of one object, offered in a row's context menu.
 */
public interface MaintenancePanelUpdateExtensionForObject
{
	String getLabel();

	String getIcon();

	/**
	 * @return A message code, or null or blank for no confirmation
	 */
	String getConfirmationMessage();

	/**
	 * Receives the object of a single row; failures propagate as any Exception.
	 */
	void update(Object rowObject) throws Exception;
}
