/*
 * A window that asks a question: yes closes it and then runs the given action, passing on its
 * result, while no only closes it.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

/**
 * Asks a question; yes closes the window and runs the given action, no only closes it.
 */
public class ConfirmationWindow extends Window
{
	private static final long serialVersionUID = 1L;

	public ConfirmationWindow(String messageCode, Action yesAction)
	{
		this("confirmation", messageCode, yesAction);
	}

	public ConfirmationWindow(String titleCode, String questionCode, final Action yesAction)
	{
		setLabel(titleCode);
		addUIObject(new Label(questionCode));
		FloatBar bar = new FloatBar();
		bar.addAction(new Action("yes")
		{
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject dataObject) throws Exception
			{
				// The window is closed first, so it closes even when the yes action throws.
				closeWindow(dataObject);
				return yesAction.execute(dataObject);
			}
		}.setDefault(true));
		// No has no icon and only closes this window.
		bar.addAction(new CloseWindowAction(this, "no", null));
		addUIObject(bar);
	}
}
