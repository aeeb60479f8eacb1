package nl.quarara.esp.uiobjects;

/**
 * One tab of a tabbed panel.
 */
public class Tab extends UIObject
{
	private static final long serialVersionUID = 1L;

	public Tab(String labelcode)
	{
		super(labelcode);
	}

	public void add(UIObject uiObject)
	{
		// A null object is ignored.
		addUIObject(uiObject);
	}
}
