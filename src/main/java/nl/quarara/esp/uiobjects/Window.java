package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;

/**
 * A window shown on top of the screen.
 */
public class Window extends UIObject
{
	private static final long serialVersionUID = 1L;

	public Window()
	{}

	public Window(CloseWindowAction closeAction)
	{
		addUIObject(closeAction);
	}

	public void add(UIObject uiObject)
	{
		addUIObject(uiObject);
	}

	public void setLeft(String left)
	{
		setAttribute("left", left);
	}

	public void setTop(String top)
	{
		setAttribute("top", top);
	}

	public void setRight(String right)
	{
		setAttribute("right", right);
	}

	/**
	 * Takes the window off the screen of the request, or of the session when there is no request.
	 */
	public void closeWindow(DataObject dataObject)
	{
		// A null data object means there is no request, so the session's screen is used. With
		// neither screen, nothing is removed.
		Screen screen = dataObject != null ? dataObject.getScreen() : (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
		if (screen != null)
		{
			screen.removeUIObject(this, true);
		}
	}
}
