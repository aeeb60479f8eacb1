package nl.quarara.esp.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Pages through the rows of a database table with plain JDBC, one bean (made with the no-argument
 * constructor and the setters) a row; a column fills the bean property of the same name (case ignored).
 * One SELECT is built from the internal filter, the search filter, the pointer and the order columns.
 */
public class ODBCursor extends Cursor
{
	private static final long serialVersionUID = 1L;

	/**
	 * Table, column and order names go into the SQL text rather than being bound as parameters. So
	 * only plain identifiers are accepted, and a table may carry one schema prefix.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");
	private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	/**
	 * An order column is a name, optionally followed by whitespace and ASC or DESC in any case.
	 */
	private static final Pattern ORDER_COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\s+(?i:ASC|DESC))?");

	/**
	 * Transient, so a deserialized cursor has a null connection.
	 */
	private final transient Connection connection;
	private final Class beanClass;
	private final ObjectDataReader dataReader;
	private final String tableName;

	private String internalFilter;
	private String filterColumn;
	private String filterValue;
	private String pointerColumn;
	private Object pointerValue;
	private boolean pointerAscending = true;
	private String[] orderColumns;

	/**
	 * Caches one count and one page. Null and -1 mean nothing has been read, and every change to
	 * the query resets both.
	 */
	private Integer count;
	private List rows;
	private int rowsOffset = -1;

	public ODBCursor(Class beanClass, Connection connection, String tableName, int pageSize)
	{
		super(pageSize);
		// The bean class is not checked here; a null one fails in
		// CommonObjectDataReader.getInstance.
		if (connection == null || tableName == null || !TABLE_NAME.matcher(tableName).matches())
		{
			throw new IllegalArgumentException("Connection " + connection + ", table " + tableName);
		}
		this.beanClass = beanClass;
		this.dataReader = CommonObjectDataReader.getInstance(beanClass);
		this.connection = connection;
		this.tableName = tableName;
	}

	/**
	 * Lists only the rows whose column value matches the value: '*' is any text, '?' any character, a
	 * backslash makes the next character literal. A null column removes the filter.
	 */
	public void setFilter(String column, String value)
	{
		// Only the name's form is checked here. A column the bean lacks fails when the WHERE
		// clause is built.
		filterColumn = checkColumn(column);
		filterValue = value;
		changed();
	}

	/**
	 * Lists the rows whose column value is at or after (ascending) or at or before the value, in that
	 * column's order. A null column removes the pointer.
	 */
	public void setPointer(String column, Object value, boolean ascending)
	{
		pointerColumn = checkColumn(column);
		// A plain java.util.Date becomes a Timestamp that keeps its milliseconds. The java.sql
		// subclasses are bound as they are.
		pointerValue = value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time
			|| value instanceof java.sql.Timestamp) ? new java.sql.Timestamp(((java.util.Date) value).getTime()) : value;
		pointerAscending = ascending;
		changed();
	}

	/**
	 * @param filter an SQL condition put in the query as it stands ("==" is read as "="); null removes it
	 */
	public void setInternalFilter(String filter)
	{
		// A blank filter counts as none. Every "==" becomes "=", including any inside string
		// literals.
		internalFilter = filter == null || filter.trim().length() == 0 ? null : filter.replace("==", "=");
		changed();
	}

	/**
	 * @param columns column names, each optionally followed by ASC or DESC; null for no order
	 */
	public void setOrderColumns(String[] columns)
	{
		for (int i = 0; columns != null && i < columns.length; i++)
		{
			// Each name is trimmed before the check and again when it is appended. A null element
			// throws NullPointerException.
			if (!ORDER_COLUMN.matcher(columns[i].trim()).matches())
			{
				throw new IllegalArgumentException("Order column: " + columns[i]);
			}
		}
		// The array is kept as given, not copied.
		orderColumns = columns;
		changed();
	}

	/**
	 * Resets the cursor to the first page and drops what was read; the search filter and the pointer
	 * are dropped too unless kept.
	 */
	public void clear(boolean keepFilter, boolean keepPointer)
	{
		if (!keepFilter)
		{
			filterColumn = null;
			filterValue = null;
		}
		if (!keepPointer)
		{
			pointerColumn = null;
			pointerValue = null;
		}
		clear();
	}

	/**
	 * Unlike clear(boolean, boolean), this keeps the search filter and the pointer.
	 */
	public void clear()
	{
		super.clear();
		resetCounter();
		resetCalculations();
	}

	/**
	 * Drops the row count read before.
	 */
	public void resetCounter()
	{
		count = null;
	}

	/**
	 * Drops the rows read before.
	 */
	public void resetCalculations()
	{
		rows = null;
		rowsOffset = -1;
	}

	private static String checkColumn(String column)
	{
		if (column != null && !COLUMN.matcher(column).matches())
		{
			throw new IllegalArgumentException("Column: " + column);
		}
		return column;
	}

	private void changed()
	{
		// The cached count and rows belong to the old query, so any change returns to page 1 and
		// drops them.
		firstPage();
		resetCounter();
		resetCalculations();
	}

	public int getCount() throws Exception
	{
		// The count uses the same WHERE clause as the pages, so the page count matches the rows
		// fetched.
		if (count == null)
		{
			List parameters = new ArrayList();
			String sql = "SELECT COUNT(*) FROM " + tableName + getWhere(parameters);
			try (PreparedStatement statement = prepare(sql, parameters); ResultSet resultSet = statement.executeQuery())
			{
				// COUNT(*) always returns exactly one row.
				resultSet.next();
				count = Integer.valueOf(resultSet.getInt(1));
			}
		}
		return count.intValue();
	}

	protected List getObjects(int offset, int length) throws Exception
	{
		// A cached page is reused when the offset matches; the length is not compared.
		if (rows != null && rowsOffset == offset)
		{
			return rows;
		}
		List parameters = new ArrayList();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName).append(getWhere(parameters));
		String separator = " ORDER BY ";
		// The pointer column sorts first, in the pointer's direction, so the >= or <= condition
		// and the order agree. Order columns only break ties.
		if (pointerColumn != null)
		{
			sql.append(separator).append(pointerColumn).append(pointerAscending ? " ASC" : " DESC");
			separator = ", ";
		}
		for (int i = 0; orderColumns != null && i < orderColumns.length; i++)
		{
			sql.append(separator).append(orderColumns[i].trim());
			separator = ", ";
		}
		// These two parameters come after the WHERE parameters, matching where their placeholders
		// sit in the text.
		sql.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
		parameters.add(Integer.valueOf(offset));
		parameters.add(Integer.valueOf(length));
		List list = new ArrayList();
		try (PreparedStatement statement = prepare(sql.toString(), parameters); ResultSet resultSet = statement.executeQuery())
		{
			ResultSetMetaData meta = resultSet.getMetaData();
			// Indexed by JDBC column number, which starts at 1, so slot 0 stays empty. A column
			// without a matching setter keeps null and is skipped.
			Method[] setters = new Method[meta.getColumnCount() + 1];
			Class[] types = new Class[setters.length];
			PropertyDescriptor[] properties = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
			for (int i = 1; i < setters.length; i++)
			{
				for (int j = 0; j < properties.length; j++)
				{
					// Matched by column label with case ignored; if two properties match, the last
					// one wins.
					if (properties[j].getWriteMethod() != null && properties[j].getName().equalsIgnoreCase(meta.getColumnLabel(i)))
					{
						setters[i] = properties[j].getWriteMethod();
						// Primitive types are wrapped, int to Integer, so isInstance works on the
						// boxed values JDBC returns.
						types[i] = MethodType.methodType(dataReader.getType(properties[j].getName())).wrap().returnType();
					}
				}
			}
			while (resultSet.next())
			{
				// The bean class needs an accessible no-argument constructor.
				Object bean = beanClass.getDeclaredConstructor().newInstance();
				for (int i = 1; i < setters.length; i++)
				{
					Object value = setters[i] == null ? null : resultSet.getObject(i);
					// A value of another type is converted by the driver through getObject with a
					// class; an unsupported conversion throws SQLException.
					if (value != null && !types[i].isInstance(value))
					{
						value = resultSet.getObject(i, types[i]);
					}
					// SQL NULL leaves the property at its default, so a primitive setter never
					// receives null.
					if (value != null)
					{
						setters[i].invoke(bean, value);
					}
				}
				list.add(bean);
			}
		}
		// Only the last page read is cached.
		rows = list;
		rowsOffset = offset;
		return list;
	}

	private String getWhere(List parameters) throws Exception
	{
		ArrayList conditions = new ArrayList();
		if (internalFilter != null)
		{
			conditions.add("(" + internalFilter + ")");
		}
		// A filter column without a value adds no condition.
		if (filterColumn != null && filterValue != null)
		{
			Class type = dataReader.getType(filterColumn);
			// Text columns always use LIKE. Other types use = when the text parses as that type:
			// "42" on an Integer column gives "col = 42", while "4*" gives "CAST(col AS VARCHAR)
			// LIKE '4%'".
			Object value = type == String.class ? null : toType(filterValue, type);
			if (value != null)
			{
				conditions.add(filterColumn + " = ?");
				parameters.add(value);
			}
			else
			{
				// The backslash escape matches what toLikePattern writes. The cast lets wildcards
				// work on numbers and dates.
				conditions.add((type == String.class ? filterColumn : "CAST(" + filterColumn + " AS VARCHAR)") + " LIKE ? ESCAPE '\\'");
				parameters.add(toLikePattern(filterValue));
			}
		}
		// A pointer column with a null value only orders the rows and adds no condition.
		if (pointerColumn != null && pointerValue != null)
		{
			conditions.add(pointerColumn + (pointerAscending ? " >= ?" : " <= ?"));
			parameters.add(pointerValue);
		}
		// The internal filter was parenthesised, so an OR inside it does not escape the AND.
		return conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
	}

	private PreparedStatement prepare(String sql, List parameters) throws Exception
	{
		// Parameters are bound in list order, so they must be added in the order their
		// placeholders appear.
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.size(); i++)
		{
			statement.setObject(i + 1, parameters.get(i));
		}
		return statement;
	}

	/**
	 * @return The text as a value of the type, or null when it is not one (as "*1*" for a number)
	 */
	private static Object toType(String text, Class type)
	{
		// Primitives are wrapped so the lookup finds methods such as Integer.valueOf.
		type = MethodType.methodType(type).wrap().returnType();
		try
		{
			if (type == Boolean.class)
			{
				// Only exact lowercase "true" or "false" count, because Boolean.valueOf would turn
				// any other text into false.
				return "true".equals(text) || "false".equals(text) ? Boolean.valueOf(text) : null;
			}
			if (type == java.util.Date.class)
			{
				// java.sql.Date.valueOf reads yyyy-mm-dd text.
				type = java.sql.Date.class;
			}
			try
			{
				// Tries valueOf(String) first and falls back to a String constructor; BigDecimal,
				// for example, has no valueOf(String).
				return type.getMethod("valueOf", String.class).invoke(null, text.trim());
			}
			catch (NoSuchMethodException e)
			{
				return type.getConstructor(String.class).newInstance(text.trim());
			}
		}
		catch (Exception e)
		{
			// Any parse or reflection failure means the text is not of the type, and LIKE is used
			// instead.
			return null;
		}
	}

	/**
	 * Turns the wildcards '*' and '?' into '%' and '_' and escapes the rest with a backslash.
	 */
	private static String toLikePattern(String value)
	{
		StringBuilder like = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// A backslash makes the next character literal. A trailing backslash is itself
			// literal: "\*x?" gives "*x_".
			if (c == '\\' && i + 1 < value.length())
			{
				c = value.charAt(++i);
				like.append(c == '%' || c == '_' || c == '\\' ? "\\" + c : String.valueOf(c));
			}
			else if (c == '*' || c == '?')
			{
				like.append(c == '*' ? '%' : '_');
			}
			else
			{
				// LIKE's own %, _ and backslash are escaped so they match themselves: "a_b*" gives
				// "a\_b%".
				like.append(c == '%' || c == '_' || c == '\\' ? "\\" + c : String.valueOf(c));
			}
		}
		return like.toString();
	}
}
