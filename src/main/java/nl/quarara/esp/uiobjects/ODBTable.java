package nl.quarara.esp.uiobjects;

import java.sql.Connection;
import java.util.Date;

import nl.quarara.esp.util.Null;
import nl.quarara.esp.util.ODBCursor;

/**
 * A table listing the rows of a database table as beans (see ODBCursor).
 */
public class ODBTable extends CommonTable
{
	private static final long serialVersionUID = 1L;

	private String[] orderColumns;

	/**
	 * @param beanClass the class of the listed objects; a column fills the property of the same name
	 */
	public ODBTable(Class beanClass, Connection connection, String tableName, int pageSize) throws Exception
	{
		// getODBCursor casts the inherited cursor back to the ODBCursor built here.
		super(beanClass, new ODBCursor(beanClass, connection, tableName, pageSize));
	}

	public ODBCursor getODBCursor()
	{
		return (ODBCursor) cursor;
	}

	/**
	 * Orders the rows on the columns, each optionally followed by ASC or DESC.
	 */
	public void setOrderColumns(String[] columns)
	{
		// The cursor is updated first, so if it throws, the stored order columns keep their old
		// value.
		getODBCursor().setOrderColumns(columns);
		orderColumns = columns;
	}

	/**
	 * @return The order columns
	 */
	public String[] retrieve()
	{
		// Returns the same array that was set, or null before any call; changes to it are seen
		// here.
		return orderColumns;
	}

	/**
	 * @return An input fitting the column's type: a yes/no box for booleans, date, timestamp and time
	 *         fields, a number field for numbers, a text field otherwise
	 */
	public InputComponent createInputComponent(String columnName, String columnLabel, boolean mandatory) throws Exception
	{
		Class type = getDataReader().getType(columnName);
		InputComponent ic;
		if (type == Boolean.class || type == boolean.class)
		{
			ComboBox combo = new ComboBox();
			// The empty first option lets a boolean stay unset.
			combo.addOption(new Option("", ""));
			combo.addOption(new Option("yes", Boolean.toString(true)));
			combo.addOption(new Option("no", Boolean.toString(false)));
			ic = combo;
		}
		else if (type == Null.class)
		{
			ic = Null.createComboBox(null);
		}
		else if (type == java.sql.Timestamp.class)
		{
			// Timestamp and Time subclass java.util.Date, so they must be tested before the Date
			// branch or they would get a date field.
			ic = new TimestampSelectionField();
		}
		else if (type == java.sql.Time.class)
		{
			// The label code " " is replaced by setLabel below.
			ic = new TimeField(" ");
		}
		else if (Date.class.isAssignableFrom(type))
		{
			ic = new DateSelectionField();
		}
		else
		{
			ic = new Field();
			// && binds tighter than ||: every primitive but char, and every Number subclass, gets
			// type number. Primitive boolean was already handled above.
			if (type.isPrimitive() && type != char.class || Number.class.isAssignableFrom(type))
			{
				ic.setType("number");
			}
		}
		// Set last, so it overrides any label a branch gave.
		ic.setLabel(columnLabel);
		ic.setMandatory(mandatory);
		return ic;
	}

	/**
	 * Makes the database be read again for the count.
	 */
	public void resetCounter()
	{
		getODBCursor().resetCounter();
	}

	/**
	 * Makes the database be read again for the rows.
	 */
	public void resetCalculations()
	{
		getODBCursor().resetCalculations();
	}

	public void removeObject(Object object) throws Exception
	{
		super.removeObject(object);
		// The count and the rows are read again after a removal.
		resetCounter();
		resetCalculations();
	}

	Action getWindowExecuteAction(Window window, String columnName, Field selectionField, String type, boolean ascending)
	{
		// Reuses CollectionTable's action class with this table as its target.
		return new CollectionTable.WindowExecuteAction(this, window, columnName, selectionField, type, ascending);
	}

	public void setPointer(String columnName, Object value, boolean ascending)
	{
		getODBCursor().setPointer(columnName, value, ascending);
	}

	protected void setSearch(String columnName, String value) throws Exception
	{
		// The type is looked up but not used; an exception from the lookup stops the filter from
		// being set.
		getDataReader().getType(columnName);
		getODBCursor().setFilter(columnName, value);
	}

	protected void clearSearch()
	{
		// Both the filter and the start pointer are cleared; the pointer goes back to ascending.
		getODBCursor().setFilter(null, null);
		getODBCursor().setPointer(null, null, true);
	}

	/**
	 * Reads the current page from the database again.
	 */
	public void reload() throws Exception
	{
		// Resetting first makes reloadPage read from the database instead of using earlier
		// results.
		resetCounter();
		resetCalculations();
		reloadPage();
	}

	/**
	 * Lists the rows from the object on, in the order of the first order column (or of the first column).
	 */
	public void setObjectPointer(Object object)
	{
		// Only the column name of the first order entry is used: " name DESC" gives "name". With
		// no order columns, the first table column is used.
		String column = orderColumns != null && orderColumns.length > 0 ? orderColumns[0].trim().split("\\s+")[0] : getColumnNames()[0];
		try
		{
			// Descending only when the first entry ends with a space and DESC in any case: "name
			// desc" is descending, "name" is ascending.
			setPointer(column, getDataReader().getValue(object, column), !(orderColumns != null && orderColumns.length > 0
				&& orderColumns[0].trim().toUpperCase().endsWith(" DESC")));
		}
		catch (Exception e)
		{
			// Reading the object's value can throw a checked exception; it is wrapped because the
			// method declares none.
			throw new IllegalStateException(e);
		}
	}

	public int getPageSize()
	{
		return getODBCursor().getPageSize();
	}
}
