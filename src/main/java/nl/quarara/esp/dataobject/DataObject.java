package nl.quarara.esp.dataobject;

import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;

/**
 * One request: its screen and the action being executed.
 */
public interface DataObject
{
	/**
	 * Puts a window or a message on the screen.
	 */
	void addUIObject(UIObject uiObject);

	/**
	 * @return The action being executed, or null
	 */
	Action getExecutedActionObject();

	/**
	 * The screen the request works on; addUIObject puts objects on this screen.
	 */
	Screen getScreen();
}
