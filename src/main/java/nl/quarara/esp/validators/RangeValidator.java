package nl.quarara.esp.validators;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

/**
 * Rejects a value below the value of another input (the lower bound of a range). Numbers are compared as
 * numbers, dates (yyyy-MM-dd) as dates, anything else as text; an empty lower bound accepts every value.
 */
public class RangeValidator implements Validator
{
	private static final long serialVersionUID = 1L;

	private final InputComponent lowerBound;

	public RangeValidator(InputComponent lowerBound)
	{
		this.lowerBound = lowerBound;
	}

	public void validate(String value, String label) throws UserErrorMessage
	{
		// The bound is read at validation time, so it follows what the user entered there. value
		// must not be null.
		String bound = lowerBound.getValue().trim();
		if(bound.length() > 0 && compare(value.trim(), bound) < 0)
		{
			// Parameters are not translated, so the bound is shown as entered.
			throw new UserErrorMessage(ESPTranslationContext.getTranslationHelper().translate(
				label == null ? "tmp-value-below-range-no-label" : "tmp-value-below-range", new Object[] { label, bound }, false));
		}
	}

	private static int compare(String value, String bound)
	{
		try
		{
			// Compared as numbers, scale is ignored and "2.0" equals "2". As text, "10" would sort
			// before "9".
			return new BigDecimal(value).compareTo(new BigDecimal(bound));
		}
		catch(NumberFormatException notNumbers)
		{
			// compared as dates or as text below
		}
		try
		{
			// Both must parse at each stage; a number against a non-number falls through to dates
			// and then to text.
			return LocalDate.parse(value).compareTo(LocalDate.parse(bound));
		}
		catch(DateTimeParseException notDates)
		{
			// Text compares by character code, so case matters.
			return value.compareTo(bound);
		}
	}
}
