package nl.quarara.esp.uiobjects;

import nl.quarara.vegas.meta.ObjectRelationMeta;

/**
 * A reference field for an object relation of the database.
 */
public class ODBQueryReferenceField extends ReferenceField
{
	private static final long serialVersionUID = 1L;

	/** A field with the label and name of the relation. */
	public ODBQueryReferenceField(ObjectRelationMeta meta)
	{
		// The type is always "text" through ReferenceField, whatever the relation is.
		super(meta.getTextKey(), meta.getName());
	}
}
