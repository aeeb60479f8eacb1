package nl.quarara.esp.uiobjects;

import java.io.Serializable;

/**
 * Tells whether two objects have the same key.
 */
public interface KeyComperator extends Serializable
{
	/**
	 * Implementations must be serializable because the interface extends Serializable.
	 */
	boolean compare(Object a, Object b);
}
