package nl.quarara.esp.util;

import nl.quarara.esp.uiobjects.ComboBox;

/**
 * Type of a column that can only be tested on being empty.
 */
public class Null
{
	/**
	 * @return A combo box to choose "IS NULL" or "IS NOT NULL"
	 */
	public static ComboBox createComboBox(String labelcode)
	{
		ComboBox comboBox = new ComboBox(labelcode);
		// The empty option leaves the column untested.
		comboBox.addOption("", "");
		comboBox.addOption("is-null", "IS NULL");
		comboBox.addOption("is-not-null", "IS NOT NULL");
		return comboBox;
	}
}
