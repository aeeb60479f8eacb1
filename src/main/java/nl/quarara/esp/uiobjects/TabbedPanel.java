package nl.quarara.esp.uiobjects;

/**
 * A panel of tabs, one shown at a time.
 */
public class TabbedPanel extends UIObject
{
	private static final long serialVersionUID = 1L;

	public void add(Tab tab)
	{
		addUIObject(tab);
	}

	public void setActiveTab(int index)
	{
		// No range is checked against the added tabs.
		setAttribute("active-tab", String.valueOf(index));
	}
}
