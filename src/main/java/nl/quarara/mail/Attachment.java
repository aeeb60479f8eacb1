package nl.quarara.mail;

import nl.quarara.esp.uiobjects.Image;

/**
 * A file sent with an e-mail: its name, content type and bytes.
 */
public class Attachment
{
	private final String name;

	private final String contentType;

	private final byte[] content;

	public Attachment(String name, String contentType, byte[] content)
	{
		this.name = name;
		this.contentType = contentType;
		// The array is kept as given, not copied.
		this.content = content;
	}

	public String getName()
	{
		return name;
	}

	public String getContentType()
	{
		return contentType;
	}

	public byte[] getContent()
	{
		return content;
	}

	/**
	 * The icon shown next to the attachment: "pdf.png" for a pdf (by content type or name), else "attachment.png".
	 */
	public Image getIcon()
	{
		// The content type must match exactly, but the name test ignores case, so "File.PDF"
		// counts. A null name leaves only the content type test.
		boolean pdf = "application/pdf".equals(contentType) || (name != null && name.toLowerCase().endsWith(".pdf"));
		return new Image(pdf ? "pdf.png" : "attachment.png");
	}
}
