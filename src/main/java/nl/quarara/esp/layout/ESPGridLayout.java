/*
 * Lays out children in a grid. Each child's row, column, spans, fill and anchor are written as
 * string attributes on the child before it is added to the grid, and column widths and row heights
 * go on the grid as comma-separated lists. Every add overload ends in the seven-argument one.
 */
package nl.quarara.esp.layout;

import nl.quarara.esp.uiobjects.UIObject;

/**
 * A grid of UI objects; each cell's place is kept in its attributes.
 */
public class ESPGridLayout extends UIObject implements ESPGridLayoutConstraints
{
	private static final long serialVersionUID = 1L;

	public String getTag()
	{
		return "grid-layout";
	}

	public void setColumnWidths(short[] widths)
	{
		setAttribute("column-widths", join(widths));
	}

	public void setRowHeights(short[] heights)
	{
		setAttribute("row-heights", join(heights));
	}

	/**
	 * Joins with commas and no spaces, so {120, 80, 200} gives "120,80,200" and an empty array
	 * gives "".
	 */
	private static String join(short[] values)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
		{
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
		return sb.toString();
	}

	public void add(UIObject uiObject, int row, int column)
	{
		// One cell spanning one row and one column, with an empty fill and anchor GRID_ANCHOR_WEST
		// (17).
		add(uiObject, row, column, 1, 1, "", GRID_ANCHOR_WEST);
	}

	public void add(UIObject uiObject, int row, int column, int rowSpan, int columnSpan, int anchor)
	{
		add(uiObject, row, column, rowSpan, columnSpan, "", anchor);
	}

	public void add(UIObject uiObject, int row, int column, int rowSpan, int columnSpan, int fill, int anchor)
	{
		// The numeric fill is stored as its decimal text, so GRID_FILL_NONE becomes "0" rather
		// than the empty fill the other overloads use.
		add(uiObject, row, column, rowSpan, columnSpan, String.valueOf(fill), anchor);
	}

	public void add(UIObject uiObject, int row, int column, int rowSpan, int columnSpan, String fill)
	{
		add(uiObject, row, column, rowSpan, columnSpan, fill, GRID_ANCHOR_WEST);
	}

	public void add(UIObject uiObject, int row, int column, int rowSpan, int columnSpan, String fill, int anchor)
	{
		uiObject.setAttribute("grid-row", String.valueOf(row));
		uiObject.setAttribute("grid-column", String.valueOf(column));
		uiObject.setAttribute("grid-rowspan", String.valueOf(rowSpan));
		uiObject.setAttribute("grid-columnspan", String.valueOf(columnSpan));
		uiObject.setAttribute("grid-fill", fill);
		uiObject.setAttribute("grid-anchor", String.valueOf(anchor));
		addUIObject(uiObject);
	}
}
