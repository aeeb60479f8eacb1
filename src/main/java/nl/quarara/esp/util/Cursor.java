package nl.quarara.esp.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.List;

/**
 * Pages through a list of objects. Page numbers start at 1; the current page is kept within the pages
 * the count gives (an empty list has one, empty, page).
 */
public abstract class Cursor implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int pageSize;
	private int pageNumber = 1;

	protected Cursor(int pageSize)
	{
		// A page size of at least 1 keeps the page count division from dividing by zero.
		if (pageSize < 1)
		{
			throw new IllegalArgumentException("Page size: " + pageSize);
		}
		this.pageSize = pageSize;
	}

	/**
	 * @return The number of objects listed
	 */
	public abstract int getCount() throws Exception;

	/**
	 * @return At most length objects, starting at the offset (0 is the first object)
	 */
	protected abstract List getObjects(int offset, int length) throws Exception;

	public int getPageSize()
	{
		return pageSize;
	}

	public BigInteger getCurrentPageNumber()
	{
		return BigInteger.valueOf(pageNumber);
	}

	public int getPageCount() throws Exception
	{
		// Rounds up: 21 objects at 10 a page give 3 pages, and 0 objects still give 1 page.
		return Math.max(1, (getCount() + pageSize - 1) / pageSize);
	}

	/**
	 * Makes the page the current one; numbers outside the pages give the first or the last page.
	 */
	public void setPage(int page) throws Exception
	{
		// Clamps the page to 1 through the page count. Counting may query the data, so this can
		// throw.
		pageNumber = Math.max(1, Math.min(page, getPageCount()));
	}

	public void firstPage()
	{
		pageNumber = 1;
	}

	public void nextPage() throws Exception
	{
		setPage(pageNumber + 1);
	}

	public void previousPage() throws Exception
	{
		setPage(pageNumber - 1);
	}

	public void lastPage() throws Exception
	{
		// Needs the count, so unlike firstPage it can throw.
		pageNumber = getPageCount();
	}

	/**
	 * @return The objects of the current page
	 */
	public List getCurrentPage() throws Exception
	{
		// Clamps again because the count may have dropped since the page was chosen.
		setPage(pageNumber);
		// For example, page 3 at 10 a page asks for the objects from offset 20.
		return getObjects((pageNumber - 1) * pageSize, pageSize);
	}

	/**
	 * Goes back to the first page; subclasses also drop what they read before.
	 */
	public void clear()
	{
		pageNumber = 1;
	}
}
