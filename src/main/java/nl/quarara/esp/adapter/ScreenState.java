package nl.quarara.esp.adapter;

import java.util.HashMap;

/**
 * The state of a screen in the browser (scroll position, focus), kept per screen.
 */
public class ScreenState extends HashMap
{
	private static final long serialVersionUID = 1L;

	/**
	 * Cleans the state for the next visit.
	 */
	public void reset()
	{
		// Removes every entry, so nothing from an earlier visit is kept.
		clear();
	}
}
