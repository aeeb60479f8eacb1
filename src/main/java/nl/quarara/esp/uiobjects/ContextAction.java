package nl.quarara.esp.uiobjects;

/**
 * An item of a context menu; it acts on the object the menu was opened on.
 */
public abstract class ContextAction extends Action
{
	private static final long serialVersionUID = 1L;

	/**
	 * Zero unless it is set in the constructor or the setter.
	 */
	private int contextTarget;
	/**
	 * Null until the request sets it; it holds the object of the last opening.
	 */
	private UIObject contextedUIObject;

	public ContextAction(String label)
	{
		super(label);
	}

	public ContextAction(String label, int contextTarget)
	{
		super(label);
		this.contextTarget = contextTarget;
	}

	public void setContextTarget(int contextTarget)
	{
		this.contextTarget = contextTarget;
	}

	public int getContextTarget()
	{
		return contextTarget;
	}

	public UIObject getContextedUIObject()
	{
		return contextedUIObject;
	}

	/**
	 * Set by the request with the object the menu was opened on.
	 */
	public void setContextedUIObject(UIObject contextedUIObject)
	{
		this.contextedUIObject = contextedUIObject;
	}
}
