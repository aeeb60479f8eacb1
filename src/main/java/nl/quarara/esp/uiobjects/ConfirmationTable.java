package nl.quarara.esp.uiobjects;

import java.util.Iterator;

/**
 * Lists the selected objects of a table, with its columns, all selected; the selection can be changed
 * only when the table is editable.
 */
public class ConfirmationTable extends CollectionTable
{
	private static final long serialVersionUID = 1L;

	private final boolean editable;

	public ConfirmationTable(CommonTable source, boolean editable, int pageSize) throws Exception
	{
		// Lists a copy of the source's selection taken now; later selection changes in the source
		// do not show here.
		super(source.getDataReader(), source.getSelectedObjects(), pageSize);
		this.editable = editable;
		setVegasObjectMetaData(source.getVegasObjectManager());
		setColumnNames(source.getColumnNames());
		setColumnLabels(source.getColumnLabels());
		setColumnTypes(source.getColumnTypes());
		setColumnSizes(source.getColumnSizes());
		setDisplayTransformers(source.getDisplayTransformers());
		setGeneralDisplayTransformer(source.getGeneralDisplayTransformer());
		// Made selectable before selecting, so rows built later get ticked boxes for every object.
		setSelectable(true);
		for (Iterator it = getCollection().iterator(); it.hasNext();)
		{
			select(it.next());
		}
	}

	protected void postprocesCreatedRow(TableRow row) throws Exception
	{
		super.postprocesCreatedRow(row);
		// Read-only boxes are reset to the selection on each sync, so ticks on them change
		// nothing.
		row.getSelectionCheckBox().setReadonly(!editable);
	}
}
