package nl.quarara.esp.event;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * Listens to an event ("onChange", "onClick"...) of a UI object.
 */
public interface EventListener extends Serializable
{
	/**
	 * Called with the object whose event fired and the event's name, as "onClick".
	 */
	void event(UIObject source, String eventName) throws Exception;
}
