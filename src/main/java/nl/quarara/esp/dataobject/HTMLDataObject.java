package nl.quarara.esp.dataobject;

import java.util.Map;

import nl.quarara.esp.adapter.ScreenState;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;

/**
 * A request from a browser on the session's screen: its parameters (as a servlet gives them, values
 * String[]) and uploaded files (input id to content).
 */
public class HTMLDataObject implements DataObject
{
	/**
	 * Values are String[], as a servlet gives them; getParameter reads only the first value of a
	 * name.
	 */
	private Map parameters;
	private Map files;
	private Action executedAction;
	private ScreenState screenState = new ScreenState();

	public HTMLDataObject(Map parameters, Map files)
	{
		this.parameters = parameters;
		this.files = files;
	}

	public Map getFiles()
	{
		return files;
	}

	public Screen getScreen()
	{
		// Null when no session has begun on this thread, and addUIObject then throws a
		// NullPointerException.
		return (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
	}

	public void addUIObject(UIObject uiObject)
	{
		getScreen().addUIObject(uiObject);
	}

	public Action getExecutedActionObject()
	{
		return executedAction;
	}

	/**
	 * Runs the request as the browser sends it: the parameters go into the screen, then the action
	 * named by the parameter ESP.ACTION_ID runs, validated first when its validation is enabled.
	 * 
	 * @return The result of the action's execute, false when no action was named
	 * @throws nl.quarara.esp.uiobjects.UserMessageCollection when the validation failed
	 */
	public boolean handleRequest() throws Exception
	{
		Screen screen = getScreen();
		// Runs before updateFields, so the browser's values go in after the reset.
		screen.resetModified();
		screen.updateFields(parameters);
		String actionId = getParameter(ESP.ACTION_ID);
		// When no action is named, the fields are still updated, nothing runs and executedAction
		// stays null.
		if (actionId == null)
		{
			return false;
		}
		Action action = (Action) screen.getUIOBjectById(actionId, true);
		if (action == null)
		{
			throw new IllegalArgumentException("No action with id " + actionId + " on the screen");
		}
		// A context action gets the object named by the parameter ESP.UIOBJECT_ID, before
		// validation and execute.
		if (action instanceof ContextAction)
		{
			((ContextAction) action).setContextedUIObject(screen.getUIOBjectById(getParameter(ESP.UIOBJECT_ID), true));
		}
		// Kept before validation, so the scroll position and focus survive a failed validation.
		keepScreenState();
		if (action.isValidationEnabled())
		{
			screen.validateAll();
		}
		// Set only after validation passed; a validation failure leaves it null.
		executedAction = action;
		return action.execute(this);
	}

	/**
	 * Keeps the scroll position and focus the browser sent in the screen state.
	 */
	private void keepScreenState()
	{
		// setScreenState may have set it to null.
		if (screenState == null)
		{
			screenState = new ScreenState();
		}
		String[] keys = { ESP.CONTENT_AREA_SCROLL_TOP, ESP.CONTENT_AREA_SCROLL_LEFT, ESP.FOCUS };
		for (int i = 0; i < keys.length; i++)
		{
			// A key the browser did not send keeps the value stored before.
			if (getParameter(keys[i]) != null)
			{
				screenState.put(keys[i], getParameter(keys[i]));
			}
		}
	}

	private String getParameter(String name)
	{
		String[] values = (String[]) parameters.get(name);
		// An empty array throws ArrayIndexOutOfBoundsException.
		return values == null ? null : values[0];
	}

	public ScreenState getScreenState()
	{
		return screenState;
	}

	public void setScreenState(ScreenState screenState)
	{
		this.screenState = screenState;
	}

	/**
	 * Copies the current screen state into the stored one.
	 */
	public void updateScreenState(ScreenState stored)
	{
		// Reset first, so keys missing from this state are dropped; a null state leaves stored
		// empty.
		stored.reset();
		if (screenState != null)
		{
			stored.putAll(screenState);
		}
	}
}
