package nl.quarara.esp.uiobjects;

/**
 * A line between menu items.
 */
public class Separator extends UIObject
{
	private static final long serialVersionUID = 1L;
}
