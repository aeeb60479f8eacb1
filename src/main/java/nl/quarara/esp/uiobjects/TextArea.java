package nl.quarara.esp.uiobjects;

/**
 * A multi-line text input; request input is checked against the session's character encoding whatever
 * its type.
 */
public class TextArea extends InputComponent
{
	private static final long serialVersionUID = 1L;
}
