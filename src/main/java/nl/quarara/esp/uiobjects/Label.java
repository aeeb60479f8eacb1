/*
 * A labelled text object; the optional help id goes out as the help-id attribute.
 */
package nl.quarara.esp.uiobjects;

/**
 * A text.
 */
public class Label extends UIObject
{
	private static final long serialVersionUID = 1L;

	public Label()
	{}

	public Label(String labelcode)
	{
		super(labelcode);
	}

	public void setInternalHelpId(String helpId)
	{
		setAttribute("help-id", helpId);
	}
}
