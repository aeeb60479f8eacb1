/*
 * A button that closes the window it was given and reports the click as handled.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

/**
 * Closes its window.
 */
public class CloseWindowAction extends Action
{
	private static final long serialVersionUID = 1L;

	private Window window;

	public CloseWindowAction(Window window)
	{
		// Defaults to the button-close label and the close.png icon.
		this(window, "button-close", "close.png");
	}

	public CloseWindowAction(Window window, String labelcode, String icon)
	{
		super(labelcode);
		this.window = window;
		setIcon(icon);
	}

	public boolean execute(DataObject dataObject)
	{
		window.closeWindow(dataObject);
		return true;
	}
}
