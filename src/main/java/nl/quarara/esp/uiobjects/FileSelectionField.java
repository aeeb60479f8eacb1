package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;

/**
 * A file upload input; its value is the name of the uploaded file, the content comes with the request.
 */
public class FileSelectionField extends InputComponent
{
	private static final long serialVersionUID = 1L;

	public FileSelectionField(String labelcode)
	{
		super(labelcode, "file");
	}

	/** The bytes uploaded for this field in the request, an empty array when nothing was uploaded. */
	public byte[] getFileContent(DataObject dataObject)
	{
		// The data object must be an HTMLDataObject, or the cast throws ClassCastException.
		// Uploads are keyed by this field's id, not its name.
		byte[] content = (byte[]) ((HTMLDataObject) dataObject).getFiles().get(getId());
		return content == null ? new byte[0] : content;
	}

	/** The name of the uploaded file. */
	public String getFileName()
	{
		// Only the name is held as the value; the bytes stay in the request's data object.
		return getValue();
	}
}
