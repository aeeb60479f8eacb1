package nl.quarara.esp.uiobjects;

/**
 * An action shown as the content of a table cell.
 */
public abstract class OutputAction extends Action
{
	private static final long serialVersionUID = 1L;
}
