/*
 * A labelled UI object whose getters expose the label parameter and its translate flag, both
 * stored by setLabel in UIObject.
 */
package nl.quarara.esp.uiobjects;

/**
 * The header of a screen.
 */
public class Header extends UIObject
{
	private static final long serialVersionUID = 1L;

	public Header(String labelcode, String type, String name)
	{
		super(labelcode, type, name);
	}

	public String getLanguageParameters()
	{
		return languageParameter;
	}

	public boolean getTranslateParameters()
	{
		return translateParameter;
	}
}
