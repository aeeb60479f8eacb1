/*
 * A plain container of UI objects whose only own setting is the force-border attribute.
 */
package nl.quarara.esp.uiobjects;

/**
 * A container of UI objects.
 */
public class Panel extends UIObject
{
	private static final long serialVersionUID = 1L;

	public void setForceBorder(boolean forceBorder)
	{
		setAttribute("force-border", String.valueOf(forceBorder));
	}
}
