package nl.quarara.vegas.persistence;

/**
 * An object of the application that is stored.
 */
public interface BusinessObject
{
	/**
	 * Reads the object again.
	 * 
	 * @throws nl.quarara.vegas.persistence.exception.DeletedException when another user deleted it
	 */
	void refreshData() throws Exception;
}
