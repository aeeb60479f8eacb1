package nl.quarara.esp.uiobjects;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import nl.quarara.esp.servlet.ESPTranslationContext;

/**
 * A text field for one or more comma-separated e-mail addresses; while validation is on (the default) a
 * value that is no valid address list fails validation.
 */
public class EmailAddressField extends Field
{
	private static final long serialVersionUID = 1L;

	private boolean validate = true;

	public EmailAddressField(String labelcode, String value)
	{
		super(labelcode, "text", null, value);
	}

	/** Switches the address check on or off. */
	public void setValidate(boolean validate)
	{
		this.validate = validate;
	}

	public void validate() throws Exception
	{
		super.validate();
		// The base validate always runs first. The address check is skipped when switched off,
		// hidden or blank, so an empty value passes it.
		if(!validate || isHidden() || getValue().trim().length() == 0)
		{
			return;
		}
		try
		{
			// Strict parsing of the comma-separated list; each address is then checked again on
			// its own.
			InternetAddress[] addresses = InternetAddress.parse(getValue(), true);
			for(int i = 0; i < addresses.length; i++)
			{
				addresses[i].validate();
			}
		}
		catch(AddressException e)
		{
			// Without a label, the message key meant for no label is used.
			throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate(
				getLabel() == null ? "tmp-invalid-email-address-no-label" : "tmp-invalid-email-address", getLabel(), false));
		}
	}
}
