package nl.quarara.esp.uiobjects;

import java.util.Map;

/**
 * What the user sees: the session's root UI object, with its windows and messages.
 */
public class Screen extends UIObject
{
	private static final long serialVersionUID = 1L;

	/** Set to have the screen rendered again */
	public boolean nonWindowCollectionChanged;

	/**
	 * Takes a request's parameters into everything on the screen.
	 */
	public void updateFields(Map parameterMap) throws Exception
	{
		// Makes the inherited walk public; it adds nothing to it.
		super.updateFields(parameterMap);
	}
}
