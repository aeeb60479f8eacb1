package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.Cursor;
import nl.quarara.esp.util.TableRowModifier;
import nl.quarara.vegas.SettingsStore;

/**
 * A table showing one page of the objects of its cursor: its children are the header and then one row
 * an object. Selectable tables give each row a selection check box; the selection is kept over page
 * changes. The column widths are kept in the settings store under the table's name (type "TS", the
 * filter name as key).
 */
public abstract class AbstractTable extends UIObject implements ESPGridLayoutConstraints
{
	private static final long serialVersionUID = 1L;

	/**
	 * The settings type for stored widths; reads and writes must use the same type, so a change
	 * leaves widths saved before unread.
	 */
	private static final String TABLE_SETTINGS = "TS";

	protected TableHeader _header;
	protected Cursor cursor;
	/** Null, or the ignoreContext flag passed on to the settings store */
	protected Boolean ignoreContext;
	/** Null for all columns, else the only columns that get values */
	protected String[] columnsToDisplay;

	private boolean selectable;
	/**
	 * The selected objects of all pages, in selection order. They are compared with equals
	 * (contains, remove), while rows are matched to objects by identity.
	 */
	private ArrayList selectedObjects = new ArrayList();
	/**
	 * The rows of the page shown; they are also children in uiObjects, right after the header.
	 */
	private ArrayList rows = new ArrayList();
	private ArrayList rowModifiers = new ArrayList();
	private String filterName;
	private boolean settingsChanged;

	public AbstractTable(Cursor cursor)
	{
		this.cursor = cursor;
	}

	/**
	 * @return The header of the table, built again for each page
	 */
	protected abstract TableHeader getTableHeader() throws Exception;

	/**
	 * @return A new row for the object
	 */
	protected abstract TableRow createTableRow(Object object) throws Exception;

	/**
	 * Brings a row built for the object before up to date when the object is listed again.
	 * 
	 * @return The row to show
	 */
	protected abstract TableRow preprocesRestoreRowFromMemory(Object object, TableRow row) throws Exception;

	/**
	 * Called after each row is created or restored: gives the row of a selectable table its selection
	 * box, ticked when the object is selected.
	 */
	protected void postprocesCreatedRow(TableRow row) throws Exception
	{
		if (selectable)
		{
			if (row.getSelectionCheckBox() == null)
			{
				CheckBox box = new CheckBox((String) null);
				box.setDiscardLabel(true);
				row.setSelectionCheckBox(box);
			}
			row.getSelectionCheckBox().setValue(selectedObjects.contains(row.getObject()));
		}
	}

	public void addTableRowModifier(TableRowModifier modifier)
	{
		rowModifiers.add(modifier);
	}

	/**
	 * Shows the current page of the cursor: the header and one row an object. A row shown before for the
	 * same object is restored instead of created again.
	 */
	public void reloadPage() throws Exception
	{
		// Takes in the ticks of the old page first, because its rows are dropped below and ticks
		// not yet synced would be lost.
		syncSelection();
		TableHeader header = getTableHeader();
		if (selectable)
		{
			// The selection column goes first; saving and applying widths skip index 0 for it, so
			// it must stay in front.
			header.uiObjects.add(0, new TableHeaderField(null, "boolean", 22));
		}
		applyTableSettings(header);

		// An identity map, so a row is reused only for the very same object, not for an equal one.
		Map shownRows = new IdentityHashMap();
		for (int i = 0; i < rows.size(); i++)
		{
			shownRows.put(((TableRow) rows.get(i)).getObject(), rows.get(i));
		}
		ArrayList newRows = new ArrayList();
		List objects = cursor.getCurrentPage();
		for (int i = 0; i < objects.size(); i++)
		{
			Object object = objects.get(i);
			TableRow row = (TableRow) shownRows.get(object);
			if (row == null)
			{
				row = createTableRow(object);
			}
			else
			{
				// the row's menu is made again by the hooks below
				row.setContextMenu(null);
				row = preprocesRestoreRowFromMemory(object, row);
			}
			postprocesCreatedRow(row);
			for (int j = 0; j < rowModifiers.size(); j++)
			{
				((TableRowModifier) rowModifiers.get(j)).modify(row);
			}
			newRows.add(row);
		}
		// Swaps the old header and rows for the new ones: the header at index 0 and the rows right
		// after it, so other children stay behind the rows.
		uiObjects.remove(_header);
		uiObjects.removeAll(rows);
		_header = header;
		uiObjects.add(0, header);
		uiObjects.addAll(1, newRows);
		rows = newRows;
		setModified();
	}

	/**
	 * Shows the page with the number (1 is the first page).
	 */
	public void reloadPage(int page) throws Exception
	{
		cursor.setPage(page);
		reloadPage();
	}

	public void firstPage() throws Exception
	{
		cursor.firstPage();
		reloadPage();
	}

	public void nextPage() throws Exception
	{
		cursor.nextPage();
		reloadPage();
	}

	public void previousPage() throws Exception
	{
		cursor.previousPage();
		reloadPage();
	}

	/**
	 * Makes the last page the current one; the next reload shows it.
	 */
	public void setLastPage() throws Exception
	{
		cursor.lastPage();
	}

	/**
	 * @return The number of objects listed over all pages
	 */
	public int getCount() throws Exception
	{
		return cursor.getCount();
	}

	/**
	 * @return The rows of the page shown
	 */
	public ArrayList getRows()
	{
		// This is the list itself, not a copy; a reload replaces it with a new list.
		return rows;
	}

	/**
	 * Takes the rows off the table and resets the cursor (first page, nothing read); the selection stays.
	 */
	public void clear() throws Exception
	{
		// Syncs before the rows go, so ticks made on this page stay in the selection.
		syncSelection();
		cursor.clear();
		uiObjects.removeAll(rows);
		rows = new ArrayList();
		setModified();
	}

	/**
	 * Takes the object's row off the page and the object out of the selection.
	 */
	public void removeObject(Object object) throws Exception
	{
		unSelect(object);
		for (int i = 0; i < rows.size(); i++)
		{
			// Rows are matched by identity, and only the first match is removed.
			if (((TableRow) rows.get(i)).getObject() == object)
			{
				uiObjects.remove(rows.remove(i));
				setModified();
				break;
			}
		}
	}

	public boolean isSelectable()
	{
		return selectable;
	}

	/**
	 * Gives the rows selection boxes from the next reload on.
	 */
	public void setSelectable(boolean selectable)
	{
		if (this.selectable != selectable)
		{
			// Syncs first, because the rows are dropped and the next reload builds them all anew,
			// with or without boxes.
			syncSelection();
			this.selectable = selectable;
			uiObjects.removeAll(rows);
			rows = new ArrayList();
		}
	}

	/**
	 * @return The selected objects of all pages, in the order they were selected
	 */
	public ArrayList getSelectedObjects()
	{
		syncSelection();
		// A copy, so callers can not change the selection through it.
		return new ArrayList(selectedObjects);
	}

	/**
	 * @return The first selected object, null when none is
	 */
	public Object getFirstSelectedObject()
	{
		syncSelection();
		return selectedObjects.isEmpty() ? null : selectedObjects.get(0);
	}

	protected void select(Object object)
	{
		syncSelection();
		// No duplicates: selecting an object twice keeps its first position.
		if (!selectedObjects.contains(object))
		{
			selectedObjects.add(object);
		}
		setBoxes();
	}

	public void unSelect(Object object)
	{
		syncSelection();
		selectedObjects.remove(object);
		setBoxes();
	}

	public void undoSelections()
	{
		// No sync here: the ticks shown are overwritten, not taken in.
		selectedObjects.clear();
		setBoxes();
	}

	/**
	 * Takes the ticks of the boxes shown into the selection; read-only boxes get the selection back.
	 */
	private void syncSelection()
	{
		for (int i = 0; i < rows.size(); i++)
		{
			TableRow row = (TableRow) rows.get(i);
			CheckBox box = row.getSelectionCheckBox();
			// Read-only boxes are skipped here and reset by setBoxes below, so the user can not
			// change their selection.
			if (box != null && !box.getReadonly())
			{
				boolean selected = selectedObjects.contains(row.getObject());
				if (box.isChecked() && !selected)
				{
					selectedObjects.add(row.getObject());
				}
				else if (!box.isChecked() && selected)
				{
					selectedObjects.remove(row.getObject());
				}
			}
		}
		setBoxes();
	}

	private void setBoxes()
	{
		for (int i = 0; i < rows.size(); i++)
		{
			TableRow row = (TableRow) rows.get(i);
			if (row.getSelectionCheckBox() != null)
			{
				row.getSelectionCheckBox().setValue(selectedObjects.contains(row.getObject()));
			}
		}
	}

	/**
	 * Marks the column widths changed: they are saved when the request has been taken in.
	 */
	public void setSettingsChanged()
	{
		settingsChanged = true;
	}

	protected void updateField(Map parameterMap) throws Exception
	{
		super.updateField(parameterMap);
		// Runs after super has taken in the request, so the save sees its values.
		if (settingsChanged)
		{
			saveCurrentTableSettings();
		}
	}

	/**
	 * Saves the widths of the header's columns for the table's name and filter name.
	 */
	public void saveCurrentTableSettings()
	{
		SettingsStore store = ESPSessionContext.getSettingsStore();
		// With no store, no name or no header shown yet there is nothing to save, and
		// settingsChanged stays set.
		if (store == null || getName() == null || _header == null)
		{
			return;
		}
		ArrayList fields = _header.getUIObjects(TableHeaderField.class, false);
		StringBuilder value = new StringBuilder();
		// Skips the selection column when selectable, so the stored widths line up with
		// applyTableSettings. E.g. widths 22,100,80 with a box column store "100,80".
		for (int i = selectable ? 1 : 0; i < fields.size(); i++)
		{
			value.append(value.length() == 0 ? "" : ",").append(((TableHeaderField) fields.get(i)).getAttribute("length"));
		}
		if (ignoreContext != null)
		{
			// The flag is passed only when set; otherwise the store's own variant is called.
			store.setValue(value.toString(), getName(), TABLE_SETTINGS, filterName, null, ignoreContext.booleanValue());
		}
		else
		{
			store.setValue(value.toString(), getName(), TABLE_SETTINGS, filterName, null);
		}
		settingsChanged = false;
	}

	/**
	 * Forgets the saved widths; a table shown is shown again with the configured widths.
	 */
	public void restoreDefaultTableSettings() throws Exception
	{
		SettingsStore store = ESPSessionContext.getSettingsStore();
		if (store != null && getName() != null)
		{
			if (ignoreContext != null)
			{
				store.remove(getName(), TABLE_SETTINGS, filterName, ignoreContext.booleanValue());
			}
			else
			{
				store.remove(getName(), TABLE_SETTINGS, filterName);
			}
		}
		// Cleared even without a store, so a pending save does not write the old widths back.
		settingsChanged = false;
		if (_header != null)
		{
			// Only a table shown so far is reloaded; the fresh header then keeps its configured
			// widths.
			reloadPage();
		}
	}

	/**
	 * @param filterName the filter whose saved widths the table uses from the next reload on; null or ""
	 *        for none
	 */
	public void setFilterName(String filterName) throws Exception
	{
		// Empty is kept as null, so both select the same stored key.
		this.filterName = filterName == null || filterName.length() == 0 ? null : filterName;
	}

	/**
	 * Gives the header's columns the widths saved for the table's name and filter name.
	 */
	private void applyTableSettings(TableHeader header)
	{
		SettingsStore store = ESPSessionContext.getSettingsStore();
		if (store == null || getName() == null)
		{
			return;
		}
		String value = ignoreContext != null ? store.getValue(getName(), TABLE_SETTINGS, filterName, ignoreContext.booleanValue())
			: store.getValue(getName(), TABLE_SETTINGS, filterName);
		// A blank value leaves the configured widths.
		if (value.trim().length() == 0)
		{
			return;
		}
		String[] widths = value.split(",");
		ArrayList fields = header.getUIObjects(TableHeaderField.class, false);
		// Widths are applied from the first data column on. Extra widths are ignored, and columns
		// without one keep their configured width. E.g. "100,80" with a box column sets fields 1
		// and 2.
		for (int i = 0; i < widths.length && i + (selectable ? 1 : 0) < fields.size(); i++)
		{
			((TableHeaderField) fields.get(i + (selectable ? 1 : 0))).setAttribute("length", widths[i]);
		}
	}
}
