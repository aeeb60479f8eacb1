package nl.quarara.vegas.persistence.exception;

/**
 * The object was deleted by another user.
 */
public class DeletedException extends Exception
{
	/**
	 * Fixed, since Exception is Serializable and may be sent or stored.
	 */
	private static final long serialVersionUID = 1L;
}
