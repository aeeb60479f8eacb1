package nl.quarara.esp.uiobjects;

/**
 * A progress bar shown in a table cell.
 */
public class ProgressBar extends UIObject
{
	private static final long serialVersionUID = 1L;
}
