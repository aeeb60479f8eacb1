package nl.quarara.esp.util;

import java.util.ArrayList;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * Builds the screens of a maintenance panel and persists what the user entered on them; the
 * application implements it.
 */
public interface Editor
{
	/**
	 * The allow methods decide, per object, which actions the panel offers.
	 */
	boolean allowEdit(Object object) throws Exception;

	boolean allowDetails(Object object) throws Exception;

	boolean allowCopy(Object object) throws Exception;

	boolean allowDelete(Object object) throws Exception;

	/**
	 * Create gets no source object; copy, update and details get the selected one.
	 */
	UIObject getCreateScreen() throws Exception;

	UIObject getCopyScreen(Object object) throws Exception;

	UIObject getUpdateScreen(Object object) throws Exception;

	UIObject getDetailsScreen(Object object) throws Exception;

	/**
	 * Persists a new object from the screen.
	 */
	Object getCreatedObject(UIObject screen) throws Exception;

	Object getCreatedCopy(UIObject screen) throws Exception;

	Object getUpdatedObject(UIObject screen) throws Exception;

	void deleteObject(Object object) throws Exception;

	void deleteObjects(ArrayList objects) throws Exception;
}
