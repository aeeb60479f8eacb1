/*
 * Provides the shared machinery for a table of data objects that are read through an
 * ObjectDataReader and paged with a Cursor. Column labels, types and widths come from arrays set
 * by the caller, else from ObjectMeta attributes, else from the Java type the reader reports for
 * each column. The header is then built from them, and each object becomes an InnerTableRow whose
 * cells are transformed and formatted. A search panel chooses one column and feeds its input to
 * the abstract setSearch/setPointer/reload methods that subclasses implement. For ODBTable
 * subclasses, a filter panel turns rows of column/operator/value inputs into a filter string,
 * stores named filters in the SettingsStore and parses them back into rows. Column names must be
 * known before reload builds the header, and createSearch must run before the search actions or
 * transformer lookups use the search panel.
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.helpers.UserSettingsHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Cursor;
import nl.quarara.esp.util.InputComponentProvider;
import nl.quarara.esp.util.KeyedTransformer;
import nl.quarara.esp.util.Null;
import nl.quarara.esp.validators.RangeValidator;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;

/**
 * Subclasses supply the cursor-specific behaviour through the abstract methods at the end of the
 * class: getWindowExecuteAction, setPointer, setSearch, clearSearch, reload, setObjectPointer and
 * getPageSize. The inner row, search and filter classes read and write this table's fields
 * directly.
 */
public abstract class CommonTable extends AbstractTable
{
	// ** FILTERS **
	// ______________________________________________________________________________________________
	private static final String GT_VALUE = ">";
	/**
	 * Together with GT_VALUE these are the operator tokens written into stored filter strings by
	 * parseFilterPanelToString and searched for by getFilterParts when a stored filter is shown
	 * again as rows; AND_VALUE and OR_VALUE also join the conditions.
	 */
	private static final String GE_VALUE = ">=";
	private static final String LT_VALUE = "<";
	private static final String LE_VALUE = "<=";
	private static final String EQ_VALUE = "=";
	/**
	 * Older stored filters may use "==" for equality; getChangeFilterAction recognises it when
	 * splitting a stored filter, and createFilterRow turns it into EQ_VALUE before selecting it in
	 * the operator box.
	 */
	private static final String EQ_VALUE_OLD = "==";
	private static final String NE_VALUE = "!=";
	private static final String BETWEEN_VALUE = "BETWEEN";
	private static final String LIKE_VALUE = "LIKE";
	private static final String AND_VALUE = "AND";
	private static final String OR_VALUE = "OR";

	/**
	 * Display texts for the operator and and/or combo boxes. They match the values except
	 * NE_LABEL, so "<>" is shown while "!=" is stored.
	 */
	private static final String GT_LABEL = ">";
	private static final String GE_LABEL = ">=";
	private static final String LT_LABEL = "<";
	private static final String LE_LABEL = "<=";
	private static final String EQ_LABEL = "=";
	private static final String NE_LABEL = "<>";
	private static final String BETWEEN_LABEL = "BETWEEN";
	private static final String LIKE_LABEL = "LIKE";
	private static final String AND_LABEL = "AND";
	private static final String OR_LABEL = "OR";

	/**
	 * Escape character for LIKE patterns: wrapForLIKEClause puts it before a literal %, _ or | and
	 * the filter then gets an " ESCAPE '|'" suffix; createFilterRow strips that suffix and
	 * unwrapForLIKEClause removes the escapes again.
	 */
	protected static final String ESCAPE = "|";

	/**
	 * Name of the pseudo filter that FilterBox always offers first, with an empty definition.
	 * applyFilter reports it to the table as an empty filter name, and setFilterName maps a null
	 * or blank name back to it.
	 */
	private static final String TEXT_CODE_NO_FILTER = "no-filter";
	/**
	 * Reserved filter name: storeFilter rejects it in any letter case, and getFilterBeanCollection
	 * deletes any stored "TF" setting whose key1 equals it.
	 */
	private static final String TEXT_CODE_DEFAULT_FILTER = "defaultFilter";

	/**
	 * OBJECT and ROW are the keys under which setRowActionOnRow stores each row's object and row
	 * on the row's own action; getClickedTableRow and getClickedTableRowObject read them back, and
	 * InnerTableRow uses them to tell those actions apart from cell objects.
	 */
	protected static final String SELECTION_FIELD = "jSLCTNFLDjSQL";
	public static final String OBJECT = "jBJCTSTjSQL";
	public static final String ROW = "jRWSTjSQL";

	/**
	 * Type codes handed to OpenWindowAction; they become part of the label codes "tmp-" + type,
	 * "tmp-" + type + "-title" and "tmp-" + type + "-and-press-enter".
	 */
	protected static String TYPE_FIND = "find";
	protected static String TYPE_SEARCH = "search";
	protected static String TYPE_POSITION = "position";

	/**
	 * Optional metadata; when set it provides default column names, text keys for labels, field
	 * lengths for widths and field types for column types, each ahead of the reader's Java types.
	 */
	private ObjectMeta objectMeta; // ObjectManager to give some extra configulations
	/**
	 * All per-column arrays below are indexed like columnNames. They may be shorter than it or
	 * hold null entries, and the getters then fall back to derived values.
	 */
	private String[] columnLabels;
	private String[] columnTooltipCodes;
	private String[] columnNames;
	private String[] columnTypes;
	private String[] columnClasses;
	private boolean[] columnNoWraps;

	/**
	 * Widths in pixels; an entry of 0 or less means "derive it". orgColumnSizes is a copy taken
	 * before the first width sent by the browser overwrites an entry, so
	 * restoreDefaultTableSettings can put the configured widths back.
	 */
	private short[] columnSizes;
	private short[] orgColumnSizes;

	/**
	 * Template action for a click on a row; each row receives its own copy from getSimilarAction,
	 * carrying that row's object and the row itself.
	 */
	private Action rowAction;

	private nl.quarara.esp.util.ObjectDataReader dataReader;

	/**
	 * A per-column transformer takes precedence over the general one for its column; see
	 * InnerTableRow.transform.
	 */
	private nl.quarara.esp.util.Transformer generalDisplayTransformer;
	private nl.quarara.esp.util.Transformer[] displayTransformers;

	/**
	 * Created lazily by getKeyComperator when none has been set.
	 */
	private KeyComperator keyComperator;

	/**
	 * sortable is the default for every column not covered by the columnSortable array; both
	 * decide whether createTableHeader asks getTableHeaderFieldAction for a header action.
	 */
	protected boolean sortable;
	protected boolean[] columnSortable;

	/**
	 * When both are set, rowMethod.postprocesCreatedRow receives every new or restored row
	 * together with these context actions.
	 */
	private ContextAction[] rowActions;
	private TableRowMethod rowMethod;

	/**
	 * Maps a column name to a UIObject template; SearchPanel.createInputComponent clones the
	 * template for that column instead of choosing a component by type.
	 */
	protected Map inputComponents;

	/**
	 * The search field combo of the most recent createSearch call; Search and Position read its
	 * value as the column key.
	 */
	private ComboBox box;

	/**
	 * The most recently created search panel. Search, Clear, Position, getKeyedTransFormedValue
	 * and FilterPanel.setSearchButtonDefault all go through it, so they depend on createSearch
	 * having run first.
	 */
	private SearchPanel searchPanel;

	/**
	 * Clear uses the first entry as the column when it resets the pointer on a table that is not
	 * an ODBTable.
	 */
	private String[] searchFields;

	/**
	 * A {@link nl.quarara.esp.util.InputComponentProvider inputComponentProvider} for search panel
	 */
	protected InputComponentProvider filterInputComponentProvider;

	/**
	 * The {@link FilterPanel filter panel} for this table
	 */
	protected FilterPanel filterPanel;

	/**
	 * A {@link FilterBean filters} which must be automatically added to menu of the {@link nl.quarara.esp.uiobjects.CommonTable.SearchPanel searchPanel}
	 */
	protected HashMap predefinedFilters;

	/**
	 * Indicator whether default filter must be used and not can be deleted or preserved
	 */
	private boolean useDefaultFilter;

	/**
	 * Indicator that search panel of the grid is readonly. In other words table does not belong to the current user.
	 */
	private boolean filterPanelReadonly;
	
	/**
	 * Indicator that the search panel is readonly.
	 */
	private boolean filterPanelSetReadonly;
	
	/**
	 * Indicator whether action to create a new filter must be hidden.
	 */
	private boolean hideCreateFilterAction;

	/**
	 * Reload interval in milliseconds; 0 means off and isAutoReload tests for a value above 0.
	 */
	private int autoReloadInterval = 0;

	/**
	 * Looks up the shared CommonObjectDataReader for the class and delegates to the reader-based
	 * constructor.
	 */
	public CommonTable(Class clss, Cursor cursor) throws Exception
	{
		this(CommonObjectDataReader.getInstance(clss), cursor);
	}

	/**
	 * Both arguments are mandatory; either being null throws IllegalArgumentException, though the
	 * cursor has already been handed to the superclass constructor by then.
	 */
	public CommonTable(nl.quarara.esp.util.ObjectDataReader dataReader, Cursor cursor) throws Exception
	{
		super(cursor);
		this.dataReader = dataReader;
		if (dataReader == null)
			throw new IllegalArgumentException("ObjectDataReader: null");
		if (cursor == null)
			throw new IllegalArgumentException("Cursor: null");
	}

	/**
	 * @return The header of the table
	 */
	protected TableHeader getTableHeader() throws Exception
	{
		// Builds a new header on every call; nothing is cached here.
		return createTableHeader();
	}

	@SuppressWarnings("unchecked")
	public void setColumnNoWraps(boolean[] columnNoWraps)
	{
		this.columnNoWraps = columnNoWraps;
	}

	protected boolean getColumnNoWrap(int columnIndex) throws Exception
	{
		// An index beyond the array, or no array at all, means the column may wrap.
		if (columnNoWraps != null && columnNoWraps.length > columnIndex)
		{
			return columnNoWraps[columnIndex];
		}
		return false;
	}

	/**
	 * Builds one TableHeaderField per column name, in column order, with the label, type and width
	 * the fallback getters derive.
	 */
	protected TableHeader createTableHeader() throws Exception
	{
		TableHeader header = new TableHeader();

		// getColumnNames may fill columnNames from objectMeta here; without names and without
		// metadata the header cannot be built and a checked Exception is thrown.
		if (getColumnNames() == null)
		{
			throw new Exception(
				"Column names are not set!. Invoke setColumnNames(String[] columnNames) first, before invoking reload() or reloadPage()");
		}

		for (int i = 0; i < columnNames.length; i++)
		{
			TableHeaderField headerField = new TableHeaderField(getLabel(i), getColumnType(i), getColumnSize(i));
			headerField.setName(columnNames[i]);

			String toolTipLabel = getToolTipLabel(i);
			if (toolTipLabel != null)
			{
				headerField.setTooltipcode(toolTipLabel);
			}
			String cssClass = getColumnClass(i);
			if (cssClass != null)
			{
				headerField.setCSSClass(cssClass);
			}

			// The per-column flag wins when the array covers the index, otherwise the table-wide
			// flag applies. Example: columnSortable {true, false} with sortable true makes columns
			// 0 and 2 sortable but not column 1.
			if (columnSortable != null && columnSortable.length > i ? columnSortable[i] : sortable)
			{
				// A header field only gets a sort action when the subclass override returns one;
				// the default returns null, so nothing is clickable.
				final Action action = getTableHeaderFieldAction(columnNames[i]);
				if (action != null)
				{
					headerField.setAction(action);
				}
			}

			header.add(headerField);
		}
		return header;
	}

	/**
	 * Override this method to create an action when sorting, you must first allow sorting in a table otherwise this method is not even called.
	 * 
	 * @param columnName
	 * @return null when not necessary otherwise and action to handle the sorting
	 */
	protected Action getTableHeaderFieldAction(String columnName)
	{
		return null;
	}

	/**
	 * @param object The object which is in the row
	 * @return The created row
	 */
	protected TableRow createTableRow(Object object) throws Exception
	{
		// The InnerTableRow constructor already fills every cell; the row click action and the
		// rowMethod post-processing are added afterwards, in that order.
		TableRow row = new InnerTableRow(object);

		setRowActionOnRow(row, object);
		if (rowMethod != null && rowActions != null)
		{
			rowMethod.postprocesCreatedRow(row, rowActions);
		}
		return row;
	}

	@SuppressWarnings("unused")
	protected TableRow preprocesRestoreRowFromMemory(Object object, TableRow row) throws Exception
	{
		((InnerTableRow) row).updateRow();
		preprocesRestoreRowFromMemory(row);
		return row;
	}

	protected void preprocesRestoreRowFromMemory(TableRow row) throws Exception
	{
		if (rowMethod != null && rowActions != null)
		{
			rowMethod.postprocesCreatedRow(row, rowActions);
		}
	}

	private void setRowActionOnRow(TableRow row, Object object)
	{
		// Without a row action template the row gets no click action. Any exception from copying
		// the template is printed and the row is left without an action rather than failing.
		if (rowAction == null)
			return;
		try
		{
			Action action = rowAction.getSimilarAction();
			action.putObject(OBJECT, object);
			action.putObject(ROW, row);
			row.add(action);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private int getDateFormatStyle(int columnindex)
	{
		// Uses the full column width for a single date or time part.
		return getDateFormatStyle(columnindex, 1);
	}

	private int getDateFormatStyle(int columnindex, double formats)
	{
		// Falls back to a width of 100 (SHORT style) when the size lookup throws.
		int size = 100;
		try
		{
			size = getColumnSize(columnindex);
		}
		catch (Exception e)
		{
			// nothing
		}
		// The column width is divided by the number of parts sharing it. Example: a 240 px
		// timestamp column gives 240/2 = 120 for the date part (MEDIUM) and 240/1.5 = 160 for the
		// time part (LONG); at or below 100 the style is SHORT.
		if (size / formats <= 100)
		{
			return DateFormat.SHORT;
		}
		else if (size / formats >= 150)
		{
			return DateFormat.LONG;
		}
		return DateFormat.MEDIUM;

	}

	/**
	 * @param columnname
	 * @return The label for the column
	 */
	protected String getColumnLabel(String columnName)
	{
		// Unknown column names are rejected with IllegalArgumentException instead of returning
		// null.
		int index = getColumnIndex(columnName);
		if (index < 0)
		{
			throw new IllegalArgumentException("Invalid columnnName: " + columnName);
		}
		else
		{
			return getLabel(index);
		}
	}

	/**
	 * @param columnindex
	 * @return The label for the given index
	 */
	private String getLabel(int columnIndex)
	{
		// An explicit label wins. Otherwise metadata supplies a text key: the short one for
		// columns at most 140 px wide, the full one when wider or when the width lookup throws.
		// Without metadata the raw column name is the label.
		if (columnLabels != null && columnLabels.length > columnIndex && columnLabels[columnIndex] != null)
		{
			return columnLabels[columnIndex];
		}
		else
		{
			String name = getColumnName(columnIndex);
			AttributeMeta meta = getAttributeMeta(name);
			if (meta != null)
			{
				try
				{
					if (getColumnSize(columnIndex) <= 140)
					{
						return meta.getTextKeyShort();
					}
				}
				catch (Exception e)
				{
					// empty
				}

				return meta.getTextKey();
			}
			else
			{
				return name;
			}
		}

	}

	/**
	 * @param columnindex
	 * @return The label for the given index
	 */
	private String getToolTipLabel(int columnIndex)
	{
		// Returns null when no tooltip code is configured for the column, and createTableHeader
		// then sets none.
		if (columnTooltipCodes != null && columnTooltipCodes.length > columnIndex)
		{
			return columnTooltipCodes[columnIndex];
		}
		else
		{
			return null;
		}
	}

	private String getColumnClass(int columnIndex)
	{
		// Returns null when no CSS class is configured for the column, and createTableHeader then
		// leaves the header field's class alone.
		if (columnClasses != null && columnClasses.length > columnIndex)
		{
			return columnClasses[columnIndex];
		}
		else
		{
			return null;
		}
	}

	/**
	 * @param columnIndex
	 * @return The size of the column belonging the given index. When no size is present the default type some default size
	 * @throws Exception
	 */
	private int getColumnSize(int columnIndex) throws Exception
	{
		// Explicit positive sizes win. Metadata field types come next: text-like fields get ten
		// pixels per character capped at 240 (length 12 gives 120, length 30 gives 240), date/time
		// 80, timestamp 160, boolean 50. Other metadata types, or no metadata, fall through to the
		// reader's Java type.
		if (columnSizes != null && columnSizes.length > columnIndex && columnSizes[columnIndex] > 0)
		{
			return columnSizes[columnIndex];
		}
		else
		{
			AttributeMeta meta = getAttributeMeta(getColumnName(columnIndex));
			if (meta instanceof FieldMeta)
			{
				FieldMeta field = (FieldMeta) meta;
				if ("text".equals(field.getType())
					|| "password".equals(field.getType())
					|| "number".equals(field.getType())
					|| "decimal".equals(field.getType()))
				{
					return Math.min(field.getFieldLength() * 10, 240); // (standard)
				}
				else if ("date".equals(field.getType()) || "time".equals(field.getType()))
				{
					return 80; // small
				}
				else if ("timestamp".equals(field.getType()))
				{
					return 160;
				}
				else if ("boolean".equals(field.getType()))
				{
					return 50; // small
				}
			}
			// Widths by Java type: unknown type 120, Boolean/Short/Integer 70, wide numeric types
			// 120, java.util.Date, java.sql.Date and Time 100, and everything else (Timestamp
			// included) 120.
			Class returnType = dataReader.getType(columnNames[columnIndex]);
			if (returnType == null)
			{
				return 120;
			}
			if (returnType == Boolean.class)
			{
				return 70;
			}
			else if (returnType == Short.class || returnType == Integer.class)
			{
				return 70;
			}
			else if (
				returnType == Long.class
					|| returnType == BigInteger.class
					|| returnType == Double.class
					|| returnType == Float.class
					|| returnType == BigDecimal.class)
			{
				return 120;
			}
			else if (returnType == Date.class || returnType == java.sql.Date.class || returnType == Time.class)
			{
				return 100;
			}
			return 120; // standard
		}
	}

	/**
	 * @param columnIndex
	 * @return The name belonging to the column belonging the given index.
	 */
	private String getColumnName(int columnIndex)
	{
		// A null entry in columnNames yields an empty string, which getAttributeMeta will not
		// match to any attribute.
		return columnNames.length >= columnIndex && columnNames[columnIndex] != null ? columnNames[columnIndex] : "";
	}

	/**
	 * Get the attributemeta from the vegas manager
	 * 
	 * @param name The name of the field
	 * @return An AttributeMetaFields from the ObjectMeta
	 * @see nl.quarara.vegas.meta.AttributeMeta
	 * @see nl.quarara.vegas.meta.FieldMeta
	 * @see nl.quarara.vegas.meta.ObjectMeta
	 */
	protected AttributeMeta getAttributeMeta(String name)
	{
		// Linear search by exact attribute name; returns null when there is no metadata, no name,
		// or no match.
		if (objectMeta != null && name != null)
		{
			AttributeMeta[] attributes = objectMeta.getAttributes();
			for (int i = 0; i < attributes.length; i++)
			{
				if (attributes[i].getName().equals(name))
				{
					return attributes[i];
				}
			}
			return null;

		}
		else
		{
			return null;
		}
	}

	/**
	 * @param columnname
	 * @return The type of the column
	 * @throws Exception
	 */
	protected String getColumnType(String columnName) throws Exception
	{
		// Unknown column names are rejected with IllegalArgumentException.
		int index = getColumnIndex(columnName);
		if (index < 0)
		{
			throw new IllegalArgumentException("Invalid columnnName: " + columnName);
		}
		else
		{
			return getColumnType(index);

		}
	}

	/**
	 * @param columnIndex
	 * @return The type of the column belonging the given index. When no type is present a type is derived from the meta data or the data reader
	 * @throws Exception
	 */
	protected String getColumnType(int columnIndex) throws Exception
	{
		// Explicit types win. A metadata field flagged numbers-only becomes "number" whatever its
		// type, "object" becomes "text", "time" becomes "date", and any other metadata type is
		// returned as is.
		if (columnTypes != null && columnTypes.length > columnIndex && columnTypes[columnIndex] != null)
		{
			return columnTypes[columnIndex];
		}
		else
		{
			AttributeMeta meta = getAttributeMeta(getColumnName(columnIndex));
			if (meta instanceof FieldMeta)
			{
				FieldMeta field = (FieldMeta) meta;
				// If numbersonly is true assume the field is a number
				if (field.isNumbersOnly())
				{
					return "number";
				}
				else if ("object".equals(field.getType()))
				{
					return "text";
				}
				else if ("time".equals(field.getType()))
				{
					return "date";
				}
				else
				{
					return field.getType();
				}
			}
			// Maps the reader's Java type: null or String to "text", boolean types to "boolean",
			// integral types to "number", floating and BigDecimal to "decimal", java.util.Date and
			// java.sql.Date to "date". Anything else, including Time and Timestamp, is "text".
			Class returnType = dataReader.getType(columnNames[columnIndex]);
			if (returnType == null || returnType == String.class)
			{
				return "text";
			}
			else if (returnType == Boolean.class || returnType == boolean.class)
			{
				return "boolean";
			}
			else if (
				returnType == Integer.class
					|| returnType == Short.class
					|| returnType == Long.class
					|| returnType == BigInteger.class)
			{
				return "number";
			}
			else if (returnType == int.class || returnType == short.class || returnType == long.class)
			{
				return "number";
			}
			else if (returnType == Double.class || returnType == Float.class || returnType == BigDecimal.class)
			{
				return "decimal";
			}
			else if (returnType == double.class || returnType == float.class)
			{
				return "decimal";
			}
			else if (returnType == Date.class || returnType == java.sql.Date.class)
			{
				return "date";
			}
			else
			{
				return "text";
			}
		}
	}

	/**
	 * @return Is this table can be sorted
	 */
	public boolean isSortable()
	{
		return sortable;
	}

	/**
	 * @param columnSortable For each column whether it can be sorted (must be given in correct order)
	 */
	public void setColumnSortable(boolean[] columnSortable)
	{
		// Dropping the cached header forces it to be rebuilt with the new sort actions; the check
		// compares array references, so changing the contents of the array already set does not
		// clear it.
		if (this.columnSortable != columnSortable)
		{
			this.columnSortable = columnSortable;
			_header = null;
		}
	}

	/**
	 * @param labels For each column string which should be used as column header (must be given in correct order)
	 */
	public void setColumnLabels(String[] labels)
	{
		this.columnLabels = labels;
	}

	/**
	 * @param labels For each column string which should be used as column tooltip (must be given in correct order)
	 */
	public void setColumnTooltipCodes(String[] labels)
	{
		this.columnTooltipCodes = labels;
	}

	/**
	 * @param names The names of the columns, must be given in correct order
	 * @throws Exception Thrown when the dataReader does not contains the field
	 */
	public void setColumnNames(String[] names) throws Exception
	{
		// check settings
		for (int i = 0; names != null && i < names.length; i++)
		{
			// The return value is ignored; the call only checks that the reader knows each name,
			// and the first unknown name throws before columnNames changes.
			dataReader.getType(names[i]); // this fails when invalid name is passed
		}
		columnNames = names;
	}

	/**
	 * @return The labels given to each column (these labels will be rendered in the header of the table)
	 */
	public String[] getColumnLabels()
	{
		return columnLabels;
	}

	/**
	 * @return The sizes given to each column
	 */
	public short[] getColumnSizes()
	{
		return columnSizes;
	}

	/**
	 * @return The names given to each column
	 */
	public String[] getColumnNames()
	{
		// Names are derived once from the metadata's FieldMeta attributes, in metadata order, and
		// cached in columnNames. When no such attribute exists the result stays null.
		if (columnNames == null && objectMeta != null)
		{
			ArrayList list = new ArrayList();
			AttributeMeta[] meta = objectMeta.getAttributes();
			for (int i = 0; i < meta.length; i++)
			{
				if (meta[i] instanceof FieldMeta)
				{
					list.add(meta[i].getName());
				}
			}
			if (list.size() > 0)
			{
				columnNames = (String[]) list.toArray(new String[list.size()]);
			}
		}
		return columnNames;

	}

	/**
	 * @return The types given to each column
	 */
	public String[] getColumnTypes()
	{
		return columnTypes;
	}

	/**
	 * @param sizes The widths of each column
	 */
	public void setColumnSizes(short[] sizes)
	{
		this.columnSizes = sizes;
	}

	/**
	 * @param classes The css class to use for the given column
	 */
	public void setColumnClasses(String[] classes)
	{
		this.columnClasses = classes;
	}

	/**
	 * @param types The types of each column
	 */
	public void setColumnTypes(String[] types)
	{
		this.columnTypes = types;
	}

	/**
	 * @param sortable Indicator whether this table can be sorted
	 */
	public void setSortable(boolean sortable) throws Exception
	{
		// The cached header is cleared only when the flag actually changes, so header actions are
		// rebuilt once.
		if (sortable != this.sortable)
		{
			this.sortable = sortable;
			_header = null;
		}
	}

	/**
	 * Sets the action which is executed when a row is clicked
	 * 
	 * @param action The action which must be executed on the click of the row
	 */
	public void setRowAction(Action action)
	{
		this.rowAction = action;
	}

	/**
	 * @param displayTransformer The generaldisplayTransformer, the generalTableTransformer should/can contain more types (like Boolean and Integer etc) The displayTransformer will transform the value
	 *        from the internal representance to the external representance.
	 * @see setDisplayTransformers
	 */
	public void setGeneralDisplayTransformer(nl.quarara.esp.util.Transformer displayTransformer)
	{
		this.generalDisplayTransformer = displayTransformer;
	}

	/**
	 * @return label The generaldisplayTransformer, the generalTableTransformer should/can contain more types (like Boolean and Integer etc) The displayTransformer will transform the value
	 *         from the internal representance to the external representance.
	 * @see setDisplayTransformers
	 */
	public nl.quarara.esp.util.Transformer getGeneralDisplayTransformer()
	{
		return generalDisplayTransformer;
	}

	/**
	 * @param transformers The array for the table transformers
	 * @see setGeneralDisplayTransformer
	 */
	public void setDisplayTransformers(nl.quarara.esp.util.Transformer[] transformers)
	{
		this.displayTransformers = transformers;
	}

	/**
	 * @return  transformers The array for the table transformers
	 * @see setDisplayTransformers
	 * @see setGeneralDisplayTransformer
	 */
	public nl.quarara.esp.util.Transformer[] getDisplayTransformers()
	{
		return displayTransformers;
	}

	
	/**
	 * @param columnName name of the column
	 * @return The index of the column in the table otherwise -1
	 */
	public int getColumnIndex(String columnName)
	{
		// Returns the index of the first column with this exact name, or -1; columnNames must
		// already be set.
		for (int i = 0; i < columnNames.length; i++)
		{
			if (columnNames[i] != null)
			{
				if (columnNames[i].equals(columnName))
				{
					return i;
				}
			}

		}
		return -1;
	}
	
	private KeyComperator getKeyComperator()
	{
		// The default comparer treats two keys as equal only when both are non-null and equals()
		// says so, so two null keys never match.
		if (keyComperator == null)
		{
			keyComperator = new KeyComperator()
			{
				private static final long serialVersionUID = 4799973216546491692L;

				public boolean compare(Object a, Object b)
				{
					if (a != null && b != null && a.equals(b))
					{
						return true;
					}
					return false;
				}
			};
		}
		return keyComperator;
	}

	/**
	 * Simple compare on the keys of the current object and the cached rows objects. The current object must have a equals() on key.
	 * 
	 * @return True if the given object is equal to the current object when this must by this check
	 */
	@SuppressWarnings("unchecked")
	protected boolean hasSameKey(Object a, Object b)
	{
		// Delegates to the configured comparer, or to the default equals-based one when none is
		// set.
		return getKeyComperator().compare(a, b);
	}

	/**
	 * @param the keyComperator which must be used to compare the keys of the current object and the cached rows objects
	 */
	@SuppressWarnings("unused")
	public void setKeyComperator(KeyComperator keyComperator)
	{
		this.keyComperator = keyComperator;
	}

	/**
	 * Returns the addressed row (so the row where the user clicked on an Action)
	 */
	public static TableRow getClickedTableRow(DataObject object)
	{
		// Reads the row that setRowActionOnRow stored on the executed action; the result is null
		// when the executed action does not carry one.
		return (TableRow) object.getExecutedActionObject().getObject(ROW);
	}

	/**
	 * 
	 * Returns the addressed row the object of the row, so the row where the user clicked on an Action
	 * 
	 * @return Object The found object belonging to the row
	 * 
	 */
	public static Object getClickedTableRowObject(DataObject object)
	{
		// When no action was executed, the object remembered for this screen by an earlier call is
		// returned, or null.
		if (object.getExecutedActionObject() == null)
		{
			// The last clicked object is kept per session (its screen), and it is returned when no
			// action was executed.
			return clickedTableRowObjects.get(object.getScreen());
		}

		Object clickedTableRowObject = object.getExecutedActionObject().getObject(OBJECT);
		// Remembers the clicked object per screen so that later calls without an executed action
		// still find it.
		clickedTableRowObjects.put(object.getScreen(), clickedTableRowObject);
		return clickedTableRowObject;
	}

	/**
	 * Static and therefore shared by all tables; synchronized for concurrent requests and weakly
	 * keyed, so an entry goes away once its screen object is no longer strongly referenced.
	 */
	private static final Map clickedTableRowObjects = Collections.synchronizedMap(new WeakHashMap());

	protected nl.quarara.esp.util.ObjectDataReader getDataReader()
	{
		return dataReader;
	}

	/**
	 * Converts text entered in a search field into the reader's Java type for that column. Numeric
	 * primitives, BigDecimal and Integer treat an empty string as "0"; BigDecimal also accepts a
	 * decimal comma, so "12,5" becomes 12.5.
	 */
	protected Object getObjectValue(String key, String value) throws Exception
	{
		Class type = getDataReader().getType(key);
		if (type == String.class)
		{
			return value;
		}
		if (type == short.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Short(value);
		}
		if (type == int.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Integer(value);
		}
		if (type == long.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Long(value);
		}
		// Boolean(String) is true only for "true" in any case; an empty or any other string gives
		// false.
		if (type == boolean.class)
		{
			return new Boolean(value);
		}
		if (type == double.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Double(value);
		}
		if (type == float.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Float(value);
		}
		if (type == BigDecimal.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new BigDecimal(value.replace(',', '.'));
		}
		if (type == Integer.class)
		{
			if ("".equals(value))
			{
				value = "0";
			}
			return new Integer(value);
		}
		if (type == Null.class)
		{
			return value;
		}
		// Date, Time and Timestamp return an epoch-zero value for empty input; any other text is
		// returned unchanged as a String for setPointer to handle.
		if (type == Date.class)
		{
			if ("".equals(value))
			{
				return new Date(0);
			}
			return value;
		}
		if (type == Time.class)
		{
			if ("".equals(value))
			{
				return new Time(0);
			}
			return value;
		}
		if (type == Timestamp.class)
		{
			if ("".equals(value))
			{
				return new Timestamp(0);
			}
			return value;
		}
		// Other types are built through their public String constructor; those with no such
		// constructor throw, and types such as Long receive no "0" substitute, so empty input
		// makes the constructor fail through reflection.
		return type.getConstructor(new Class[] { String.class }).newInstance(new Object[] { value });
	}

	public Action createFindAction(String columnName)
	{
		// Opens a window asking for a value of the column; the ascending flag is always true for
		// these factory actions.
		return new OpenWindowAction(columnName, TYPE_FIND, true);
	}

	public Action createFindAction(String columnName, String actionLabel)
	{
		Action action = createFindAction(columnName);
		action.setLabel(actionLabel);
		return action;
	}

	public Action createPositionAction(String columnName)
	{
		return new OpenWindowAction(columnName, TYPE_POSITION, true);
	}

	public Action createPositionAction(String columnName, String actionLabel)
	{
		Action action = createPositionAction(columnName);
		action.setLabel(actionLabel);
		return action;
	}

	public Action createSearchAction(String columnName)
	{
		return new OpenWindowAction(columnName, TYPE_SEARCH, true);
	}

	public Action createSearchAction(String columnName, String actionLabel)
	{
		Action action = createSearchAction(columnName);
		// Unlike the find and position variants, the search variant passes the column label as a
		// parameter of the given label code.
		action.setLabel(actionLabel, getColumnLabel(columnName), true);
		return action;
	}

	/**
	 * The createSearch overloads all end in the seven-argument version; overloads without layout
	 * flags take them from the session Configuration, and these two also use the configured
	 * columnLabels.
	 */
	public SearchPanel createSearch() throws Exception
	{
		return createSearch(getColumnNames(), columnLabels);
	}

	public SearchPanel createSearch(boolean searchBarHorizontal, boolean icons, boolean texts) throws Exception
	{
		return createSearch(getColumnNames(), columnLabels, null, searchBarHorizontal, icons, texts);
	}

	public SearchPanel createSearch(String[] searchFields) throws Exception
	{
		return createSearch(searchFields, null, null);
	}

	public SearchPanel createSearch(String[] searchFields, boolean searchBarHorizontal, boolean icons, boolean texts) throws Exception
	{
		return createSearch(searchFields, null, null, searchBarHorizontal, icons, texts);
	}

	public SearchPanel createSearch(String[] searchFields, String[] searchFieldLabels, boolean searchBarHorizontal, boolean icons, boolean texts) throws Exception
	{
		return createSearch(searchFields, searchFieldLabels, null, searchBarHorizontal, icons, texts);
	}

	public SearchPanel createSearch(String[] searchFields, String[] labels) throws Exception
	{
		Configuration config = ESPSessionContext.getConfiguration();
		return createSearch(
				searchFields,
				labels,
				null,
				config.positionSearchPanelButtonBarHorizontalAfterSearch(),
				config.displaySearchPanelBarIcons(),
				config.displaySearchPanelBarTexts());
	}

	public SearchPanel createSearch(String[] searchFields, String[] labels, String[] filterFields) throws Exception
	{
		Configuration config = ESPSessionContext.getConfiguration();
		return createSearch(
				searchFields,
				labels,
				filterFields,
				config.positionSearchPanelButtonBarHorizontalAfterSearch(),
				config.displaySearchPanelBarIcons(),
				config.displaySearchPanelBarTexts());
	}

	/**
	 * useDefaultFilter is stored before the panels are built because the filter panel's
	 * default-filter handling reads it. The same fields serve for searching and for filtering.
	 */
	public SearchPanel createSearchWithFilterPanel(String[] searchFilterFields, boolean useDefaultFilter) throws Exception
	{
		this.useDefaultFilter = useDefaultFilter;
		return createSearch(searchFilterFields, null, searchFilterFields, null, true, true, true);
	}

	public SearchPanel createSearchWithFilterPanel(String[] searchFilterFields, String[] searchFilterFieldLabels, boolean useDefaultFilter) throws Exception
	{
		this.useDefaultFilter = useDefaultFilter;
		return createSearch(searchFilterFields, searchFilterFieldLabels, searchFilterFields, searchFilterFieldLabels, true, true, true);
	}

	public SearchPanel createSearchWithFilterPanel(String[] searchFields, String[] searchFieldLabels, String[] filterFields, boolean useDefaultFilter) throws Exception
	{
		this.useDefaultFilter = useDefaultFilter;
		return createSearch(searchFields, searchFieldLabels, filterFields, true, true, true);
	}

	public SearchPanel createSearchWithFilterPanel(String[] searchFields, String[] searchLabels, String[] filterFields, String[] filterLabels, boolean useDefaultFilter) throws Exception
	{
		this.useDefaultFilter = useDefaultFilter;
		return createSearch(searchFields, searchLabels, filterFields, filterLabels, true, true, true);
	}

	public SearchPanel createSearch(
			String[] searchFields,
			String[] searchFieldLabels,
			String[] filterFields,
			boolean searchBarHorizontal,
			boolean icons,
			boolean texts) throws Exception
	{
		return createSearch(searchFields, searchFieldLabels, filterFields, null, searchBarHorizontal, icons, texts);
	}

	public SearchPanel createSearch(
			String[] searchFields,
			String[] labels,
			String[] filterFields,
			String[] filterLabels,
			boolean searchBarHorizontal,
			boolean icons,
			boolean texts) throws Exception
	{
		// Each call replaces the search field combo; its ChangeAction rebuilds the panel whenever
		// a different column is picked.
		this.searchFields = searchFields;
		this.box = new ComboBox();
		box.add(new ChangeAction());
		box.setDiscardLabel(true);

		for (int i = 0; i < searchFields.length; i++)
		{
			// A non-blank explicit label wins, then the metadata text key, then the field name
			// itself.
			String label = searchFields[i];
			if (labels == null || labels.length <= i || labels[i] == null || labels[i].trim().equals(""))
			{
				AttributeMeta meta = getAttributeMeta(searchFields[i]);
				if (meta != null)
				{
					label = meta.getTextKey();
				}
			}
			else
			{
				label = labels[i];
			}
			Option option = new Option(label, searchFields[i]);
			box.addOption(option);
		}
		// Passing no bar lets SearchPanel.build create the default Search/Position/Clear bar.
		searchPanel = new SearchPanel(box, null, filterFields, filterLabels, searchBarHorizontal, icons, texts);
		return searchPanel;
	}

	private class ChangeAction extends Action
	{
		private static final long serialVersionUID = 214360701236730448L;

		/**
		 * Rebuilds the search panel so the input component matches the newly selected column.
		 */
		public boolean execute(DataObject dataObject) throws Exception
		{
			searchPanel.rebuild();
			return true;
		}
	}

	/**
	 * Combo of search columns, one input component for the selected column and a bar of actions,
	 * plus the table's filter panel for ODBTable tables; it is rebuilt whenever the selected
	 * column changes.
	 */
	public class SearchPanel extends Panel
	{
		private static final long serialVersionUID = -8158550055005333932L;
		private FloatBar bar;
		private KeyedTransformer defaultInputTransformer;
		private KeyedTransformer searchInputTransformer;
		private KeyedTransformer positionInputTransformer;
		private ComboBox fieldBox;
		private InputComponent inputField;
		private String defaultSearchField;
		private boolean searchBarHorizontal;
		private boolean searchBarIcons;
		private boolean searchBarTexts;
		private String[] filterFields;
		private String[] filterLabels;

		public SearchPanel(ComboBox fieldBox, FloatBar bar, String[] filterFields, boolean searchBarHorizontal, boolean searchBarIcons, boolean searchBarTexts) throws Exception
		{
			this(fieldBox, bar, filterFields, null, searchBarHorizontal, searchBarIcons, searchBarTexts);
		}

		public SearchPanel(
				ComboBox fieldBox,
				FloatBar bar,
				String[] filterFields,
				String[] filterLabels,
				boolean searchBarHorizontal,
				boolean searchBarIcons,
				boolean searchBarTexts) throws Exception
		{
			// The user's last chosen search column is read from the settings store under the table
			// name and key "DS", honouring the table's ignoreContext flag when it is set; unnamed
			// tables and sessions without a store skip this.
			SettingsStore settingsStore = ESPSessionContext.getSettingsStore();
			setCSSClass("searchPanel");
			if (ESPSessionContext.getConfiguration().forceBorderSearchPanel())
			{
				setForceBorder(true);
			}
			if (CommonTable.this.getName() != null && settingsStore != null)
			{
				if (CommonTable.this.ignoreContext != null)
				{
					defaultSearchField = settingsStore.getValue(CommonTable.this.getName(), "DS", CommonTable.this.ignoreContext.booleanValue()); //$NON-NLS-1$
				}
				else
				{
					defaultSearchField = settingsStore.getValue(CommonTable.this.getName(), "DS"); //$NON-NLS-1$
				}
			}

			this.searchBarHorizontal = searchBarHorizontal;
			this.searchBarIcons = searchBarIcons;
			this.searchBarTexts = searchBarTexts;
			this.filterFields = filterFields;
			this.filterLabels = filterLabels;
			this.fieldBox = fieldBox;

			// The stored column is only restored when the combo still offers it, so a renamed or
			// removed field falls back to the combo's current selection.
			if (defaultSearchField != null && defaultSearchField.trim().length() > 0 && fieldBox.getOptionByValue(defaultSearchField) != null)
			{
				fieldBox.setSelectedOptionValue(defaultSearchField);
			}
			// The input component must exist before build() lays it out.
			inputField = createInputComponent(fieldBox.getSelectedOptionValue());

			this.bar = bar;
			setName("searchPanel"); //$NON-NLS-1$
			build();
		}

		public SearchPanel(ComboBox fieldBox, FloatBar bar, boolean searchBarHorizontal, boolean searchBarIcons, boolean searchBarTexts) throws Exception
		{
			this(fieldBox, bar, null, null, searchBarHorizontal, searchBarIcons, searchBarTexts);
		}

		public void setDefaultSearchField(String columnName) throws Exception
		{
			// A stored user preference takes precedence over the default the program suggests.
			if (defaultSearchField == null || defaultSearchField.trim().length() == 0)
			{
				fieldBox.setSelectedOptionValue(columnName);
			}
		}

		public InputComponent getCurrentSearchInputField() throws Exception
		{
			return inputField;
		}

		/**
		 * Lays out the combo, the input field and (when horizontal) the bar on one 24 px grid row;
		 * otherwise the bar goes below the grid. Called again from rebuild after all children are
		 * removed.
		 */
		private void build() throws Exception
		{
			ESPGridLayout layout = new ESPGridLayout();
			layout.setRowHeights(new short[] { 24 });
			addUIObject(layout);
			layout.add(fieldBox, 0, 0, 1, 1, AbstractTable.GRID_FILL_NONE, AbstractTable.GRID_ANCHOR_WEST);
			layout.add(inputField, 0, 1, 1, 1, AbstractTable.GRID_FILL_NONE, AbstractTable.GRID_ANCHOR_WEST);

			// The bar is created once; a rebuild reuses the same bar and its actions.
			if (bar == null)
			{
				bar = new FloatBar();
				bar.setAction(new Search(searchBarIcons, searchBarTexts).setDefault(true));
				bar.setAction(new Position(searchBarIcons, searchBarTexts));
				bar.setAction(new Clear(searchBarIcons, searchBarTexts));
			}

			if (searchBarHorizontal)
			{
				layout.add(bar, 0, 2, 1, 1, AbstractTable.GRID_FILL_NONE, AbstractTable.GRID_ANCHOR_WEST);
			}
			else
			{
				addUIObject(bar);
			}

			// Only ODBTable tables get a filter panel. It is created once per table and only when
			// filter fields and a table name exist, and the same instance is re-added on every
			// rebuild.
			if (CommonTable.this instanceof ODBTable)
			{
				if (CommonTable.this.filterPanel == null && filterFields != null && CommonTable.this.getName() != null)
				{
					CommonTable.this.filterPanel = new FilterPanel(filterFields, filterLabels);
					CommonTable.this.filterPanel.setIgnoreContext(CommonTable.this.ignoreContext);
				}
				addUIObject(CommonTable.this.filterPanel);
			}
		}

		private void rebuild() throws Exception
		{
			String selectedOption = fieldBox.getSelectedOptionValue();
			// A new selection is persisted under "DS" so the next SearchPanel for this table
			// starts on it.
			if (selectedOption != null && !selectedOption.equals(defaultSearchField))
			{
				defaultSearchField = selectedOption;
				SettingsStore settingsStore = ESPSessionContext.getSettingsStore();

				if (CommonTable.this.getName() != null && settingsStore != null)
				{
					if (CommonTable.this.ignoreContext != null)
					{
						settingsStore.setValue(defaultSearchField, CommonTable.this.getName(), "DS", CommonTable.this.ignoreContext.booleanValue()); //$NON-NLS-1$
					}
					else
					{
						settingsStore.setValue(defaultSearchField, CommonTable.this.getName(), "DS"); //$NON-NLS-1$
					}

				}
			}
			// Type and value are captured before the input component is replaced.
			String oldSearchFieldType = inputField.getType();
			String oldSearchValue = inputField.getValue();
			boolean oldSearchFieldIsField = inputField instanceof Field;
			inputField = createInputComponent(fieldBox.getSelectedOptionValue());
			// The old text is carried over only from one plain text Field to another; values of
			// other types would not mean the same thing for a different column.
			if (inputField instanceof Field
				&& oldSearchFieldType != null
				&& inputField.getType() != null
				&& oldSearchFieldType.equals("text")
				&& inputField.getType().equals("text")
				&& oldSearchFieldIsField)
			{ // only set field value if both old and new type are 'text' (could be different key between datatypes)
				inputField.setValueAsString(oldSearchValue);
			}
			inputField.requestFocus(true);

			removeAllChildUIObjects();
			build();
		}

		@SuppressWarnings("unchecked")
		protected InputComponent createInputComponent(String columnName) throws Exception
		{
			InputComponent ic = null;

			Class type = getDataReader().getType(columnName);
			if (inputComponents != null && inputComponents.containsKey(columnName))
			{
				UIObject uiObject = (UIObject) inputComponents.get(columnName);
				if (uiObject != null)
				{
					// The template is cloned so each search panel owns its own component, cleared
					// of any value. Date pickers become mandatory and all other components
					// optional.
					ic = (InputComponent) uiObject.cloneThis();
					ic.setValue();
					ic.setType(uiObject.getType());
					if (ic instanceof ReferenceField)
					{
						((ReferenceField) ic).setDescription("");
					}
					if (ic instanceof DateSelectionField)
					{
						ic.setMandatory(true);
						ic.setLabel("");
					}
					else
					{
						ic.setMandatory(false);
					}
				}
				else
				{
					// A key mapped to null still forces a plain text Field instead of the
					// type-based choice.
					ic = new Field();
				}
			}
			else if (type == Boolean.class || type == boolean.class)
			{
				// The empty first option allows searching without a boolean value; the others
				// submit "true" or "false".
				ComboBox combo = new ComboBox();
				combo.setDiscardLabel(true);
				combo.addOption(new Option("", ""));
				combo.addOption(new Option("yes", Boolean.toString(true)));
				combo.addOption(new Option("no", Boolean.toString(false)));
				combo.setWidth("50");
				ic = combo;
			}
			else if (type == Null.class)
			{
				ic = Null.createComboBox(null);
			}
			else if (type == java.sql.Timestamp.class)
			{
				ic = new TimestampSelectionField();
				ic.setLabel("");
				ic.setMandatory(true);
			}
			else if (type == Date.class)
			{
				ic = new DateSelectionField();
				ic.setLabel("");
				ic.setMandatory(true);
			}
			else if (type == java.sql.Time.class)
			{
				ic = new TimeField(" ");
				ic.setMandatory(true);
			}
			else
			{
				ic = new Field();
				if (type == int.class
					|| type == long.class
					|| type == short.class
					|| type == float.class
					|| type == double.class
					|| Number.class.isAssignableFrom(type))
				{
					ic.setType("number");
				}
			}
			ic.setDiscardLabel(true);
			return ic;
		}

		public FloatBar getBar()
		{
			return bar;
		}

		/**
		 * Adds the specified action to the FloatBar
		 * 
		 * @param action the action to add
		 */
		public void addAction(Action action)
		{
			bar.addAction(action);
			if (!searchBarIcons)
			{
				action.setIcon(null);
			}

			if (!searchBarTexts)
			{
				action.setTooltipcode(action.getLabel());
				action.setLabel(null);
				action.setDiscardLabel(true);
			}

			if (!searchBarTexts && searchBarIcons)
			{
				action.setWidth(22);
				action.setHeight(22);
			}
		}

		public void removeAction(Action action)
		{
			bar.removeUIObject(action, false);
		}

		/**
		 * @param transformer For table In this transformer all field search values will be transformed, unless the search or position has value
		 * @see setSearchFieldInputTransformer
		 * @see setPositionFieldInputTransformer
		 */
		public void setDefaultInputTransformer(KeyedTransformer transformer)
		{
			defaultInputTransformer = transformer;
		}

		/**
		 * @param transformer For table In this transformer all field values will be transformed before they be sent to the server (will override the defaultInputTransformer) and the server
		 *        will search for it
		 * @see setDefaultInputTransformer
		 * @see setPositionFieldInputTransformer
		 */
		public void setSearchFieldInputTransformer(KeyedTransformer transformer)
		{
			searchInputTransformer = transformer;
		}

		/**
		 * @param transformer For table In this transformer all field values will be transformed before they be sent to the server (will override the defaultInputTransformer) and the server
		 *        will search for it
		 * @see setDefaultInputTransformer
		 * @see setSearchFieldInputTransformer
		 */
		public void setPositionFieldInputTransformer(KeyedTransformer transformer)
		{
			positionInputTransformer = transformer;
		}

		/**
		 * Set the width of the input-comboBox
		 * 
		 * @param width the width in px's
		 */
		public void setComboBoxWidth(int width)
		{
			// The width is passed to the combo as a string of pixels.
			fieldBox.setWidth(String.valueOf(width));
		}

	}

	/**
	 * Applies the search panel's value as a search on the selected column, then reloads the table.
	 */
	private class Search extends Action
	{
		private static final long serialVersionUID = -196501371773224499L;

		private Search(boolean searchBarIcons, boolean searchBarTexts)
		{
			super("search"); //$NON-NLS-1$
			setName("search"); //$NON-NLS-1$
			if (searchBarIcons)
			{
				setIcon("zoom_in.png");
			}

			if (!searchBarTexts)
			{
				setLabel(null);
				setDiscardLabel(true);
				setTooltipcode("search");
			}

			if (!searchBarTexts && searchBarIcons)
			{
				setWidth(22);
				setHeight(22);
			}
		}

		/**
		 * Clears the previous search first, then validates the single input component, reads its
		 * value as text and applies the search transformer.
		 */
		public boolean execute(DataObject object) throws Exception
		{
			clearSearch();
			String key = box.getValue();

			// its enough to invoke validate on searchPanel.inputField, as it is the only input component on the search panel anyway
			searchPanel.inputField.validateAll();

			String value = null; 
			if (searchPanel.inputField instanceof ComboBox)
			{
				value = ((ComboBox) searchPanel.inputField).getSelectedOptionValue();
			}
			else if (searchPanel.inputField instanceof DateSelectionField)
			{
				// Dates and times become the java.sql forms "yyyy-mm-dd" and "hh:mm:ss" through
				// toString.
				Date d = (((DateSelectionField) searchPanel.inputField).getValueAsDate());
				value = new java.sql.Date(d.getTime()).toString();
			}
			else if (searchPanel.inputField instanceof TimeField)
			{
				Time d = (((TimeField) searchPanel.inputField).getValueAsTime());
				value = new Time(d.getTime()).toString();
			}
			else if (searchPanel.inputField instanceof FormattedField)
			{
				value = ((FormattedField) searchPanel.inputField).getFormattedId();
			}
			else
			{
				value = searchPanel.inputField.getValue();
			}

			value = getKeyedTransFormedValue(key, value);

			// Combo, date and time values are exact, so only free text gets wildcard treatment.
			if (!(searchPanel.inputField instanceof ComboBox)
				&& !(searchPanel.inputField instanceof DateSelectionField)
				&& !(searchPanel.inputField instanceof TimeField))
			{
				// Surround the search expression with '*' unless it already contains
				// a wildcard ('*' or '?') that is not escaped by a backslash.

				boolean wildGooseSearch = true;
				// A '*' or '?' counts as a wildcard when the run of backslashes before it has even
				// length; x walks back over that run and x - (i - 1) is minus its length.
				for (int i = 0; i < value.length() && wildGooseSearch; i++)
				{
					if (value.charAt(i) == '*' || value.charAt(i) == '?')
					{
						// An even number of preceding backslashes leaves the wildcard unescaped.
						int x = i - 1;
						while (x >= 0 && value.charAt(x) == '\\')
						{
							x--;
						}
						// Example: for "a\*" one backslash precedes the star, so it is escaped and
						// the search becomes "*a\**"; for "a\\*" two precede it, so the star is a
						// wildcard and the value is left as typed.
						if ((x - (i - 1)) % 2 == 0)
						{
							wildGooseSearch = false;
						}
					}
				}
				if (wildGooseSearch)
				{
					value = '*' + value + '*';
				}
			}
			// Search results replace any earlier selection of rows, so existing selections are
			// undone before reloading.
			setSearch(key, value);
			if (isSelectable())
			{
				undoSelections();
			}
			reload();
			return true;

		}
	}

	/**
	 * Empties the search input and the search, resets the table's position and reloads.
	 */
	protected class Clear extends Action
	{
		private static final long serialVersionUID = -7222470279453556981L;

		public Clear(boolean searchBarIcons, boolean searchBarTexts)
		{
			super("clear"); //$NON-NLS-1$
			if (searchBarIcons)
			{
				setIcon("zoom_out.png");
			}

			if (!searchBarTexts)
			{
				setLabel(null);
				setDiscardLabel(true);
				setTooltipcode("clear");
			}

			if (!searchBarTexts && searchBarIcons)
			{
				setWidth(22);
				setHeight(22);
			}
		}

		public boolean execute(DataObject object) throws Exception
		{
			InputComponent ic = searchPanel.inputField;
			searchPanel.inputField.setValue();
			if (ic instanceof ReferenceField)
			{
				((ReferenceField) ic).setDescription("");
			}
			clearSearch();
			try
			{
				// ODBTable tables clear their cursor; other tables reset the pointer to the empty
				// value of the first search field, converted by getObjectValue (for an int column
				// that is 0). Any failure is ignored and the table is reloaded anyway.
				if (CommonTable.this instanceof ODBTable)
				{
					((ODBTable) CommonTable.this).getODBCursor().clear(false, false);
				}
				else
				{
					String key = searchFields[0];
					Object obj = getObjectValue(key, ""); //$NON-NLS-1$
					setPointer(key, obj, true);
				}
			}
			catch (Exception e)
			{
				// nothin
			}
			reload();
			return true;
		}
	}

	/**
	 * Moves the table's pointer to the first row matching the value, instead of filtering the
	 * rows.
	 */
	public class Position extends Action
	{
		private static final long serialVersionUID = -839031500499777240L;

		private Position(boolean searchBarIcons, boolean searchBarTexts)
		{
			super("position"); //$NON-NLS-1$
			if (searchBarIcons)
			{
				setIcon("bullet_go.png");
			}

			if (!searchBarTexts)
			{
				setLabel(null);
				setDiscardLabel(true);
				setTooltipcode("position");
			}

			if (!searchBarTexts && searchBarIcons)
			{
				setWidth(22);
				setHeight(22);
			}
		}

		public boolean execute(DataObject object) throws Exception
		{
			Object obj = null;
			clearSearch();
			String key = box.getValue();

			// its enough to invoke validate on searchPanel.inputField, as it is the only input component on the search panel anyway
			searchPanel.inputField.validateAll();

			String value = null;
			if (searchPanel.inputField instanceof ComboBox)
			{
				value = ((ComboBox) searchPanel.inputField).getSelectedOptionValue();
			}
			else if (searchPanel.inputField instanceof DateSelectionField)
			{
				// Date and time pickers keep their typed values, which are passed to setPointer
				// without text conversion.
				obj = ((DateSelectionField) searchPanel.inputField).getValueAsDate();
			}
			else if (searchPanel.inputField instanceof TimeField)
			{
				obj = ((TimeField) searchPanel.inputField).getValueAsTime();
			}
			else if (searchPanel.inputField instanceof FormattedField)
			{
				value = ((FormattedField) searchPanel.inputField).getFormattedId();
			}
			else
			{
				value = searchPanel.inputField.getValue();
			}

			// The position transformer wins over the default one; both the typed object and the
			// text value go through it.
			KeyedTransformer transformer = searchPanel.positionInputTransformer;
			if (transformer == null)
			{
				transformer = searchPanel.defaultInputTransformer;
			}
			if (transformer != null)
			{
				obj = transformer.transform(obj, key);
				value = String.valueOf(transformer.transform(value, key));
			}

			// Any other input is converted with getObjectValue; a conversion failure marks the
			// field invalid and raises a translated user error message naming the column.
			if (!(searchPanel.inputField instanceof DateSelectionField) && !(searchPanel.inputField instanceof TimeField))
			{
				try
				{
					obj = getObjectValue(key, value);
				}
				catch (Exception e)
				{
					searchPanel.inputField.setInvalidTag();
					throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid", key));
				}
			}
			setPointer(key, obj, true);
			reload();
			return true;
		}

	}

	/**
	 * Find, position and search window actions; the window is built on the first execute and
	 * reused afterwards, keeping the last entered value.
	 */
	protected class OpenWindowAction extends Action
	{
		private static final long serialVersionUID = -7588062128206766295L;

		private String columnName;
		private Field selectionField;
		private boolean ascending;
		private Window window;
		private String type;

		protected OpenWindowAction(String columnName, String type, boolean ascending)
		{
			setLabel("tmp-" + type, getColumnLabel(columnName), true);
			this.type = type;
			this.columnName = columnName;
			this.ascending = ascending;
		}

		private void init(DataObject object) throws Exception
		{
			window = new Window();
			window.add(new CloseWindowAction(window, null, null));

			String label = getColumnLabel(columnName);
			window.setLabel("tmp-" + type + "-title", label, true);
			window.add(new Label().setLabel("tmp-" + type + "-and-press-enter", label, true));
			

			// The value field uses the column's label and derived type, so dates get a date input
			// and numbers a number input.
			selectionField = new Field(
					getColumnLabel(columnName),
					getColumnType(columnName));
			window.add(selectionField);

			FloatBar bar = new FloatBar();
			// The subclass supplies the action that runs the find, position or search; it is made
			// the default action of the window.
			Action executeAction = getWindowExecuteAction(window, columnName, selectionField, type, ascending);
			executeAction.setDefault(true);
			bar.addAction(executeAction);
			bar.addAction(new CancelAction(window));
			window.addUIObject(bar);
			
		}

		public boolean execute(DataObject object) throws Exception
		{
			if (window == null)
			{
				init(object);
			}
			object.addUIObject(window);
			return true;
		}
	}

	protected class CancelAction extends Action
	{
		private static final long serialVersionUID = -2349065909179924059L;

		private Window window;

		public CancelAction(Window window)
		{
			super("cancel"); //$NON-NLS-1$
			this.window = window;
		}

		public boolean execute(DataObject object)
		{
			// Closes the window without running its execute action.
			window.closeWindow(object);
			return true;
		}
	}

	public CollectionTable getConfirmationTable(boolean editable) throws Exception
	{
        // Delegates with the table's page size.
        CollectionTable collectionTable = getConfirmationTable(editable, getPageSize());
 	    collectionTable.reloadPage();
 	    return collectionTable;
	}

	public CollectionTable getConfirmationTable(boolean editable, int size) throws Exception
	{
        // Wraps this table in a ConfirmationTable of the given page size and loads its first page
        // before returning it.
        CollectionTable collectionTable = new ConfirmationTable(this, editable, size);
 	    collectionTable.reloadPage();
 	    return collectionTable;
	}

	/* abstract methods */

	/**
	 * Return the action to execute the search or find action
	 * 
	 * @param window The current windowed openend
	 */
	abstract Action getWindowExecuteAction(Window window, String columnName, Field selectionField, String type, boolean ascending);

	/**
	 * Move to pointer which must be set, all records until first match are skipped
	 * Don't call this method directly it must only be called by the open window actions
	 * 
	 * @param columnName
	 * @param value
	 */
	@SuppressWarnings("unused")
	public abstract void setPointer(String columnName, Object value, boolean ascending);

	/**
	 * Set the search or find pointers
	 * Don't call this method directly it must only be called by the open window actions
	 * 
	 * @param columnName
	 * @param value
	 */
	protected abstract void setSearch(String columnName, String value) throws Exception;

	/**
	 * Clear the set search or find pointers
	 * Don't call this method directly it must only be called by the open window actions
	 * 
	 */
	protected abstract void clearSearch();

	/**
	 * Reload the current data from kernel (and remove all temporary deleted objects)
	 * @throws Exception 
	 */
	public abstract void reload() throws Exception;

	/**
	 * Set this object as the pointer of the current object
	 * 
	 * @param object
	 */
	public abstract void setObjectPointer(Object object);

	public abstract int getPageSize();

	/**
	 * Sets the given object on the row holding an equal object and on the actions of that row
	 * 
	 * @param object
	 */
	public void updateRow(Object object)
	{
		// Only the first row whose object equals the given one is updated. It receives the new
		// object and every action of that row gets it under OBJECT, but the cells are not re-read.
		Iterator iter = getRows().iterator();
		while (iter.hasNext())
		{
			TableRow row = (TableRow) iter.next();
			Object obj = row.getObject();
			if (!obj.equals(object))
			{
				continue;
			}
			row.setObject(object);

			Iterator iter2 = row.getActions(false).iterator();
			while (iter2.hasNext())
			{
				Action action = (Action) iter2.next();
				action.putObject(OBJECT, object);
			}
			break;
		}
	}

	/**
	 * Lets InnerTableRow return the outer table as an AbstractTable.
	 */
	private AbstractTable getThisTable()
	{
		return this;
	}

	/**
	 * A row whose cells are built from the outer table's columns; it can re-read its object and
	 * notify CommonRowListeners afterwards.
	 */
	private class InnerTableRow extends TableRow implements CommonRow
	{
		private static final long serialVersionUID = -4427497579487287412L;

		@SuppressWarnings("unchecked")
		private ArrayList listeners;

		public InnerTableRow(Object object) throws Exception
		{
			super.setObject(object);
			// Passing no existing cell objects makes every cell new and appended in column order.
			updateRow(null);
		}

		public AbstractTable getTable()
		{
			return getThisTable();
		}

		@SuppressWarnings("unchecked")
		private UIObject[] getColumnUIObjects() throws Exception
		{
			ArrayList list = new ArrayList();
			list = super.getUIObjects(list, null, null, false);

			for (int x = 0; x < list.size(); x++)
			{
				Object obj = list.get(x);
				if (obj instanceof CheckBox && obj == getSelectionCheckBox())
				{
					// The index is stepped back after a removal so that the element shifted into
					// this position is checked too.
					list.remove(x--);
				}
				if (obj instanceof Action && ((Action) obj).getObject(OBJECT) != null && ((Action) obj).getObject(ROW) != null)
				{
					list.remove(x--);
				}
			}
			return (UIObject[]) list.toArray(new UIObject[list.size()]);
		}

		public void updateRow() throws Exception
		{
			// Re-reads the cells in place and only then notifies listeners.
			updateRow(getColumnUIObjects());
			if (listeners != null)
			{
				for (int i = 0; i < listeners.size(); i++)
				{
					((CommonRowListener) listeners.get(i)).rowUpdated(this);
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void updateRow(UIObject[] columnUIObjects) throws Exception
		{

			// add the row data
			for (int i = 0; i < columnNames.length; i++)
			{
				boolean found = columnsToDisplay == null;
				for (int j = 0; !found && j < columnsToDisplay.length; j++)
				{
					if (columnNames[i].equals(columnsToDisplay[j]))
					{
						found = true;
					}
				}

				// get the value of the property
				Object val = null;
				if (found)
				{
					val = dataReader.getValue(object, columnNames[i]);
				}

				// An existing input component whose text already equals the raw value is left
				// untouched, so user edits in editable cells are not overwritten needlessly.
				if (columnUIObjects == null
					|| i >= columnUIObjects.length
					|| !(columnUIObjects[i] instanceof InputComponent)
					|| !((InputComponent) columnUIObjects[i]).getValue().equals(val == null ? "" : String.valueOf(val)))
				{

					Object obj = null;

					if (found)
					{
						obj = transform(i, val);
					}

					// A transformer may return a finished UIObject; anything else is formatted as
					// text here.
					if (!(obj instanceof UIObject))
					{
						String value;
						if (obj == null)
						{
							value = "";
						}
						else if (obj instanceof Timestamp)
						{
							DateFormat dtf = DateFormat.getDateTimeInstance(getDateFormatStyle(i, 2), getDateFormatStyle(i, 1.5), ESPTranslationContext.getLocale());
							value = dtf.format((Timestamp) obj);
						}
						else if (obj instanceof Time)
						{
							DateFormat dtf = DateFormat.getTimeInstance(getDateFormatStyle(i), ESPTranslationContext.getLocale());
							value = dtf.format((Time) obj);
						}
						else if (obj instanceof Date)
						{
							DateFormat df = DateFormat.getDateInstance(getDateFormatStyle(i), ESPTranslationContext.getLocale());
							value = df.format((Date) obj);
						}
						else
						{
							value = String.valueOf(obj);
						}

						// An existing input cell receives the formatted text; the row skips
						// replacing it so its component and listeners stay.
						if (columnUIObjects != null && i < columnUIObjects.length && columnUIObjects[i] instanceof InputComponent)
						{
							InputComponent component = (InputComponent) columnUIObjects[i];
							if (component.getValue().equals(obj == null ? "" : String.valueOf(obj)))
							{
								continue;
							}
							component.setValueAsString(value);
							continue;
						}
						else
						{
							// New plain cells are read-only OutputFields named after the column
							// and carrying its type and no-wrap flag.
							OutputField field = new OutputField(value);
							field.setType(getColumnType(i));
							field.setNoWrap(getColumnNoWrap(i));
							field.setName(columnNames[i]);
							obj = field;
						}
					}

					// Existing cells are replaced at the same position; a new row appends cells in
					// column order.
					if (columnUIObjects != null && i < columnUIObjects.length)
					{
						replaceUIObject(columnUIObjects[i], (UIObject) obj, false);
					}
					else
					{
						addTableData((UIObject) obj);
					}
				}
			}
		}

		/**
		 * A per-column transformer takes precedence; without either transformer the value is
		 * returned unchanged.
		 */
		private Object transform(int columnIndex, Object obj) throws Exception
		{
			if (displayTransformers != null && displayTransformers.length > columnIndex && displayTransformers[columnIndex] != null)
			{
				obj = displayTransformers[columnIndex].transform(obj);
			}
			else if (generalDisplayTransformer != null)
			{
				obj = generalDisplayTransformer.transform(obj);
			} // for all other transformers do nothing
			return obj;
		}

		/**
		 * Table rows only accept these cell types through their typed add methods; any other
		 * UIObject from a transformer throws.
		 */
		private void addTableData(UIObject obj) throws Exception
		{
			if (obj instanceof Field)
			{
				add((Field) obj);
			}
			else if (obj instanceof OutputField)
			{
				add((OutputField) obj);
			}
			else if (obj instanceof OutputAction)
			{
				add((OutputAction) obj);
			}
			else if (obj instanceof Label)
			{
				add((Label) obj);
			}
			else if (obj instanceof ComboBox)
			{
				add((ComboBox) obj);
			}
			else if (obj instanceof CheckBox)
			{
				add((CheckBox) obj);
			}
			else if (obj instanceof Image)
			{
				add((Image) obj);
			}
			else if (obj instanceof ProgressBar)
			{
				add((ProgressBar) obj);
			}
			else
			{
				throw new Exception("Can not add UIObject of type " + obj.getClass().getName() + " as table data to table row !");
			}
		}

		@SuppressWarnings("unchecked")
		public void addListener(CommonRowListener listener)
		{
			if (listener == null)
			{
				return;
			}
			if (listeners == null)
			{
				listeners = new ArrayList();
			}
			listeners.add(listener);
		}
	}

	/**
	 * Setting metadata does not clear column names already derived from earlier metadata.
	 */
	public void setVegasObjectMetaData(ObjectMeta meta)
	{
		this.objectMeta = meta;
	}

	public ObjectMeta getVegasObjectManager()
	{
		return objectMeta;
	}

	public void setRowActions(ContextAction[] rowActions)
	{
		this.rowActions = rowActions;
	}

	public ContextAction[] getRowActions()
	{
		return rowActions;
	}

	public void setRowMethod(TableRowMethod rowMethod)
	{
		this.rowMethod = rowMethod;
	}

	public TableRowMethod getRowMethod()
	{
		return rowMethod;
	}

	public void setInputComponents(Map inputComponents)
	{
		this.inputComponents = inputComponents;
	}

	@SuppressWarnings("unchecked")
	protected void updateField(Map parameterMap) throws Exception
	{
		String columnWidthPrefix = getId() + "_c"; //$NON-NLS-1$
		Iterator it = parameterMap.keySet().iterator();
		ArrayList tableHeaderFields = null;
		String reloadRequest = getId() + "_reload"; //$NON-NLS-1$
		while (it.hasNext())
		{
			String next = (String) it.next();
			if (next.startsWith(columnWidthPrefix))
			{
				try
				{
					String columnString = next.substring(columnWidthPrefix.length());
					int column = Integer.parseInt(columnString);
					// The posted index counts leading columns before the data columns: one, or two
					// when the table is selectable. Example: "<id>_c3" on a selectable table sets
					// columnSizes[1].
					column = isSelectable() ? column - 2 : column - 1;
					// The configured widths are copied once, before the first user resize, so
					// restoreDefaultTableSettings can return to them.
					if (orgColumnSizes == null)
					{
						if (columnSizes == null)
						{
							orgColumnSizes = new short[0];
						}
						else
						{
							orgColumnSizes = new short[columnSizes.length];
							for (int i = 0; i < orgColumnSizes.length; i++)
							{
								orgColumnSizes[i] = columnSizes[i];
							}
						}
					}
					if (columnSizes == null)
					{
						columnSizes = new short[column + 1];
					}
					// The width array grows to fit the index; new slots stay 0, which still means
					// "derive the width".
					if (columnSizes.length <= column)
					{
						short newColumnSizes[] = new short[column + 1];
						for (int i = 0; i < columnSizes.length; i++)
						{
							newColumnSizes[i] = columnSizes[i];
						}
						columnSizes = newColumnSizes;
					}
					String[] columnWidthArray = (String[]) parameterMap.get(next);
					String columnWidthString = columnWidthArray[0];
					// Values may arrive as "120px" or "120"; both become 120, and a value too
					// large for a short is reported and skipped.
					if (columnWidthString.endsWith("px"))
					{
						columnWidthString = columnWidthString.substring(0, columnWidthString.length() - 2);
					}
					short width = Short.parseShort(columnWidthString);
					columnSizes[column] = width;
					setSettingsChanged();

					// A cached header has its field updated directly; its field list has one extra
					// leading field when the table is selectable.
					if (_header != null)
					{
						if (tableHeaderFields == null)
						{
							tableHeaderFields = _header.getUIObjects(TableHeaderField.class, false);
						}
						((TableHeaderField)tableHeaderFields.get(isSelectable() ? column + 1 : column)).setAttribute("length", String.valueOf(width)); //$NON-NLS-1$
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(next.startsWith(reloadRequest))
			{
				autoReload();
			}
		}
		super.updateField(parameterMap);
	}

	/**
	 * Reloads the current page from scratch: an empty table is skipped, otherwise the page number
	 * is remembered, the cursor cleared and that page reloaded before the postAutoReload hook.
	 */
	public void autoReload() throws Exception
	{
		if (getCount() == 0)
		{
			return;
		}
		BigInteger page = cursor.getCurrentPageNumber();
		cursor.clear();
		reloadPage(page.intValue());
		postAutoReload();
	}

	/**
	 * Override this method to restore relations to parent objects when they get lost during the reload of the current page.
	 * @throws Exception
	 */
	public void postAutoReload() throws Exception
	{
		// do nothing
	}

	/**
	 * Puts back the widths captured before the first user resize, if any, and forgets the copy so
	 * the next resize takes a new one.
	 */
	public void restoreDefaultTableSettings() throws Exception
	{
		columnSizes = orgColumnSizes == null ? columnSizes : orgColumnSizes;
		orgColumnSizes = null;
		super.restoreDefaultTableSettings();
	}

	public Action getRowAction(){
		return rowAction;
	}

	/**
	 * The search transformer wins over the default one; the search panel must exist. Without a
	 * transformer the value is returned unchanged.
	 */
	private String getKeyedTransFormedValue(String key, String value)
	{
		KeyedTransformer transformer = searchPanel.searchInputTransformer;
		if (transformer == null)
		{
			transformer = searchPanel.defaultInputTransformer;
		}
		if (transformer != null)
		{
			return String.valueOf(transformer.transform(value, key));
		}
		return value;
	}
	
	/**
	 * Lets the user build, save, apply, edit and delete named filters for an ODBTable. Filters are
	 * kept in the settings store under the table name and key "TF", with key3 "1" marking the
	 * default one.
	 */
	private class FilterPanel extends Panel
	{
		private static final long serialVersionUID = 4287543510599145510L;

		private static final String FILTER_NAME = "filter-name";
		protected static final String CREATE_FILTER = "create-filter";
		protected static final String CHANGE_FILTER = "change-filter";
		protected static final String DELETE_FILTER = "delete-filter";
		protected static final String SAVE_FILTER = "save-filter";
		protected static final String APPLY_FILTER = "apply-filter";
		private static final String FILTER_ROW = "filter-row";
		private static final String ADD_FILTERROW = "add-filterrow";
		private static final String REMOVE_FILTERROW = "remove-filterrow";
		private static final String FILTER_REMOVE_FILTERROW = "filter-remove-filterrow";
		private static final String NEW_FILTER_DEFINITION_ROW = "newFilterDefinitionRow";
		private static final String MAIN_FILTER_DEFINITION_ROW = "mainFilterDefinitionRow";
		private static final String FILTER_GROUP = "filter-group";
		private static final String FILTER_GROUP_END_ROW = "group-end-row";
		private static final String FILTER_GROUP_START_ROW = "group-start-row";

		/**
		 * Indicates whether the last LIKE pattern needed the escape character.
		 */
		private boolean escaped = false;

		/**
		 * The columns available for the filter definition.
		 */
		private String[] columns;
		private String[] labels;

		/**
		 * The filter box with filter bean options
		 */
		private FilterBox filterBox;

		/**
		 * The settings store for storing filter beans
		 */
		private SettingsStore settingsStore;

		/**
		 * The filter bean of the active filter
		 */
		private FilterBean activeFilterBean;

		/**
		 * Indicator for abstracting from the user of the current call, to read all available filters for a
		 * {@link nl.quarara.esp.uiobjects.CommonTable}
		 */
		private Boolean ignoreContext;

		/**
		 * The default filter bean of this filter panel
		 */
		private FilterBean defaultFilter;

		/**
		 * The panel of this class
		 */
		private Panel panel = this;

		/**
		 * Reference to the search action
		 */
		private Action search;

		/**
		 * The name od the table for where a filter applies
		 */
		private String name;

		

		/**
		 * Create a new filter panel.
		 * 
		 * @param columns All available columns for the filter panel
		 * @param labels The labels of the columns for the filter panel
		 * @throws Exception
		 */
		protected FilterPanel(String[] columns, String[] labels) throws Exception
		{
			// Missing or blank labels are derived per column through createLabelForFilter.
			this.columns = columns;

			String[] lbls = new String[columns.length];

			for (int i = 0; i < lbls.length; i++)
			{
				if (labels == null || labels.length <= i || labels[i] == null || labels[i].trim().equals(""))
				{
					lbls[i] = createLabelForFilter(columns[i]);
				}
				else
				{
					lbls[i] = labels[i];
				}
			}

			this.labels = lbls;

			this.settingsStore = ESPSessionContext.getSettingsStore();
			setCSSClass("filterpanel");
			setForceBorder(true);

			name = CommonTable.this.getName();

			// Builds the filter selector row immediately; it may apply a stored default filter to
			// the table while the panel is being constructed.
			resetFilterPanelToDefault();
		}

		protected String createLabelForFilter(String columnName)
		{
			AttributeMeta meta = CommonTable.this.getAttributeMeta(columnName);
			if (meta != null)
			{
				return meta.getTextKey();
			}
			return columnName;
		}

		/**
		 * Passes the filter definition to the ODB cursor and reloads. A null bean or blank
		 * definition clears the internal filter and resets the pointer to the empty value of the
		 * first column.
		 */
		protected void applyFilter(FilterBean filterBean) throws Exception
		{
			String filter = null;
			String filterName = null;
			if (filterBean != null)
			{
				filter = filterBean.getFilter();
				filterName = filterBean.getName();
				// The no-filter pseudo filter is reported to the table as an empty filter name.
				if (TEXT_CODE_NO_FILTER.equals(filterName))
				{
					filterName = "";
				}
			}
			CommonTable.super.setFilterName(filterName);

			if (CommonTable.this instanceof ODBTotalTable)
			{
				((ODBTable) CommonTable.this).getODBCursor().setFilter(null, null);
			}

			if (filter == null || filter.trim().length() == 0)
			{
				((ODBTable) CommonTable.this).getODBCursor().setInternalFilter(null);
				setPointer(columns[0], CommonTable.this.getObjectValue(columns[0], ""), true);
			}
			else
			{
				((ODBTable) CommonTable.this).getODBCursor().setInternalFilter(filter);
			}

			((ODBTable) CommonTable.this).getODBCursor().setOrderColumns(((ODBTable) CommonTable.this).retrieve());
			CommonTable.this.setModified();

			CommonTable.this.reload();
		}

		private void addChangedFilterDefinitionListener(InputComponent ic)
		{
			// Any edit to a filter row marks the active filter as changed.
			ic.addOnChangeListener(new EventListener()
			{
				public void event(UIObject object, String type) throws Exception
				{
					setFilterChanged(true);
				}
			});
		}

		private void setFilterChanged(boolean b)
		{
			if (activeFilterBean != null) activeFilterBean.setChanged(b);
		}

		protected InputComponent createInputComponent(String columnName, String columnLabel, short typeInputComponent) throws Exception
		{
			InputComponent ic = null; 

			// A configured provider may supply the component, with type code 2 as used by
			// createFilterRow; when it returns null, the ODBTable creates one for the column.
			if (CommonTable.this.filterInputComponentProvider != null)
				ic = CommonTable.this.filterInputComponentProvider.getInputComponent(columnName, typeInputComponent);

			if (ic == null)
			{
				ic = ((ODBTable) CommonTable.this).createInputComponent(columnName, columnLabel, false);
			}

			return  ic;
		}

		protected Object getObjectValue(String columnName, String value) throws Exception
		{
			return CommonTable.this.getObjectValue(columnName, value);
		}

		protected Class getType(String columnName) throws Exception
		{
			return CommonTable.this.getDataReader().getType(columnName);
		}

		/**
		 * Rebuilds the selector row: it removes the editing and selector rows and all filter rows,
		 * reloads the filter options, then selects the active filter or, when there is none, the
		 * stored default.
		 */
		private void resetFilterPanelToDefault() throws Exception 
		{
			panel.removeUIObject(panel.getUIOBjectByName(ESPGridLayout.class, NEW_FILTER_DEFINITION_ROW), false);
			panel.removeUIObject(panel.getUIOBjectByName(ESPGridLayout.class, MAIN_FILTER_DEFINITION_ROW), false);
			removeFilterRows();
			
			ESPGridLayout grid = new ESPGridLayout();
			grid.setColumnWidths(new short[] { 100, 400, 93, 0, 20 });

			filterBox = new FilterBox();

			Collection filters = getFilterBeanCollection();
			Iterator iterator = filters.iterator();
			while (iterator.hasNext())
			{
				FilterBean filterBean = (FilterBean) iterator.next();
				// Stored filters with an empty definition are not offered.
				if (filterBean.getFilter() != null && filterBean.getFilter().trim().length() > 0)
				{ // filters without a definition are skipped
					if (filterBean.isDefault())
					{
						defaultFilter = filterBean;
					}
					filterBox.addFilter(filterBean);
				}
			}
			if (activeFilterBean == null)
			{
				// The stored default is applied only when nothing is active yet, so rebuilding
				// after an edit keeps the user's current filter.
				if (defaultFilter != null)
				{
					activeFilterBean = defaultFilter;
					setFilter(defaultFilter);
					filterBox.setSelectedOption(defaultFilter);
				}
			}
			else
			{
				filterBox.setSelectedOption(activeFilterBean);
			}

			grid.add(new Label("filter"), 0, 0, 1, 1, "");
			grid.add(filterBox, 0, 1, 1, 1, "");

			grid.add(getDeleteFilterAction(), 0, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST);
			grid.add(getCreateFilterAction(), 0, 3, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
			// The change button built here is captured by the selection action below, so that
			// action controls this very button.
			final Action changeFilterAction = getChangeFilterAction(false);
			grid.add(changeFilterAction, 0, 4, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
			grid.setName(MAIN_FILTER_DEFINITION_ROW);

			filterBox.add(new Action()
			{
				private static final long serialVersionUID = 1L;
				public boolean execute(DataObject object) throws Exception
				{
					// Choosing a filter applies it at once. A real filter shows or hides the
					// change button and, unless predefined, becomes the stored default; choosing
					// "no filter" clears the default mark and removes the filter rows.
					activeFilterBean = filterBox.getSelectedFilterBean();
					setFilter(activeFilterBean);
					if (activeFilterBean != null && activeFilterBean.getFilter().trim().length() > 0)
					{
						changeFilterAction.setHidden(activeFilterBean != null && isPredefinedFilter(activeFilterBean));
						if (!activeFilterBean.isPredefined()) storeDefaultFilter(activeFilterBean);
					}
					else
					{
						removeDefaultSettingFromFilters();
						removeFilterRows();
					}
					panel.setModified();
					return true;
				}
			});
			// While only the selector row is shown, the search panel's Search action is the
			// default action.
			setSearchButtonDefault(true);
			panel.addUIObject(grid);
		}

		/**
		 * The editing row replaces the selector row while a filter is created or changed; the name
		 * is mandatory, limited to 37 characters and read-only when creating is hidden.
		 */
		private ESPGridLayout getNewFilterDefinitionRow() throws Exception
		{
			ESPGridLayout grid = new ESPGridLayout();
			grid.setColumnWidths(new short[] { 100, 400, 93, 0, 20 });

			Field filterName = new Field("", "text", FILTER_NAME, "", 55);
			filterName.setMandatory(true);
			filterName.setMaxLength(37);
			filterName.setReadonly(hideCreateFilterAction);

			grid.add(new Label("filter"), 0, 0, 1, 1, "");
			grid.add(filterName, 0, 1, 1, 1, "");

			grid.add(getSaveFilterAction(), 0, 2, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_EAST);
			grid.add(getApplyFilterAction(), 0, 3, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
			grid.add(getChangeFilterAction(true), 0, 4, 1, 1, "", ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
			grid.setName(NEW_FILTER_DEFINITION_ROW);
			return grid;
		}

		private void removeFilterRows()
		{
			panel.removeUIObjects(ESPGridLayout.class, FILTER_ROW, false);
		}

		private Action getCreateFilterAction()
		{
			Action action = new Action("filter-" + CREATE_FILTER)
			{
				private static final long serialVersionUID = 4830061418250384022L;

				// Opens the editing row with one empty AND condition and focuses the name field;
				// the change button is shown so the editor can be collapsed again.
				public boolean execute(DataObject object) throws Exception
				{
					showEditFilterPanel();
					final Action changeFilterAction = (Action) panel.getUIOBjectByName(Action.class, CHANGE_FILTER, true);
					if (changeFilterAction != null)
					{
						changeFilterAction.setHidden(false); // if an add button is shown then a change (collapse) button is also shown
					}

					panel.addUIObject(createFilterRow(null, AND_VALUE));
					panel.setModified();
					((Field) panel.getUIOBjectByName(Field.class, FILTER_NAME, true)).requestFocus(true);
					return true;
				}
			};
			action.setName(CREATE_FILTER);
			action.setIcon("add.png");
			action.setHidden(hideCreateFilterAction);
			return action;
		}

		/**
		 * Header row of a filter group with buttons to remove the group and to add a row or a
		 * nested group.
		 */
		private ESPGridLayout createStartRow(UIObject group)
		{
			ESPGridLayout grid = new ESPGridLayout();
			grid.add(getRemoveFilterGroupButton(group), 0, 1, 1, 1, "");
			grid.add(getAddFilterRowButton(), 0, 2, 1, 1, "");
			grid.add(getAddGroupButton((ESPGridLayout) group, null), 0, 3, 1, 1, "");
			grid.setName(FILTER_GROUP_START_ROW);
			return grid;
		}

		private Action getDeleteFilterAction()
		{
			Action action = new Action("filter-" + DELETE_FILTER)
			{
				private static final long serialVersionUID = 4830061418250384022L;

				public boolean execute(DataObject object) throws Exception
				{
					if (activeFilterBean != null)
					{
						confirmDeleteFilter(object);
					}
					return true;
				}
			};
			action.setName(DELETE_FILTER);
			action.setIcon("cross.png");
			// Hidden without an active filter, and for filters that are not editable, have no
			// definition, are predefined, or when creating is hidden.
			action.setHidden(activeFilterBean == null ? true : !activeFilterBean.getEditable() || activeFilterBean.getFilter().trim().length() == 0 || activeFilterBean.isPredefined() || hideCreateFilterAction);
			return action;
		}

		@SuppressWarnings("boxing")
		private void confirmDeleteFilter(DataObject object)
		{
			object.addUIObject(
				new ConfirmationWindow("confirmation", "question-are-you-sure-you-want-to-delete-this-filter",
					new Action()
					{
						private static final long serialVersionUID = 1L;
	
						public boolean execute(DataObject object) throws Exception
						{
							if (activeFilterBean != null)
							{
								deleteFilter(activeFilterBean, true);
							}
							activeFilterBean = null;
							defaultFilter = null;
							setFilter(null);
	
							resetFilterPanelToDefault();
							((Action) panel.getUIOBjectByName(Action.class, CHANGE_FILTER, true)).setHidden(true);
							return true;
						}
					}));
			}
	
			@SuppressWarnings("boxing")
			private void confirmReplaceFilter(DataObject object)
			{
				object.addUIObject(
					new ConfirmationWindow("confirmation", "question-do-you-want-to-overwrite-existing-filter",
						new Action()
						{
							private static final long serialVersionUID = 1L;
		
							public boolean execute(DataObject object) throws Exception
							{
								String newFilterName = ((Field) panel.getUIOBjectByName(Field.class, FILTER_NAME, true)).getValue();
								FilterBean filter = new FilterBean(settingsStore.getUser(), newFilterName, true, parseFilterPanelToString(), true);
								storeAndSetFilter(object, filter);
		
								return true;
							}
						}));
			}
	
			private Action getSaveFilterAction()
			{
				Action action = new Action("filter-" + SAVE_FILTER)
				{
					private static final long serialVersionUID = 4830061418250384022L;
	
					// Validates the whole panel first; an existing name asks for confirmation
					// before overwriting.
					public boolean execute(DataObject object) throws Exception 
					{
						panel.validateAll();
	
						String newFilterName = ((Field) panel.getUIOBjectByName(Field.class, FILTER_NAME, true)).getValue();
						FilterBean filter = new FilterBean(settingsStore.getUser(), newFilterName, true, parseFilterPanelToString(), true);
						if (filterAlreadyExists(filter))
						{
							confirmReplaceFilter(object);
						}
						else
						{
							storeAndSetFilter(object, filter);
						}
						return true;
					}
				};
				action.setName(SAVE_FILTER);
				action.setIcon("disk.png");
				action.setHidden(hideCreateFilterAction);
				return action;
			}
	
			/**
			 * Existence is checked before storing, because storing makes it exist; only a new
			 * filter sets the table's filter name and saves the current table settings.
			 */
			private void storeAndSetFilter(DataObject object, FilterBean filterBean) throws Exception
			{
				boolean newFilter = !filterAlreadyExists(filterBean);
				storeFilter(filterBean);
				if (newFilter)
				{
					CommonTable.super.setFilterName(filterBean.getName());
					saveCurrentTableSettings();
				}
				activeFilterBean = filterBean;
				setFilter(filterBean);
			}
	
			/**
			 * A filter counts as existing when the "TF" setting stored under its name has a
			 * non-blank value; ignoreContext, when set, is passed to the store.
			 */
			private boolean filterAlreadyExists(FilterBean filterBean) throws Exception
			{
				if (ignoreContext != null)
				{
					if (settingsStore.getValue(name, "TF", filterBean.getName(), ignoreContext.booleanValue()).trim().length() > 0)
					{
						return true;
					}
				}
				else
				{
					if (settingsStore.getValue(name, "TF", filterBean.getName()).trim().length() > 0)
					{
						return true;
					}
				}
				return false;
			}
	
			private Action getApplyFilterAction()
			{
				Action action = new Action("filter-" + APPLY_FILTER)
				{
					private static final long serialVersionUID = 4830061418250384022L;
	
					public boolean execute(DataObject object) throws Exception
					{
						// Applies the definition shown in the rows without storing it; with no
						// rows a null bean clears the table's filter.
						setFilter(getFilterBeanFromFilterPanel());
						return true;
					}
				}.setDefault(true);
	
				action.setName(APPLY_FILTER);
				action.setIcon("tick.png");
				return action;
			}
	
			@SuppressWarnings("boxing")
			private FilterBean getFilterBeanFromFilterPanel() throws UserMessageCollection, Exception
			{
				ArrayList rows = panel.getUIObjects("grid-layout", FILTER_ROW, true);
				for (int i = 0; i < rows.size(); i++)
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i);
					row.validateAll();
				}
				FilterBean filterBean = null;
				if (rows.size() > 0)
				{
					String newFilterName = ((Field) panel.getUIOBjectByName(Field.class, FILTER_NAME, true)).getValue();
					filterBean = new FilterBean(settingsStore.getUser(), (newFilterName == null ? "" : newFilterName), true, parseFilterPanelToString(), false);
				}
				return filterBean;
			}
	
			/**
			 * Builds the filter string from the rows in panel order. Each condition is wrapped in
			 * parentheses and joined by the previous row's and/or; a run joined by OR gets an
			 * extra bracket pair. Example: (a = 1 OR), (a = 2 AND), (b = 3) on number fields gives
			 * "((a = 1) OR (a = 2)) AND (b = 3)".
			 */
			private String parseFilterPanelToString() throws Exception
			{
				ArrayList filterRows = getFilterRows(null);
				StringBuffer sb = new StringBuffer();
				String prevAndOrValue = "";
				String andOrValue = "";
				int openBrackets = 0;
	
				for (int i = 0; i < filterRows.size(); i++)
				{
					ESPGridLayout row = (ESPGridLayout) filterRows.get(i);
					if (sb.length() > 0)
					{
						sb.append(" " + andOrValue + " ");
					}
					sb.append("(");
					openBrackets++;
					// The extra opening bracket depends on the and/or box of the row at index i,
					// and is only checked when the join just written is not OR.
					if (i + 1 < filterRows.size() && !OR_VALUE.equals(andOrValue))
					{
						ESPGridLayout nextRow = (ESPGridLayout) filterRows.get(i);
						AndOrSelectionBox nextAndOrSelectionBox = (AndOrSelectionBox) nextRow.getFirstUIObject(AndOrSelectionBox.class, null, false);
						if (OR_VALUE.equals(nextAndOrSelectionBox.getValue()))
						{
							sb.append("(");
							openBrackets++;
						}
					}
					// Relies on the component order of createFilterRow: column box, operator box,
					// first value, second value, and/or box.
					Iterator iterator = row.getUIObjects(InputComponent.class, false).iterator();
					ComboBox columnName = (ComboBox) iterator.next();
					ComboBox selectOperator = (ComboBox) iterator.next();
					InputComponent field1 = (InputComponent) iterator.next();
					String value1 = null;
					if (field1 instanceof ComboBox)
					{
						value1 = ((ComboBox) field1).getSelectedOptionValue();
					}
					else if (field1 instanceof DateSelectionField)
					{
						Date d = (((DateSelectionField) field1).getValueAsDate());
						value1 = new java.sql.Date(d.getTime()).toString();
					}
					else if (field1 instanceof TimeField)
					{
						Time d = (((TimeField) field1).getValueAsTime());
						value1 = new Time(d.getTime()).toString();
					}
					else if (field1 instanceof FormattedField)
					{
						value1 = ((FormattedField) field1).getFormattedId();
					}
					else
					{
						value1 = field1.getValue();
					}
					// LIKE values keep their wildcards untransformed; other first values go
					// through the search transformer.
					if (!LIKE_VALUE.equals(selectOperator.getSelectedOptionValue()))
					{
						value1 = CommonTable.this.getKeyedTransFormedValue(field1.getName(), value1);
					}
					InputComponent field2 = (InputComponent) iterator.next();
					ComboBox andOrOperator = (ComboBox) iterator.next();
	
					sb.append(columnName.getSelectedOptionValue());
					sb.append(" ");
					sb.append(selectOperator.getSelectedOptionValue());
					sb.append(" ");
					
					// Numeric values must parse as BigDecimal; blank becomes "0", and invalid
					// input marks the field and raises a translated error.
					if ("decimal".equals(field1.getType()) || "number".equals(field1.getType()))
					{
						if (value1.trim().length() == 0)
						{
							value1 = "0";
						}
						try
						{
							new BigDecimal(value1.trim());
						}
						catch (NumberFormatException e)
						{
							field1.setInvalidTag();
							throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid", field1.getLanguageCode()));
						}
	
					}
					
					// Equality with an empty value compares with the empty literal ''.
					if (EQ_VALUE.equals(selectOperator.getSelectedOptionValue())
						&& value1.trim().length() == 0)
					{
						sb.append("''");
					}	
					else if (BETWEEN_VALUE.equals(selectOperator.getSelectedOptionValue()))
					{
						sb.append(quote(value1));
						sb.append(" " + AND_VALUE + " ");
						String value2 = null;
						if (field2 instanceof DateSelectionField)
						{
							Date d = (((DateSelectionField) field2).getValueAsDate());
							value2 = new java.sql.Date(d.getTime()).toString();
						}
						else if (field2 instanceof TimeField)
						{
							Time d = (((TimeField) field2).getValueAsTime());
							value2 = new Time(d.getTime()).toString();
						}
						else if (field2 instanceof FormattedField)
						{
							value2 = ((FormattedField) field2).getFormattedId();
						}
						else
						{
							value2 = field2.getValue();
						}
						value2 = CommonTable.this.getKeyedTransFormedValue(field2.getName(), value2);
	
						if ("decimal".equals(field1.getType()) || "number".equals(field1.getType()))
						{
							try
							{
								new BigDecimal(value2.trim());
							}
							catch (NumberFormatException e)
							{
								field2.setInvalidTag();
								throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate("tmp-integer-not-valid", field1.getLanguageCode()));
							}
	
						}
	
						sb.append(quote(value2));
					}
					else if (LIKE_VALUE.equals(selectOperator.getSelectedOptionValue()))
					{
						// Literal empty quotes are left out. Other LIKE values are turned into a
						// LIKE pattern and quoted directly, since wrapForLIKEClause already
						// doubles quotes; the ESCAPE suffix follows only when the pattern needed
						// it.
						String value = value1;
						// an empty quoted literal is left out
						if (!"''".equals(value) && !"\"\"".equals(value))
						{
							value = wrapForLIKEClause(value);
	
							sb.append("'" + value + "'");
							if (escaped)
							{
								sb.append(" ESCAPE '" + ESCAPE + "'");
							}
						}
					}
					else if ("decimal".equals(field1.getType()) || "number".equals(field1.getType()))
					{
						sb.append(value1);
					}
					else
					{
						sb.append(quote(value1));
					}
	
					sb.append(")");
					openBrackets--;
					prevAndOrValue = andOrValue;
					andOrValue = andOrOperator.getValue();
	
					// The OR run closes when a row joined by OR is followed by a non-OR join; any
					// brackets still open are closed after the last row.
					if (OR_VALUE.equals(prevAndOrValue) && !OR_VALUE.equals(andOrValue))
					{
						sb.append(")");
						openBrackets--;
					}
				}
				for (; openBrackets > 0; openBrackets--)
				{
					sb.append(")");
				}
				return sb.toString();
			}

			/**
			 * Puts quotes around a literal value, doubling the quotes inside it.
			 */
			private String quote(String text)
			{
				// Doubles embedded quotes: O'Brien becomes 'O''Brien'. A null text becomes the
				// literal 'null'.
				return "'" + (text == null ? null : text.replace("'", "''")) + "'";
			}
	
			/**
			 * 
			 * @param group Null is allowed
			 */
			private ArrayList getFilterRows(UIObject group)
			{
				ArrayList list = null;
				if (group != null)
				{
					list = group.getUIObjects("grid-layout", FILTER_ROW, false);
				}
				else
				{
					list = panel.getUIObjects("grid-layout", FILTER_ROW, true);
				}
				return list;
			}
	
			private Panel getFilterGroupFromFilterRow(ESPGridLayout filterRow)
			{
				// Finds the group panel directly holding the given filter row, or null when the
				// row is not inside a group.
				ArrayList filterGroups = panel.getUIObjects("grid-layout", FILTER_GROUP, true);
				for (int i = 0; i < filterGroups.size(); i++)
				{
					Panel group = (Panel) ((ESPGridLayout) filterGroups.get(i)).getFirstChildWithTag("panel");
					ArrayList rows = group.getUIObjects("grid-layout", FILTER_ROW, false);
					for (int j = 0; j < rows.size(); j++)
					{
						ESPGridLayout row = (ESPGridLayout) rows.get(j);
						if (filterRow.equals(row))
						{
							return group;
						}
					}
				}
				return null;
			}
	
			private UIObject getFilterGroupFromStartRow(UIObject row)
			{
				// Maps a group's start row back to the grid that wraps the group, or null.
				ArrayList filterGroups = panel.getUIObjects("grid-layout", FILTER_GROUP, true);
				if (filterGroups.size() > 0)
				{
					for (int i = 0; i < filterGroups.size(); i++)
					{
						Panel group = (Panel) ((ESPGridLayout) filterGroups.get(i)).getFirstChildWithTag("panel");
						ESPGridLayout rowInGroup = (ESPGridLayout) group.getUIOBjectByName(ESPGridLayout.class, FILTER_GROUP_START_ROW);
						if (row.equals(rowInGroup))
						{
							return (ESPGridLayout) filterGroups.get(i);
						}
					}
				}
				return null;
			}
	
			/**
			 * Finds the row holding the given action, matched under the given name, searching
			 * filter rows first, then group start rows, then group end rows.
			 */
			private ESPGridLayout getGridLayoutFromAction(Action action, String name)
			{
				ArrayList rows = panel.getUIObjects("grid-layout", FILTER_ROW, true);
				for (int i = 0; i < rows.size(); i++)
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i);
					if (action.equals(row.getUIOBjectByName(Action.class, name)))
					{
						return row;
					}
				}
				rows = panel.getUIObjects("grid-layout", FILTER_GROUP_START_ROW, true);
				for (int i = 0; i < rows.size(); i++)
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i);
					if (action.equals(row.getUIOBjectByName(Action.class, name)))
					{
						return row;
					}
				}
				rows = panel.getUIObjects("grid-layout", FILTER_GROUP_END_ROW, true);
				for (int i = 0; i < rows.size(); i++)
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i);
					if (action.equals(row.getUIOBjectByName(Action.class, name)))
					{
						return row;
					}
				}
				return null;
			}
	
			/**
			 * One action serves both directions: with filterIsOpen it collapses the editor back to
			 * the selector row, otherwise it opens the editor filled with the active filter's
			 * conditions.
			 */
			private Action getChangeFilterAction(final boolean filterIsOpen) throws Exception
			{
				Action action = new Action()
				{
					private static final long serialVersionUID = 4475534717833090965L;
		
					public boolean execute(DataObject object) throws Exception
					{
						if (filterIsOpen)
						{
							// Collapsing restores the read-only state that setFilterPanelReadOnly
							// fixed for the whole panel, if any.
							if (!filterPanelSetReadonly)
							{
								filterPanelReadonly = false;
							}
							else
							{
								filterPanelReadonly = true;
							}
							resetFilterPanelToDefault();
							
							ComboBox filterBox = ((ComboBox) panel.getUIOBjectByName(ComboBox.class, "filterBox", true));
							filterBox.requestFocus(true);
							
							// With "no filter" active there is nothing to edit, so the change
							// button is hidden and the table's filter cleared.
							if (activeFilterBean != null && TEXT_CODE_NO_FILTER.equals(activeFilterBean.getName()))
							{
								((Action) panel.getUIOBjectByName(Action.class, CHANGE_FILTER, true)).setHidden(true);
								setFilter(null);
							}
						}
						else
						{
							Field filterField = null;
							showEditFilterPanel();
					
							filterField = (Field) panel.getUIOBjectByName(Field.class, FILTER_NAME, true);
							filterField.setValueAsString(activeFilterBean.getName());
							filterField.setMandatory(true);
	
							// Operator tokens carry surrounding spaces so that, for example, " = "
							// is not found inside " <= " or " == ".
							String[][] filterParts = getFilterPartsAsStringArray(
									activeFilterBean.getFilter(), new String[] {
									" " + LT_VALUE + " ",
									" " + LE_VALUE + " ",
									" " + EQ_VALUE_OLD + " ",
									" " + NE_VALUE + " ",
									" " + GE_VALUE + " ",
									" " + GT_VALUE + " ",
									LIKE_VALUE,
									" " + EQ_VALUE + " ",
									"IS NOT NULL",
									"IS NULL",
									" " + BETWEEN_VALUE + " " });
							// The parts come in pairs: a condition followed by a one-element array
							// holding the and/or that joins it to the next, hence the extra i++.
							for (int i = 0; i < filterParts.length; i++)
							{
								String[] filterPart = filterParts[i];
								i++;
								String andOr = filterParts[i][0];
								ESPGridLayout layout = createFilterRow(filterPart, andOr);
								panel.addUIObject(layout);
							}
							// Non-editable filters are shown read-only, with only the change
							// button left visible.
							if (activeFilterBean != null && activeFilterBean.getEditable())
							{ // set correct readonly status
								resetFilterPanelReadOnlyParameters();
								if (filterField != null) filterField.requestFocus(true);
							}
							else
							{ // set filter panel in readonly mode
								setFilterPanelReadOnly();
							}
						}
						if(filterPanelReadonly)
							setFilterPanelReadOnly();
						
						return true;
				}
			};
			if (filterIsOpen)
			{
			action.setIcon("control_eject.png");
				action.setTooltip(LanguageHelper.getString("esp-eject"));
			}
			else
			{
				action.setIcon("control_eject_down.png");
				action.setTooltip(LanguageHelper.getString("esp-eject-down"));
			}
			action.setName(CHANGE_FILTER);
			action.setHidden(activeFilterBean == null || activeFilterBean != null && isPredefinedFilter(activeFilterBean) || activeFilterBean != null && TEXT_CODE_NO_FILTER.equals(activeFilterBean.getName()));
			return action;
		}

		/**
		 * Makes the panel read-only and hides every action except the change buttons, then gives
		 * the search panel back the default action; the flag is kept for later rebuilds.
		 */
		private void setFilterPanelReadOnly() throws Exception
		{
			filterPanel.setReadonly(true);
			Iterator iterator = filterPanel.getUIObjects(Action.class, true).iterator();
			while (iterator.hasNext())
			{
				Action action = (Action) iterator.next();
				if (!CHANGE_FILTER.equals(action.getName()))
				{
					action.setHidden(true);
				}
			}
			
			filterPanel.setSearchButtonDefault(true);

			filterPanelReadonly = true;
		}

		/**
		 * Switches the default action between the search panel's Search and the filter editor's
		 * Apply; without a search panel nothing changes.
		 */
		private void setSearchButtonDefault(boolean value)
		{
			if (searchPanel != null)
			{
				FloatBar bar = searchPanel.getBar();
				search = (Action) bar.getUIOBjectByName(Action.class, "search");
				search.setDefault(value);
			}
		}

		/**
		 * Operator choices for a filter row; equality is preselected.
		 */
		private ComboBox createSelectOperatorComboBox()
		{
			ComboBox comboBox = new ComboBox("");
			comboBox.addOption(new Option(GT_LABEL, GT_VALUE));
			comboBox.addOption(new Option(GE_LABEL, GE_VALUE));
			comboBox.addOption(new Option(LT_LABEL, LT_VALUE));
			comboBox.addOption(new Option(LE_LABEL, LE_VALUE));
			comboBox.addOption(new Option(EQ_LABEL, EQ_VALUE));
			comboBox.addOption(new Option(NE_LABEL, NE_VALUE));
			comboBox.addOption(new Option(BETWEEN_LABEL, BETWEEN_VALUE));
			comboBox.addOption(new Option(LIKE_LABEL, LIKE_VALUE));
	
			comboBox.setSelectedOptionValue(EQ_VALUE);
			comboBox.setWidth("100");
	
			return comboBox;
		}
	
		/**
		 * Returns null for an empty filter, otherwise the pairs built by getFilterParts as an
		 * array.
		 */
		private String[][] getFilterPartsAsStringArray(String filter, String[] operands)
		{
			ArrayList list = getFilterParts(filter, operands);
			return list == null ? null : (String[][]) list.toArray(new String[list.size()][]);
		}
	
		/**
		 * Walks a stored filter string from index 1, past its first "(". Each step cuts up to the
		 * nearest ") AND (" or ") OR (", strips one bracket at each end and splits the condition
		 * at an operator. Example: "(a = 1) AND (b LIKE '%x%')" gives [a, " = ", 1], [AND], [b,
		 * LIKE, " '%x%'"], [""].
		 */
		private ArrayList getFilterParts(String filter, String[] operands)
		{
			ArrayList list = null;
			int i = 1, x = 0, y = 0;
			String andOr;
	
			if (filter.trim().length() == 0)
			{
				return null;
			}
	
			while (i > 0)
			{
				andOr = "";
				x = filter.indexOf(") " + AND_VALUE + " (", i);
				y = filter.indexOf(") " + OR_VALUE + " (", i);
				if (x > -1 && (x < y || y == -1))
				{
					andOr = AND_VALUE;
				}
				if (y > -1 && (y < x || x == -1))
				{
					andOr = OR_VALUE;
					x = y;
				}
	
				// With no further joiner the rest of the string is taken without its final
				// bracket.
				String filterPart = x > 0 ? filter.substring(i, x) : filter.substring(i, filter.length() - 1);
				if (filterPart.startsWith("("))
				{
					filterPart = filterPart.substring(1);
				}
				if (filterPart.endsWith(")"))
				{
					filterPart = filterPart.substring(0, filterPart.length() - 1);
				}
				for (int j = 0; j < operands.length; j++)
				{
					y = filterPart.indexOf(operands[j]);
					if (y >= 0)
					{
						String factor1 = filterPart.substring(0, y).trim();
						String factor2 = filterPart.substring(y + operands[j].length());
						if (list == null)
						{
							list = new ArrayList(4);
						}
	
						if (operands[j].trim().equals(BETWEEN_VALUE) && factor2.indexOf(" " + AND_VALUE + " ") > 0)
						{
							int z = factor2.indexOf(" " + AND_VALUE + " ");
							// z + 5 skips the " AND " between the two bounds.
							String factor3 = factor2.substring(z + 5);
							factor2 = factor2.substring(0, z);
							list.add(new String[] { factor1, operands[j], factor2, factor3 });
						}
						else
						{
							list.add(new String[] { factor1, operands[j], factor2 });
						}
						list.add(new String[] { andOr });
					}
				}
				// The next step starts after the joiner: ") " plus the and/or word plus " (" is
				// andOr.length() + 4 characters; without a joiner x is -1 and the loop ends.
				i = x > 0 ? x + andOr.length() + 4 : x;
			}
			return list;
		}
	
		/**
		 * Builds one condition row: column box, operator box, two value inputs (the second only
		 * visible for BETWEEN), the and/or box and the remove and add buttons. When filterPart is
		 * given, the controls are filled from a parsed stored condition.
		 */
		private ESPGridLayout createFilterRow(String[] filterPart, String andOr) throws Exception
		{
			final ESPGridLayout grid = new ESPGridLayout();
			FilterFieldSelectionBox filterField = new FilterFieldSelectionBox();
			for (int i = 0; i < columns.length; i++)
			{
				filterField.addOption(labels[i], columns[i]);
			}
			if (filterPart != null)
			{
				filterField.setValueAsString(filterPart[0].trim());
			}
			Option selectedOption = filterField.getSelectedOption();
	
			// Both value inputs are created for the selected column; the first column is used when
			// filterPart is null.
			final InputComponent ic1 = createInputComponent(selectedOption.getValue(), selectedOption.getName(), (short) 2);
			ic1.setDiscardLabel(true);
			final InputComponent ic2 = createInputComponent(selectedOption.getValue(), selectedOption.getName(), (short) 2);
			ic2.setDiscardLabel(true);
			ic2.setHidden(true);
	
			final ComboBox operator = createSelectOperatorComboBox();
			final AndOrSelectionBox andOrOperator = new AndOrSelectionBox();
	
			if (filterPart != null)
			{
				if (EQ_VALUE_OLD.equals(filterPart[1].trim()))
				{
					filterPart[1] = EQ_VALUE;
				}
				operator.setValueAsString(filterPart[1].trim());
				if (LIKE_VALUE.equals(filterPart[1].trim()))
				{
					// A LIKE value has its ESCAPE suffix removed, then its quotes and LIKE pattern
					// undone, so the user sees the search pattern again.
					int z = filterPart[2].trim().indexOf("ESCAPE '" + ESCAPE + "'");
					if (z > 0)
					{
						filterPart[2] = filterPart[2].substring(0, z).trim();
					}
					String value = unwrapForLIKEClause(unquote(filterPart[2]));
					if (ic1 instanceof TimestampSelectionField)
					{
						((TimestampSelectionField) ic1).setValue(value);
					}
					else if (ic1 instanceof DateSelectionField)
					{
						((DateSelectionField) ic1).setValue(java.sql.Date.valueOf(value));
					}
					else if (ic1 instanceof TimeField)
					{
						((TimeField) ic1).setValue(Time.valueOf(value));
					}
					else
					{	
						ic1.setValueAsString(value);
					}
				}
				else
				{
					String value = unquote(filterPart[2]);
					if (ic1 instanceof TimestampSelectionField)
					{
						((TimestampSelectionField) ic1).setValue(value);
					}
					else if (ic1 instanceof DateSelectionField)
					{
						// Eight digits without dashes are read as yyyymmdd and rewritten as
						// yyyy-mm-dd for java.sql.Date.valueOf.
						if (value != null && value.length() == 8 && value.indexOf("-") < 0)
						{
							StringBuffer sb = new StringBuffer();
							sb.append(value.substring(0, 4));
							sb.append("-");
							sb.append(value.substring(4, 6));
							sb.append("-");
							sb.append(value.substring(6));
							((DateSelectionField) ic1).setValue(java.sql.Date.valueOf(sb.toString()));
						}
						else
						{
							((DateSelectionField) ic1).setValue(java.sql.Date.valueOf(value));
						}
					}
					else if (ic1 instanceof TimeField)
					{
						((TimeField) ic1).setValue(Time.valueOf(value));
					}
					else
					{	
						ic1.setValueAsString(value);
					}
				}
	
				// A fourth part only comes from BETWEEN; the second input is then shown and both
				// bounds made mandatory.
				if (filterPart.length > 3)
				{
					String value = unquote(filterPart[3]);
					if (ic2 instanceof TimestampSelectionField)
					{
						((TimestampSelectionField) ic2).setValue(value);
					}
					else if (ic2 instanceof DateSelectionField)
					{
						if (value != null && value.length() == 8 && value.indexOf("-") < 0)
						{
							StringBuffer sb = new StringBuffer();
							sb.append(value.substring(0, 4));
							sb.append("-");
							sb.append(value.substring(4, 6));
							sb.append("-");
							sb.append(value.substring(6));
							((DateSelectionField) ic2).setValue(java.sql.Date.valueOf(sb.toString()));
						}
						else
						{
							((DateSelectionField) ic2).setValue(java.sql.Date.valueOf(value));
						}
					}
					else if (ic2 instanceof TimeField)
					{
						((TimeField) ic2).setValue(Time.valueOf(value));
					}
					else
					{	
						ic2.setValueAsString(value);
					}
					ic2.setHidden(false);
					ic2.setMandatory(true);
					ic1.setMandatory(true);
				}
	
				if (andOr != null && andOr.trim().length() > 0)
				{
					andOrOperator.setValueAsString(andOr);
				}
			}
	
			if (andOr != null && andOr.trim().length() > 0)
			{
				andOrOperator.setValueAsString(andOr);
			}
			// The listener registers itself on the row's boxes in its constructor, so the created
			// object need not be kept.
			new SelectedOptionListener(filterField, ic1, ic2, operator, andOrOperator, grid );
			
			addChangedFilterDefinitionListener(ic1);
			addChangedFilterDefinitionListener(ic2);
			addChangedFilterDefinitionListener(operator);
			addChangedFilterDefinitionListener(andOrOperator);
	
			// When creating filters is hidden the column cannot be changed and the and/or choice
			// is hidden.
			filterField.setDisabled(hideCreateFilterAction);
			andOrOperator.setHidden(hideCreateFilterAction);
	
			grid.add(filterField, 0, 0, 1, 1, "");
			grid.add(operator, 0, 1, 1, 1, "");
			grid.add(ic1, 0, 2, 1, 1, "");
			grid.add(ic2, 0, 3, 1, 1, "");
			grid.add(andOrOperator, 0, 4, 1, 1, "");
			grid.add(getRemoveFilterRowButton(grid), 0, 5, 1, 1, "");
			grid.add(getAddFilterRowButton(), 0, 6, 1, 1, "");
			grid.setName(FILTER_ROW);
	
			return grid;
		}
	
		/**
		 * Keeps a filter row consistent when its column, operator or and/or changes: a new column
		 * gets new value inputs, and the second input appears only for BETWEEN.
		 */
		private class SelectedOptionListener implements EventListener
		{
			private static final long serialVersionUID = 1L;

			private ComboBox filterField;
			private InputComponent ic1;
			private InputComponent ic2;
			private ComboBox operator;
			private ESPGridLayout grid;
	
			private SelectedOptionListener(
				ComboBox filterField,
				InputComponent ic1,
				InputComponent ic2,
				ComboBox operator,
				AndOrSelectionBox andOrOperator,
				ESPGridLayout grid)
			{
				this.filterField = filterField;
				this.ic1 = ic1;
				this.ic2 = ic2;
				this.operator = operator;
				this.grid = grid;
				filterField.addOnChangeListener(this);
				operator.addOnChangeListener(this);
				andOrOperator.addOnChangeListener(this);
				// The RangeValidator tying the second input to the first is only wanted for
				// BETWEEN, and is decided once, for the operator at construction time.
				if (!BETWEEN_VALUE.equals(operator.getValue()))
				{
					for(Iterator i = ic2.getValidators().iterator(); i.hasNext(); )
					{
						Object o = i.next();
						if(o instanceof RangeValidator)
						{
							ic2.removeValidator((RangeValidator)o);
							break;
						}
						
					}
				}
				else
				{
					ic2.addValidator(new RangeValidator(ic1));
				}
			}
	
			public void event(UIObject object, String type) throws Exception
			{
				if (object == filterField)
				{
					Option selectedOption = filterField.getSelectedOption();
					// New inputs for the new column take over the grid positions of the old ones,
					// because old values may not suit the new type.
					InputComponent newIc1 = createInputComponent(selectedOption.getValue(), selectedOption.getName(), (short) 2);
					newIc1.setDiscardLabel(true);
					newIc1.setAttribute("grid-row", ic1.getAttribute("grid-row"));
					newIc1.setAttribute("grid-column", ic1.getAttribute("grid-column"));
					selectedOption = filterField.getSelectedOption();
					InputComponent newIc2 = createInputComponent(selectedOption.getValue(), selectedOption.getName(), (short) 2);
					newIc2.setDiscardLabel(true);
					newIc2.setAttribute("grid-row", ic2.getAttribute("grid-row"));
					newIc2.setAttribute("grid-column", ic2.getAttribute("grid-column"));
					grid.replaceUIObject(ic1, newIc1);
					grid.replaceUIObject(ic2, newIc2);
					ic1 = newIc1;
					ic2 = newIc2;
				}
				// Column and and/or changes can alter which neighbouring boxes must be locked.
				if (object instanceof FilterFieldSelectionBox || object instanceof AndOrSelectionBox)
				{
					resetFilterPanelReadOnlyParameters();
				}
	
				// The second input and the mandatory flags follow the operator: both inputs are
				// mandatory only for BETWEEN.
				ic2.setHidden(!BETWEEN_VALUE.equals(operator.getValue()));
				ic2.setMandatory(!ic2.isHidden());
				ic1.setMandatory(!ic2.isHidden());
				grid.setModified();
			}
		}

		private Action getAddFilterRowButton()
		{
			Action addFilterRowButton = new Action()
			{
				private static final long serialVersionUID = -6151688682484214018L;
	
				// Applies the current rows first (which validates them), then inserts an empty
				// condition after the clicked row that takes over its and/or.
				public boolean execute(DataObject object) throws Exception
				{
					setFilter(getFilterBeanFromFilterPanel());
					ESPGridLayout row = getGridLayoutFromAction(this, getName());
					AndOrSelectionBox currentAndOrSelectionBox = (AndOrSelectionBox) row.getFirstUIObject(AndOrSelectionBox.class, null, true);
					if (currentAndOrSelectionBox != null)
					{
						ESPGridLayout newFilterRow = createFilterRow(null, currentAndOrSelectionBox.getValue());
						// After OR, both column boxes are locked to the same column, so the OR
						// pair tests one column.
						if (OR_VALUE.equals(currentAndOrSelectionBox.getValue()))
						{
							FilterFieldSelectionBox filterFieldSelectionBox = (FilterFieldSelectionBox) row.getFirstUIObject(FilterFieldSelectionBox.class, null, true);
							FilterFieldSelectionBox newFilterFieldSelectionBox = (FilterFieldSelectionBox) newFilterRow.getFirstUIObject(FilterFieldSelectionBox.class, null, true);
							
							if (filterFieldSelectionBox != null)
							{
								filterFieldSelectionBox.setReadonly(true);
							}
							if (newFilterFieldSelectionBox != null)
							{
								newFilterFieldSelectionBox.setReadonly(true);
							}
							if (filterFieldSelectionBox != null && newFilterFieldSelectionBox != null)
							{
								newFilterFieldSelectionBox.setSelectedOptionValue(filterFieldSelectionBox.getSelectedOptionValue());
							}
						}
						panel.insertAfter(newFilterRow, row, false);
					}
					else
					{
						panel.insertAfter(createFilterRow(null, AND_VALUE), row, false);
					}
					resetFilterPanelReadOnlyParameters();
					setFilterChanged(true);
					return true;
				}
			}.setIcon("add.png");
			addFilterRowButton.setTooltipcode("filter-add-filterrow");
			addFilterRowButton.setName(ADD_FILTERROW);
			addFilterRowButton.setWidth(16);
			addFilterRowButton.setHidden(hideCreateFilterAction);
			return addFilterRowButton;
	
		}

		/**
		 * Slides over the panel's direct filter rows with previous, current and next. An and/or
		 * box is locked when the next row uses another column, so OR is only possible between rows
		 * on one column; a column box is locked while an OR ties it to a neighbour with the same
		 * column.
		 */
		private void resetFilterPanelReadOnlyParameters()
		{
			ArrayList rows = panel.getUIObjects("grid-layout", FILTER_ROW, false);
			FilterFieldSelectionBox prevSelectionFilterBox = null;
			FilterFieldSelectionBox currentSelectionFilterBox = null;
			FilterFieldSelectionBox nextSelectionFilterBox = null;
			AndOrSelectionBox prevAndOrSelectionBox = null;
			AndOrSelectionBox currentAndOrSelectionBox = null;
			AndOrSelectionBox nextAndOrSelectionBox = null;
			for (int i = 0; i < rows.size(); i++)
			{
				if (i == 0)
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i);
					currentSelectionFilterBox = (FilterFieldSelectionBox) row.getFirstUIObject(FilterFieldSelectionBox.class, null, true);
					currentAndOrSelectionBox = (AndOrSelectionBox) row.getFirstUIObject(AndOrSelectionBox.class, null, true);
				}
				// Example: rows (a OR), (a AND), (b) leave row 0's and/or free and its column
				// locked, lock both of row 1's boxes, and leave row 2 free.
				if (i + 1 < rows.size())
				{
					ESPGridLayout row = (ESPGridLayout) rows.get(i + 1);
					nextSelectionFilterBox = (FilterFieldSelectionBox) row.getFirstUIObject(FilterFieldSelectionBox.class, null, true);
					nextAndOrSelectionBox = (AndOrSelectionBox) row.getFirstUIObject(AndOrSelectionBox.class, null, true);
				}
				if (nextSelectionFilterBox != null)
				{
					currentAndOrSelectionBox.setReadonly(!nextSelectionFilterBox.getValue().equals(currentSelectionFilterBox.getValue()));
				}
				else
				{
					currentAndOrSelectionBox.setReadonly(false);
				}
				if (currentAndOrSelectionBox.getValue().equals(OR_VALUE) && nextSelectionFilterBox != null)
				{
					currentSelectionFilterBox.setReadonly(currentSelectionFilterBox.getValue().equals(nextSelectionFilterBox.getValue()));
				}
				else
					if (prevAndOrSelectionBox != null && prevAndOrSelectionBox.getValue().equals(OR_VALUE))
					{
						currentSelectionFilterBox.setReadonly(currentSelectionFilterBox.getValue().equals(prevSelectionFilterBox.getValue()));
					}
					else
					{
						currentSelectionFilterBox.setReadonly(false);
					}
				prevSelectionFilterBox = currentSelectionFilterBox;
				prevAndOrSelectionBox = currentAndOrSelectionBox;
				currentSelectionFilterBox = nextSelectionFilterBox;
				currentAndOrSelectionBox = nextAndOrSelectionBox;
				nextSelectionFilterBox = null;
				nextAndOrSelectionBox = null;
			}
		}

		private Action getAddGroupButton(final ESPGridLayout group, final ESPGridLayout row)
		{

			Action addGroupButton = new Action()
			{

				private static final long serialVersionUID = -6151688682484214018L;

				// The group parameters of the factory are not used here; the target group is found
				// from the clicked button's own row, and the new group goes right after that row,
				// or into the panel when no group is found.
				public boolean execute(DataObject object) throws Exception
				{
					ESPGridLayout row = getGridLayoutFromAction(this, getName());
					UIObject group = null;
					if (FILTER_GROUP_START_ROW.equals(row.getName()))
					{
						group = getFilterGroupFromStartRow(row);
					}
					else if (FILTER_ROW.equals(row.getName()))
					{
						group = getFilterGroupFromFilterRow(row);
					}
					if (group == null)
					{
						group = panel;
					}
					else if (!(group instanceof Panel))
					{
						group = group.getFirstChildWithTag("panel");
					}
					ESPGridLayout newGroup = createNewGroup();
					group.insertAfter(newGroup, row, false);
					
					return true;
				}
			}.setIcon("application_add.png");
			addGroupButton.setTooltipcode("filter-add-filtergroup");
			addGroupButton.setName("add-filtergroup");
			addGroupButton.setWidth(16);
			return addGroupButton;
		}
		
		/**
		 * A group is a grid with a bordered panel that starts with a header row, followed by an
		 * end row holding the group's and/or box and the same buttons.
		 */
		private ESPGridLayout createNewGroup() throws Exception
		{
			ESPGridLayout group = new ESPGridLayout();
			group.setName(FILTER_GROUP);

			AndOrSelectionBox andOrOperator = new AndOrSelectionBox();
			andOrOperator.setDiscardLabel(true);

			Panel groupPanel = new Panel();
			groupPanel.setCSSClass("filterGroup");
			groupPanel.setForceBorder(true);
			groupPanel.addUIObject(createStartRow(group));

			ESPGridLayout endOfGroup = new ESPGridLayout();
			endOfGroup.setName(FILTER_GROUP_END_ROW);
			endOfGroup.add(andOrOperator, 0, 0, 1, 1, "");
			endOfGroup.add(getRemoveFilterGroupButton(group), 0, 1, 1, 1, "");
			endOfGroup.add(getAddFilterRowButton(), 0, 2, 1, 1, "");
			endOfGroup.add(getAddGroupButton(group, null), 0, 3, 1, 1, "");
			
			group.add(groupPanel, 0, 0, 1, 1, "");
			group.add(endOfGroup, 0, 1, 1, 1, "");
			
			return group;
		}

		private Action getRemoveFilterGroupButton(final UIObject group)
		{
			Action removeLineButton = new Action()
			{
				private static final long serialVersionUID = -6151688682484214019L;
	
				public boolean execute(DataObject object) throws Exception
				{
					// Removes the whole group together with its rows.
					if (group != null)
					{
						panel.removeUIObject(group, true);
					}
					return true;
				}
			}.setIcon("cross.png");
			removeLineButton.setTooltipcode(FILTER_REMOVE_FILTERROW);
			removeLineButton.setWidth(16);
			removeLineButton.setName(REMOVE_FILTERROW);
			return removeLineButton;
		}
		
		private Action getRemoveFilterRowButton(final UIObject filterRow)
		{
			Action removeFilterRowButton = new Action()
			{
				private static final long serialVersionUID = -6151688682484214019L;
	
				public boolean execute(DataObject object) throws Exception
				{
					// When the removed row was joined by AND, the previous row's joiner is reset
					// to AND so no OR is left pointing at the removed row.
					AndOrSelectionBox andOrOperator = (AndOrSelectionBox) filterRow.getFirstUIObject(AndOrSelectionBox.class, null, false);
					if (andOrOperator != null && AND_VALUE.equals(andOrOperator.getValue()))
					{
						ArrayList rows = getFilterRows(panel);
						for (int i = 0; i < rows.size(); i++)
						{
							if (filterRow == rows.get(i))
							{
								if (i > 0)
								{
									ESPGridLayout prevFilterRow = (ESPGridLayout) rows.get(i - 1);
									AndOrSelectionBox prevAndOrOperator = (AndOrSelectionBox) prevFilterRow.getFirstUIObject(AndOrSelectionBox.class, null, false);
									prevAndOrOperator.setSelectedOptionValue(AND_VALUE);
								}
								break;
							}
						}
					}
	
					panel.removeUIObject(filterRow, true);
					resetFilterPanelReadOnlyParameters();
					setFilterChanged(true);
					// Rebuilds the definition from the rows that remain. With none left, deleting
					// an active filter is offered; otherwise the selector row is rebuilt and the
					// table filtered by the remaining rows, or unfiltered.
					FilterBean filterBean = getFilterBeanFromFilterPanel();
					if (filterBean == null && activeFilterBean != null)
					{
						confirmDeleteFilter(object);
					}
					else
					{
						if (filterBean == null)
						{
							resetFilterPanelToDefault();
						}
						setFilter(filterBean);
					}
					return true;
				}
			}.setIcon("cross.png");
			removeFilterRowButton.setTooltipcode(FILTER_REMOVE_FILTERROW);
			removeFilterRowButton.setWidth(16);
			removeFilterRowButton.setName(REMOVE_FILTERROW);
			removeFilterRowButton.setHidden(hideCreateFilterAction);
			return removeFilterRowButton;
		}
	
		private void showEditFilterPanel() throws Exception
		{
			// Swaps the selector row for the editing row and makes the filter's Apply action the
			// default instead of Search.
			panel.removeUIObject(panel.getUIOBjectByName(ESPGridLayout.class, MAIN_FILTER_DEFINITION_ROW), false);
			panel.addUIObject(getNewFilterDefinitionRow());
			setSearchButtonDefault(false);
		}

		public void setIgnoreContext(Boolean ignoreContext)
		{
			this.ignoreContext = ignoreContext;
		}

		public UIObject setLabel(String languageCode)
		{
			return super.setLabel(languageCode);
		}

		public String getLabel(String columnName)
		{
			return columnName;
		}

		protected Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
	
		/**
		 * Removes quotes from the start and the end of a text, if present
		 * and replaces escaped quotes ('') by just one quote.
		 *
		 * @param text a text, with or without quotes around and possibly containing escaped quotes inside
		 * @return the text without quotes around and without escaped quotes
		 */
		private String unquote(String text)
		{
			// Trims, strips one pair of surrounding quotes and collapses doubled quotes:
			// "'O''Brien'" becomes O'Brien.
			text = text.trim();
	
			// Remove leading and trailing quotes
			if (text.length() > 1 && text.startsWith("'") && text.endsWith("'"))
			{
				text = text.substring(1, text.length() - 1);
			}
	
			// Replace escaped quotes by one-quote
			int i = text.indexOf("''");
			if (i < 0)
			{
				return text;
			}
			StringBuffer sb = new StringBuffer();
			int j = 0;
			// Each step copies up to and including the first quote of a pair and skips the second.
			for (; i >= 0; i = text.indexOf("''", j))
			{
				sb.append(text.substring(j, i + 1));
				j = i + 2;
			}
			sb.append(text.substring(j));
			return sb.toString();
		}

		/**
		 * Turns a search pattern into a pattern for a LIKE-clause: '*' becomes '%', '?' becomes '_',
		 * '%', '_' and '|' are escaped with '|', quotes are doubled and a backslash before '*' or '?'
		 * keeps that character literal. A pattern without wildcards is surrounded by percent-signs.
		 *
		 * @param pattern
		 * @return wrapped pattern
		 */
		private String wrapForLIKEClause(String pattern)
		{
			// Examples: "ab" becomes "%ab%"; "a*b" becomes "a%b"; "50%" becomes "%50|%%" with
			// escaped set; "a\*" becomes "%a*%", because the literal star leaves no wildcard and
			// the pattern is wrapped.
			pattern = pattern.trim();
			StringBuffer buffer = new StringBuffer();
			escaped = false;
			boolean refined = false;
			for (int i = 0; i < pattern.length(); i++)
			{
				char c = pattern.charAt(i);
				if (c == '\\' && pattern.length() > i + 1 && (pattern.charAt(i + 1) == '?' || pattern.charAt(i + 1) == '*'))
				{
					buffer.append(pattern.charAt(++i));
				}
				else if ("%_|".indexOf(c) >= 0)
				{
					buffer.append(ESCAPE);
					buffer.append(c);
					escaped = true;
				}
				else if (c == '*')
				{
					buffer.append("%");
					refined = true;
				}
				else if (c == '?')
				{
					buffer.append("_");
					refined = true;
				}
				else if (c == '\'')
				{
					buffer.append("''");
				}
				else
				{
					buffer.append(c);
				}
			}
			if (!refined)
			{
				buffer.insert(0, "%");
				buffer.append("%");
			}
			return buffer.toString();
		}
	
		/**
		 * Turns a pattern of a LIKE-clause back into a search pattern.<br>
		 * Removes prepended and appended percent-signs,
		 * underscore-characters are replaced by questionmarks ('_' -&gt; '?'),
		 * percent-signs are replaced by asterisks ('%' -&gt; '*'),
		 * characters escaped with '|' become literal again ('|%' -&gt; '%')
		 * and literal asterisks and questionmarks are escaped with a backslash.
		 *
		 * @param pattern
		 * @return unwrapped pattern
		 */
		private String unwrapForLIKEClause(String pattern)
		{
			// Reverses wrapForLIKEClause after unquote: "%ab%" becomes "ab", "a%b" becomes "a*b",
			// "|%" becomes "%", and a literal star becomes "\*" so it is not read as a wildcard
			// again.
			pattern = pattern.trim();
	
			// If pattern starts and ends with one percent-sign, remove them
			if (pattern.length() > 1 && pattern.startsWith("%") && pattern.endsWith("%"))
			{
				pattern = pattern.substring(1, pattern.length() - 1);
			}
	
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < pattern.length();)
			{
				char c = pattern.charAt(i);
				if (c == ESCAPE.charAt(0) && pattern.length() > i + 1 && "%_|".indexOf(pattern.charAt(i + 1)) >= 0)
				{
					buffer.append(pattern.charAt(++i));
				}
				else if (c == '\\' && pattern.length() > i + 1 && pattern.charAt(i + 1) == '\\')
				{
					buffer.append(pattern.charAt(++i));
				}
				else if (c == '*' || c == '?')
				{
					buffer.append('\\');
					buffer.append(c);
				}
				else if (c == '%')
				{
					buffer.append("*");
				}
				else if (c == '_')
				{
					buffer.append("?");
				}
				else
				{
					buffer.append(c);
				}
				i++;
			}
			return buffer.toString();
		}
	
		public FilterBean getActiveFilter() throws Exception
		{
			return activeFilterBean;
		}
	
		/**
		 * Filters the table first, then shows the change button only for a non-predefined filter
		 * with a definition, and the delete button only for an editable one with a definition
		 * while creating is allowed.
		 */
		public void setFilter(FilterBean filterBean) throws Exception
		{
			applyFilter(filterBean);
			final boolean filterEditable = filterBean == null ? true : filterBean.getEditable();
			final boolean filterActivate = filterBean != null && filterBean.getFilter().trim().length() > 0;
			final Action changeFilterAction = (Action) panel.getUIOBjectByName(Action.class, CHANGE_FILTER, true);
			final Action deleteFilterAction = (Action) panel.getUIOBjectByName(Action.class, DELETE_FILTER, true);
			if (changeFilterAction != null)
			{
				changeFilterAction.setHidden(!filterActivate || filterBean.isPredefined());
			}
			if (deleteFilterAction != null)
			{
				deleteFilterAction.setHidden(!filterActivate || !filterEditable || hideCreateFilterAction);
				}
		}
	
		/**
		 * "TF" holds the definition and "TS" the table settings saved under the filter's name;
		 * includeSettings controls whether the latter go too.
		 */
		private void deleteFilter(FilterBean filterBean, boolean includeSettings) throws Exception
		{
			if (ignoreContext != null)
			{
				if (includeSettings)
				{
					settingsStore.remove(name, "TS", filterBean.getName(), ignoreContext.booleanValue());
				}
				settingsStore.remove(name, "TF", filterBean.getName(), ignoreContext.booleanValue());
			}
			else
			{
				if (includeSettings)
				{
					settingsStore.remove(name, "TS", filterBean.getName());
				}
				settingsStore.remove(name, "TF", filterBean.getName());
			}
		}
	
		private void storeFilter(FilterBean filterBean) throws Exception
		{
			// The reserved default-filter name is refused in any letter case with a user message.
			if(filterBean != null && TEXT_CODE_DEFAULT_FILTER.equalsIgnoreCase(filterBean.getName()))
				throw new UserMessageException("msg-value-preserved");
			Setting setting = UserSettingsHelper.getSetting(name, "TF", filterBean.getName());
			UserSettingsHelper.store(setting, name, "TF", filterBean.getName(), filterBean.getFilter());
		}
	
		private void storeDefaultFilter(FilterBean filterBean) throws Exception
		{
			// Default preferences are only stored for panels created with useDefaultFilter.
			if (!useDefaultFilter)
			{ // preferences must not be saved when not used
				return;
			}

			// Unmarks the previous default, deletes this filter's stored definition and saves it
			// again marked as default.
			removeDefaultSettingFromFilters();
			deleteFilter(filterBean, false);
			saveFilter(filterBean, true);
		}
	
		private void saveFilter(FilterBean filterBean, boolean asDefault) throws Exception
		{
			// The name is split over key1 and key2; key3 is "1" for the default filter and null
			// otherwise.
			String[] keys = splitNameInKey1AndKey2(filterBean.getName());

			if (ignoreContext != null)
			{
					settingsStore.setValue(filterBean.getFilter(), name, "TF", keys[0], keys[1], (asDefault ? "1" : null), ignoreContext.booleanValue());
			}
			else
			{
					settingsStore.setValue(filterBean.getFilter(), name, "TF", keys[0], keys[1], (asDefault ? "1" : null));
			}
		}
	
		/**
		 * Names longer than 35 characters are split over key1 and key2
		 * 
		 * @param key
		 * @return key1 and key2
		 */
		private String[] splitNameInKey1AndKey2(String key)
		{
			String[] keys = new String[] { key, null };
			if (key.length() > 35)
			{
				keys[0] = key.substring(0, 35);
				keys[1] = key.substring(35);
			}
			return keys;
		}


		/**
		 * Finds the first "TF" setting marked default, deletes it and saves it again without the
		 * mark; predefined filters are not saved back.
		 */
		private void removeDefaultSettingFromFilters() throws Exception
		{
			Collection settings = settingsStore.getSettings(name, "TF");
			FilterBean oldDefaultFilter = null;
			Iterator iterator = settings.iterator();

			while (iterator.hasNext())
			{
				Setting setting = (Setting) iterator.next();
				if ("1".equals(setting.getKey3()))
				{
					oldDefaultFilter = new FilterBean(setting.getUser(), setting.getKey2() == null ? setting.getKey1() : setting.getKey1() + setting.getKey2(), setting.getUserEdit(), setting.getValue(), false);
					deleteFilter(oldDefaultFilter, false);
					break;
				}
			}
			if (oldDefaultFilter != null && !isPredefinedFilter(oldDefaultFilter))
			{
				saveFilter(oldDefaultFilter, false);
			}
		}
	
		/**
		 * A filter is predefined when its name is a key of the predefinedFilters map.
		 */
		private boolean isPredefinedFilter(FilterBean oldDefaultFilter)
		{
			HashMap map = getPredefinedFilters();
			if (map != null)
			{
				Set set = map.keySet();
				Iterator iter = set.iterator();
				while (iter.hasNext())
				{
					String filterName = (String) iter.next();
					if (oldDefaultFilter.getName().equals(filterName))
					{
						return true;
					}
				}
			}
			return false;
		}
	
		/**
		 * Reads the stored filters for this table into a name-ordered TreeSet, marking the stored
		 * default, then adds the predefined ones.
		 */
		protected Collection getFilterBeanCollection() throws Exception
		{
			TreeSet set = new TreeSet();
			Collection settings = null;
			if (ignoreContext != null)
			{
				settings = settingsStore.getSettings(name, "TF", ignoreContext.booleanValue());
			}
			else
			{
				settings = settingsStore.getSettings(name, "TF");
			}
			Iterator iter = settings.iterator();
			while (iter.hasNext())
			{
				Setting setting = (Setting) iter.next();
				
				// if key1 of a filter has the value 'defaultFilter' then remove the setting (otherwise restoring settings not possible)
				// it must also not be allowed to save a filter with these value for key 1
				if (TEXT_CODE_DEFAULT_FILTER.equals(setting.getKey1()))
				{
					settingsStore.remove(name, "TF", TEXT_CODE_DEFAULT_FILTER);
				}
				// Rebuilds names that saveFilter split over key1 and key2.
				final String name = setting.getKey2() == null ? setting.getKey1() : setting.getKey1() + setting.getKey2();
				FilterBean filterBean = new FilterBean(setting.getUser(), name, setting.getUserEdit(), setting.getValue(), false);
				if ("1".equals(setting.getKey3()))
				{
					filterBean.setDefault(true);
				}
				set.add(filterBean);
			}
			addPredefinedFilters(set);
			return set;
		}
	
		/**
		 * Predefined filters are added after stored ones and are not editable; compareTo compares
		 * names only, so a predefined filter whose name matches a stored one is not added.
		 */
		private void addPredefinedFilters(TreeSet set)
		{
			// add predefined filters
			if (predefinedFilters != null && predefinedFilters.size() > 0)
			{
				Iterator it = predefinedFilters.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry pairs = (Map.Entry) it.next();
					FilterBean filterBean = new FilterBean(settingsStore.getUser(), (String) pairs.getKey(), false, (String) pairs.getValue(), false, true);
					filterBean.setPredefined(true);
					set.add(filterBean);
				}
			}
		}
		
		@SuppressWarnings("boxing")
		protected String createLabel(String columnName)
		{
			return columnName;
		}
	}
	
	/**
	 * With a filter panel the filter is chosen by option name, which also applies it through
	 * FilterBox.setSelectedOptionName; a blank name selects "no filter". applyFilter calls the
	 * superclass version directly, so this method is not entered again.
	 */
	@Override
	public void setFilterName(String filterName) throws Exception
	{
		if (filterPanel == null)
		{
			super.setFilterName(filterName);
		}
		else
		{
			if (filterName == null || filterName.trim().length() == 0) 
			{
				filterName = TEXT_CODE_NO_FILTER;
			}
			filterPanel.filterBox.setSelectedOptionName(filterName);
		}
	}

	/**
	 * Sets the filter panel in readonly mode
	 * 
	 * @throws Exception
	 */
	public void setFilterPanelReadOnly() throws Exception
	{
		if(filterPanel == null) return;
		filterPanel.setFilterPanelReadOnly();
		
		filterPanel.filterBox.getSelectedOption().setCSSClass(null);
		filterPanelSetReadonly = true;
	}
	
	/**
	 * Requires the filter panel to exist. Only its current create button is hidden or shown now;
	 * controls built later read the flag.
	 */
	public void hideCreateFilterAction(boolean hide) throws Exception
	{
		hideCreateFilterAction = hide;
		final Iterator iterator = filterPanel.getUIObjects(Action.class, true).iterator();
		while (iterator.hasNext())
		{
			final Action action = (Action) iterator.next();
			if (FilterPanel.CREATE_FILTER.equals(action.getName()))
			{
				action.setHidden(hide);
			}
		}
	}

	/**
	 * Name, owner, definition and flags of one filter. Ordering uses the name only, which also
	 * decides duplicates in the TreeSet of getFilterBeanCollection.
	 */
	private static class FilterBean implements Serializable, Comparable
	{
		private static final long serialVersionUID = 1L;
		public static final String USER = "user";
		public static final String NAME = "name";
		public static final String EDITABLE = "editable";
		public static final String DEFAULT = "default";

		private String user;
		private String name;
		private boolean editable;
		private String filter;
		private boolean isDefault;
		private boolean isPredefined;
		private boolean isChanged;

		/**
		 * Beans from this constructor are never predefined; addPredefinedFilters uses the
		 * six-argument one.
		 */
		public FilterBean(String user, String name, boolean editable, String filter, boolean isDefault)
		{
			this.user = user;
			this.name = name;
			this.editable = editable;
			this.filter = filter;
			this.isDefault = isDefault;
			this.isPredefined = false;
		}

		public boolean isChanged() 
		{
			return isChanged;
		}
		
		public FilterBean(String user, String name, boolean editable, String filter, boolean isDefault, boolean isPredefined)
		{
			this.user = user;
			this.name = name;
			this.editable = editable;
			this.filter = filter;
			this.isDefault = isDefault;
			this.isPredefined = isPredefined;
		}

		public int compareTo(Object o)
		{
			return name.compareTo(((FilterBean) o).getName());
		}

		public String getFilter()
		{
			return filter;
		}

		public String getName()
		{
			return name;
		}

		public void setChanged(boolean value)
		{
			this.isChanged = true;
		}
		
		public boolean isDefault()
		{
			return isDefault;
		}

		public boolean isPredefined()
		{
			return isPredefined;
		}

		public boolean getEditable()
		{
			return editable;
		}

		public void setFilter(String filter)
		{
			this.filter = filter;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setDefault(boolean value)
		{
			isDefault = value;
		}

		public void setPredefined(boolean value)
		{
			isPredefined = value;
		}

		public String getUser()
		{
			return user;
		}

		public void setUser(String user)
		{
			this.user = user;
		}
	}

	/**
	 * Marks a filter row's column box so the rows can find it by class.
	 */
	private static class FilterFieldSelectionBox extends ComboBox
	{
		private static final long serialVersionUID = 1L;
	}

	/**
	 * And/or choice of a row or group; AND is preselected.
	 */
	private static class AndOrSelectionBox extends ComboBox
	{
		private static final long serialVersionUID = 1L;

		private AndOrSelectionBox()
		{
			super("");
			setName("andOrOperator");

			addOption(new Option(AND_LABEL, AND_VALUE));
			addOption(new Option(OR_LABEL, OR_VALUE));

			setSelectedOptionValue(AND_VALUE);
			setWidth("60");
		}
	}

	/**
	 * Options carry the value "<name>#<user>", so filters with one name from different users stay
	 * apart; "no filter" is always the first option, with an empty user.
	 */
	private class FilterBox extends ComboBox {
		private static final long serialVersionUID = 1L;

		public FilterBox()
		{
			super("filter");
			setWidth("400");
			setDiscardLabel(true);
			setName("filterBox");
			addFilter(
				new FilterBean(
					"",
					TEXT_CODE_NO_FILTER,
					false,
					"",
					false));
		}
		
		public void setSelectedOption(FilterBean filterBean) {
			// Builds the same composite value as FilterBoxOption to select the bean's option.
			setSelectedOptionValue(filterBean.getName() + "#" + filterBean.getUser());
		}

		public FilterBean getSelectedFilterBean()
		{
			Option option = getSelectedOption();
			return option == null ? null : ((FilterBoxOption) option).getFilterBean();
		}

		public void addFilter(FilterBean filter)
		{
			addOption(new FilterBoxOption(filter));
		}
		
		/**
		 * Selecting by display name also makes the selected filter active and applies it.
		 */
		public void setSelectedOptionName(String name) throws Exception
		{
			super.setSelectedOptionName(name);
			filterPanel.activeFilterBean = getSelectedFilterBean();
			filterPanel.setFilter(filterPanel.activeFilterBean);
		}
	}

	private class FilterBoxOption extends Option
	{
		private static final long serialVersionUID = 1L;

		private FilterBean filterBean;

		public FilterBoxOption(FilterBean filterBean)
		{
			// Shown by name, valued by name and user; the CSS class marks editable and
			// non-editable filters unless the panel was set read-only.
			super(filterBean.getName(), filterBean.getName() + "#" + filterBean.getUser());
			this.filterBean = filterBean;
			if (!filterPanelSetReadonly)
				setCSSClass(filterBean.getEditable() ? "editable-filter" : "non-editable-filter");
		}

		public FilterBean getFilterBean()
		{
			return filterBean;
		}

		public String getFilter()
		{
			return filterBean.getFilter();
		}
	}
	
	/**
	 * Map from filter name to filter definition; it is read when the filter panel builds its
	 * options, so it must be set before then.
	 */
	public HashMap getPredefinedFilters() {
		return predefinedFilters;
	}
	
	public void setPredefinedFilters(HashMap predefinedFilters) {
		this.predefinedFilters = predefinedFilters;
	}
	
	// auto reload methods
	
	public void setAutoReload(boolean autoReload)
	{
		// Turning it on keeps the current interval, so it stays off while the interval is 0;
		// turning it off sets it to 0.
		if (autoReload)
		{
			setAutoReloadInterval(autoReloadInterval);
		}
		else
		{
			setAutoReloadInterval(0);
		}
	}
	
	/**
	 * @param autoReload
	 * @param intervalInMillis interval, 0 is off
	 */
	public void setAutoReload(boolean autoReload, int intervalInMillis)
	{
		// A false flag switches reloading off whatever interval is given.
		setAutoReloadInterval(autoReload ? intervalInMillis : 0);
	}
	
	/**
	 * @param intervalInMillis interval, 0 is off
	 */
	public void setAutoReloadInterval(int intervalInMillis)
	{
		autoReloadInterval = intervalInMillis;
	}
	
	public boolean isAutoReload()
	{
		// Any positive interval counts as on.
		return autoReloadInterval > 0;
	}
	
	public int getAutoReloadInterval()
	{
		return autoReloadInterval;
	}
}
