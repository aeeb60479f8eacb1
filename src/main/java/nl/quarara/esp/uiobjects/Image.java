/*
 * An image whose source path is kept in the src attribute.
 */
package nl.quarara.esp.uiobjects;

/**
 * An image.
 */
public class Image extends UIObject
{
	private static final long serialVersionUID = 1L;

	public Image(String source)
	{
		setAttribute("src", source);
	}
}
