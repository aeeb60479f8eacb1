/*
 * Holds child UI objects under one label. The label and field widths and the border flag are
 * passed on as string attributes for rendering.
 */
package nl.quarara.esp.uiobjects;

/**
 * A labelled group of input components.
 */
public class FieldGroup extends UIObject
{
	private static final long serialVersionUID = 1L;

	public FieldGroup(String labelcode, int labelWidth, int fieldWidth)
	{
		super(labelcode);
		setAttribute("label-width", String.valueOf(labelWidth));
		setAttribute("field-width", String.valueOf(fieldWidth));
	}

	public void forceBorder(boolean forceBorder)
	{
		setAttribute("force-border", String.valueOf(forceBorder));
	}

	/**
	 * A null object is skipped by addUIObject, and others are appended in adding order.
	 */
	public void add(UIObject uiObject)
	{
		addUIObject(uiObject);
	}
}
