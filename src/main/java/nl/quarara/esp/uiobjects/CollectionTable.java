package nl.quarara.esp.uiobjects;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.Cursor;
import nl.quarara.esp.util.ObjectDataReader;

/**
 * A table listing the objects of a collection, in the collection's order.
 */
public class CollectionTable extends CommonTable
{
	private static final long serialVersionUID = 1L;

	public CollectionTable(ObjectDataReader dataReader, Collection collection, int pageSize) throws Exception
	{
		// The cursor keeps the collection itself, not a copy, so changes to it show on the next
		// reload.
		super(dataReader, new CollectionCursor(dataReader, collection, pageSize));
	}

	private CollectionCursor getCollectionCursor()
	{
		return (CollectionCursor) cursor;
	}

	public void addObject(Object object)
	{
		// Goes straight into the collection; the row appears only after a reload.
		getCollection().add(object);
	}

	public Collection getCollection()
	{
		return getCollectionCursor().collection;
	}

	/**
	 * Lists another collection, from its first page and with nothing selected.
	 * 
	 * @param dataReader the reader the table was made with: the reader of a table can not be changed
	 */
	public void setNewCollection(ObjectDataReader dataReader, Collection collection, int pageSize) throws Exception
	{
		// Compared by identity, so an equal but different reader is refused.
		if (dataReader != getDataReader())
		{
			throw new IllegalArgumentException("The table reads its objects with the reader it was made with");
		}
		// Clears and unselects while the old cursor is still in place, then swaps it. No reload is
		// done here.
		clear();
		undoSelections();
		cursor = new CollectionCursor(dataReader, collection, pageSize);
	}

	public void removeObject(Object object) throws Exception
	{
		super.removeObject(object);
		// Removes the row and selection first, then the object from the collection, so later
		// counts and pages leave it out.
		getCollection().remove(object);
	}

	Action getWindowExecuteAction(Window window, String columnName, Field selectionField, String type, boolean ascending)
	{
		return new WindowExecuteAction(this, window, columnName, selectionField, type, ascending);
	}

	/**
	 * Lists the objects from the first one whose column value is at or after (ascending) or at or before
	 * the value.
	 */
	public void setPointer(String columnName, Object value, boolean ascending)
	{
		getCollectionCursor().pointerColumn = columnName;
		getCollectionCursor().pointerValue = value;
		getCollectionCursor().ascending = ascending;
		// Back to the first page, since the listed objects change.
		cursor.firstPage();
	}

	/**
	 * Lists only the objects whose column value (as text) matches the value: '*' is any text, '?' any
	 * character, a backslash makes the next character literal.
	 */
	protected void setSearch(String columnName, String value) throws Exception
	{
		// Called before the search is changed, so a failure leaves the old search in place.
		getDataReader().getType(columnName);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// A trailing backslash has no next character and is matched as a literal backslash.
			if (c == '\\' && i + 1 < value.length())
			{
				regex.append(Pattern.quote(String.valueOf(value.charAt(++i))));
			}
			else
			{
				// Everything else is quoted, so regex characters match themselves. E.g. "a*b?.c"
				// gives a, .*, b, ., a quoted "." and c.
				regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			}
		}
		getCollectionCursor().searchColumn = columnName;
		// DOTALL lets '*' and '?' match line breaks too. matches() needs the whole text to match,
		// not just a part of it.
		getCollectionCursor().searchPattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
		cursor.firstPage();
	}

	/**
	 * Drops the search and the pointer.
	 */
	protected void clearSearch()
	{
		getCollectionCursor().searchColumn = null;
		// The pattern is left in place; a null searchColumn turns it off.
		getCollectionCursor().pointerColumn = null;
		cursor.firstPage();
	}

	public void reload() throws Exception
	{
		reloadPage();
	}

	/**
	 * Makes the page listing the object the current one.
	 */
	public void setObjectPointer(Object object)
	{
		try
		{
			// The index is in the filtered list, so an object hidden by the search or the pointer
			// leaves the page as it is. E.g. index 25 with page size 10 gives page 3.
			int index = getCollectionCursor().list().indexOf(object);
			if (index >= 0)
			{
				cursor.setPage(index / getPageSize() + 1);
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public int getPageSize()
	{
		return cursor.getPageSize();
	}

	/**
	 * @return The value as the search panel searches it: between '*'s unless it has a wildcard of its own
	 */
	static String toSearchPattern(String value)
	{
		// A backslash skips the next character, so an escaped '*' or '?' is no wildcard. E.g. "ab"
		// becomes "*ab*", while "a?b" stays as it is.
		for (int i = 0; i < value.length(); i++)
		{
			if (value.charAt(i) == '\\')
			{
				i++;
			}
			else if (value.charAt(i) == '*' || value.charAt(i) == '?')
			{
				return value;
			}
		}
		return '*' + value + '*';
	}

	private static String toText(Object value)
	{
		// Time is checked before Date, its superclass, so it keeps its time text.
		if (value instanceof java.sql.Time)
		{
			return value.toString();
		}
		if (value instanceof java.util.Date)
		{
			// Other dates compare as yyyy-MM-dd text, without the time of day.
			return new java.sql.Date(((java.util.Date) value).getTime()).toString();
		}
		return value == null ? "" : String.valueOf(value);
	}

	private static int compare(Object a, Object b)
	{
		if (a == null || b == null)
		{
			// Null sorts before any value.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number)
		{
			// Numbers of different classes compare by value, e.g. Integer 2, Long 2 and Double 2.0
			// are all equal.
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		// Whichever side's class the other is an instance of does the comparing; the sign is
		// flipped when b compares.
		if (a instanceof Comparable && a.getClass().isInstance(b))
		{
			return ((Comparable) a).compareTo(b);
		}
		if (b instanceof Comparable && b.getClass().isInstance(a))
		{
			return -((Comparable) b).compareTo(a);
		}
		// Values of unlike types fall back to text order.
		return toText(a).compareTo(toText(b));
	}

	/**
	 * The objects of the collection that the search and the pointer leave.
	 */
	private static class CollectionCursor extends Cursor
	{
		private static final long serialVersionUID = 1L;

		private final ObjectDataReader dataReader;
		private final Collection collection;
		private String searchColumn;
		private Pattern searchPattern;
		private String pointerColumn;
		private Object pointerValue;
		private boolean ascending;

		private CollectionCursor(ObjectDataReader dataReader, Collection collection, int pageSize)
		{
			super(pageSize);
			this.dataReader = dataReader;
			this.collection = collection;
		}

		public int getCount() throws Exception
		{
			// The whole filter runs again on each count and on each page read.
			return list().size();
		}

		protected List getObjects(int offset, int length) throws Exception
		{
			List list = list();
			// Clamped, so a page past the end is empty rather than failing.
			return new ArrayList(list.subList(Math.min(offset, list.size()), Math.min(offset + length, list.size())));
		}

		private List list() throws Exception
		{
			ArrayList list = new ArrayList();
			// Without a pointer, every object has passed it.
			boolean pointerPassed = pointerColumn == null;
			for (Iterator it = collection.iterator(); it.hasNext();)
			{
				Object object = it.next();
				if (!pointerPassed)
				{
					int comparison = compare(dataReader.getValue(object, pointerColumn), pointerValue);
					// Once the pointer is passed it is no longer checked, so the rest follow in
					// collection order whatever their values.
					pointerPassed = ascending ? comparison >= 0 : comparison <= 0;
				}
				if (pointerPassed
					&& (searchColumn == null || searchPattern.matcher(toText(dataReader.getValue(object, searchColumn))).matches()))
				{
					list.add(object);
				}
			}
			return list;
		}
	}

	/**
	 * Finds (lists the objects matching the field's value), searches (lists the objects containing it)
	 * or positions (lists from the first object at or after it) and closes the window.
	 */
	static class WindowExecuteAction extends Action
	{
		private static final long serialVersionUID = 1L;

		private final CommonTable table;
		private final Window window;
		private final String columnName;
		private final Field field;
		private final String type;
		private final boolean ascending;

		WindowExecuteAction(CommonTable table, Window window, String columnName, Field field, String type, boolean ascending)
		{
			super(type);
			this.table = table;
			this.window = window;
			this.columnName = columnName;
			this.field = field;
			this.type = type;
			this.ascending = ascending;
		}

		public boolean execute(DataObject dataObject) throws Exception
		{
			// A validation error stops here, before the old search is dropped.
			field.validateAll();
			String value = field.getValue();
			// Any earlier search or pointer is dropped, so only the new one applies.
			table.clearSearch();
			if (TYPE_POSITION.equals(type))
			{
				Object object;
				try
				{
					// A value the column can not take becomes a user error on the field.
					object = table.getObjectValue(columnName, value);
				}
				catch (Exception e)
				{
					field.setInvalidTag();
					throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid",
						table.getColumnLabel(columnName), true));
				}
				table.setPointer(columnName, object, ascending);
			}
			else
			{
				// A search wraps the value in '*'s unless it has its own wildcard; the other type
				// matches the value as given.
				table.setSearch(columnName, TYPE_SEARCH.equals(type) ? toSearchPattern(value) : value);
				// A new filter may hide selected objects, so the selection is dropped; positioning
				// keeps it.
				if (table.isSelectable())
				{
					table.undoSelections();
				}
			}
			table.reload();
			window.closeWindow(dataObject);
			return true;
		}
	}
}
