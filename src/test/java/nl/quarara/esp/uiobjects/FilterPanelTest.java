/*
 * Tests the filter panel that ODBTable creates for its search, against an in-memory H2 table of 24
 * places reached through a proxy connection. The proxy records the last row SELECT, so each test
 * can check the WHERE clause the panel built as well as the rows shown. Clicks are simulated
 * requests through HTMLDataObject, and filters are saved in the session's settings store under the
 * table name. One test closes the table and search and calls open() again to check that a chosen
 * filter is read back.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.vegas.Setting;
import nl.quarara.vegas.SettingsStore;

class FilterPanelTest
{
	public static class Place
	{
		/**
		 * Bean whose getters and setters the table fills from the place columns.
		 */
		private int id;
		private String name;
		private String city;
		private int amount;

		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getCity() { return city; }
		public void setCity(String city) { this.city = city; }
		public int getAmount() { return amount; }
		public void setAmount(int amount) { this.amount = amount; }
	}

	/**
	 * Static so it keeps counting across tests, giving each test its own database and table name:
	 * filterPanelTest1, filterPanelTest2, ...
	 */
	private static int count;
	private String name;
	private Connection connection;
	/** The last SELECT of rows the cursor sent */
	private String sql;
	private ODBTable table;
	private UIObject search;

	@BeforeEach
	void begin() throws Exception
	{
		ESPSessionContext.begin("user");
		name = "filterPanelTest" + ++count;
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection to it closes.
		Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		h2.createStatement().execute("CREATE TABLE place(id INT PRIMARY KEY, name VARCHAR(20), city VARCHAR(20), amount INT)");
		PreparedStatement insert = h2.prepareStatement("INSERT INTO place VALUES (?, ?, ?, ?)");
		for (int i = 1; i <= 24; i++)
		{
			insert.setInt(1, i);
			// Names are "xab4", "xab8", ..., "xab24" for multiples of 4 (6 rows) and "n1", "n2",
			// ... otherwise, so a LIKE on "ab" matches 6 rows.
			insert.setString(2, (i % 4 == 0 ? "xab" : "n") + i);
			// City is X, Y or Z by i % 3, 8 rows each: i = 3 gives X, 4 gives Y, 5 gives Z.
			insert.setString(3, "XYZ".substring(i % 3, i % 3 + 1));
			// Amount is ten times the id, so amounts 50 to 80 are ids 5 to 8.
			insert.setInt(4, i * 10);
			insert.execute();
		}
		connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (p, m, a) -> {
			// Only row SELECTs are recorded, so other statements do not overwrite the WHERE clause
			// under test.
			if (m.getName().equals("prepareStatement") && ((String) a[0]).startsWith("SELECT *"))
			{
				sql = (String) a[0];
			}
			try
			{
				return m.invoke(h2, a);
			}
			catch (InvocationTargetException e)
			{
				// Unwrapping makes the H2 exception reach the caller as itself rather than wrapped
				// by reflection.
				throw e.getCause();
			}
		});
		open();
	}

	private void open() throws Exception
	{
		table = new ODBTable(Place.class, connection, "place", 50);
		// The table name is also the settings name under which the filters are stored.
		table.setName(name);
		table.setColumnNames(new String[] { "id", "name", "city", "amount" });
		table.setOrderColumns(new String[] { "id" });
		// Filters may use name, city and amount; name is the first, so a new filter row starts on
		// name.
		search = table.createSearchWithFilterPanel(new String[] { "name", "city", "amount" }, true);
		screen().addUIObject(table);
		screen().addUIObject(search);
		// Runs the first SELECT, which sets sql for the tests.
		table.reloadPage();
	}

	private static Screen screen()
	{
		return (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
	}

	private static SettingsStore store()
	{
		return ESPSessionContext.getSettingsStore();
	}

	/** Runs a click on the action (none: only the inputs are sent) with input/value pairs. */
	private static void click(UIObject action, Object... inputsAndValues) throws Exception
	{
		// With a null action only input values are sent, which is how a column is chosen without
		// running anything.
		Map params = new HashMap();
		if (action != null)
		{
			params.put(ESP.ACTION_ID, new String[] { action.getId() });
		}
		// Arguments come in input/value pairs.
		for (int i = 0; i < inputsAndValues.length; i += 2)
		{
			params.put(((UIObject) inputsAndValues[i]).getId(), new String[] { (String) inputsAndValues[i + 1] });
		}
		new HTMLDataObject(params, new HashMap()).handleRequest();
	}

	private UIObject action(String actionName)
	{
		return search.getUIOBjectByName(Action.class, actionName, true);
	}

	private UIObject row(int i)
	{
		// Filter rows in screen order, searched recursively in the search panel.
		return (UIObject) search.getUIObjects("grid-layout", "filter-row", true).get(i);
	}

	/** An input of a filter row: 0 column, 1 operator, 2 value, 3 second value, 4 AND/OR */
	private InputComponent input(int row, int i)
	{
		// Only the row's direct inputs count, so their order fixes the indexes listed above.
		return (InputComponent) row(row).getUIObjects(InputComponent.class, false).get(i);
	}

	private InputComponent filterName()
	{
		return (InputComponent) search.getUIOBjectByName(Field.class, "filter-name", true);
	}

	private ComboBox filterBox()
	{
		return (ComboBox) search.getUIOBjectByName(ComboBox.class, "filterBox", true);
	}

	/** The action the filter box runs when another filter is chosen */
	private UIObject choose()
	{
		return filterBox().getFirstUIObject(Action.class, null, false);
	}

	private List<String> column(int c)
	{
		List<String> values = new ArrayList<>();
		for (Object row : table.getRows())
		{
			// The shown value of the c-th output field of each table row: 0 is id, 1 name, 2 city.
			values.add(((UIObject) ((UIObject) row).getUIObjects(OutputField.class, false).get(c)).getChildElement("value"));
		}
		return values;
	}

	private void assertFilter(String filter, int rows)
	{
		// The panel's filter is wrapped in parentheses in the WHERE clause, so " WHERE (" + "(name
		// LIKE '%ab%')" + ") " must occur.
		assertTrue(sql.contains(" WHERE (" + filter + ") "), sql);
		assertEquals(rows, table.getRows().size());
	}

	/** Opens a first row, on a column other than the first one when given. */
	private void create(String column) throws Exception
	{
		click(action("create-filter"));
		if (column != null)
		{
			// Sent without an action, so only the column changes.
			click(null, input(0, 0), column);
		}
	}

	/** key1, key2 and key3 of the one filter stored for the table */
	private List<String> keys()
	{
		// Fails unless exactly one filter is stored for this table.
		assertEquals(1, store().getSettings(name, "TF").size());
		Setting setting = (Setting) store().getSettings(name, "TF").iterator().next();
		return Arrays.asList(setting.getKey1(), setting.getKey2(), setting.getKey3());
	}

	private void yes() throws Exception
	{
		UIObject window = screen().getFirstUIObject(ConfirmationWindow.class, null, false);
		// The first action in the confirmation window is taken as yes; the window must be gone
		// afterwards.
		click((UIObject) window.getUIObjects(Action.class, true).get(0));
		assertNull(screen().getFirstUIObject(ConfirmationWindow.class, null, false));
	}

	@Test
	void applyTurnsRowsIntoTheFilter() throws Exception
	{
		assertEquals(24, table.getRows().size());
		create(null);
		// LIKE gets the value wrapped in % signs, with no ESCAPE clause.
		click(action("apply-filter"), input(0, 1), "LIKE", input(0, 2), "ab");
		assertFilter("(name LIKE '%ab%')", 6);
		assertTrue(column(1).stream().allMatch(v -> v.contains("ab")), column(1).toString());

		click(null, input(0, 0), "city");
		// The added row copies the column of the row it was added from; "OR" on row 0 joins it to
		// the new row.
		click(row(0).getUIOBjectByName(Action.class, "add-filterrow", false), input(0, 1), "=", input(0, 2), "X", input(0, 4), "OR");
		assertEquals("city", input(1, 0).getValue());
		// The AND on the last row joins nothing and does not appear in the filter.
		click(action("apply-filter"), input(1, 2), "Y", input(1, 4), "AND");
		// Rows joined by OR are grouped in one more pair of parentheses; X or Y is 16 of the 24
		// rows.
		assertFilter("((city = 'X') OR (city = 'Y'))", 16);
		assertFalse(column(2).contains("Z"));
	}

	@Test
	void betweenGivesBothBoundsAndANumberColumnTakesOnlyNumbers() throws Exception
	{
		create("amount");
		click(action("apply-filter"), input(0, 1), "BETWEEN", input(0, 2), "50", input(0, 3), "80");
		// The bounds are quoted even for a number column; 50 to 80 gives ids 5, 6, 7 and 8.
		assertFilter("(amount BETWEEN '50' AND '80')", 4);
		assertEquals(List.of("5", "6", "7", "8"), column(0));

		// "5x" is not a number, so the amount input is rejected before any query.
		UserErrorMessage e = assertThrows(UserErrorMessage.class, () -> click(action("apply-filter"), input(0, 1), "=", input(0, 2), "5x"));
		assertEquals("The value of amount is not valid", e.getMessage());
		// The earlier filter and its 4 rows stay.
		assertFilter("(amount BETWEEN '50' AND '80')", 4);
	}

	@Test
	void aSavedFilterIsChosenAsDefaultReadBackAndDeleted() throws Exception
	{
		// 37 characters: 36 of "abs" repeated, then "!".
		String abs = "abs".repeat(12) + "!";
		create(null);
		click(action("save-filter"), filterName(), abs, input(0, 1), "LIKE", input(0, 2), "ab");
		assertEquals("(name LIKE '%ab%')", store().getValue(name, "TF", abs));
		// key1 holds the first 35 characters and key2 the rest, "s!"; key3 is null because the
		// filter has not been chosen in the filter box.
		assertEquals(Arrays.asList(abs.substring(0, 35), "s!", null), keys());
		// Saving also applies the filter.
		assertFilter("(name LIKE '%ab%')", 6);
		assertTrue(store().getValue(name, "TS", abs).length() > 0);

		click(action("change-filter"));
		// Filter box options have the value name#user; choosing one sets key3 to "1".
		click(choose(), filterBox(), abs + "#user");
		assertEquals(Arrays.asList(abs.substring(0, 35), "s!", "1"), keys());
		// "no-filter#" removes the filter and sets key3 back to null.
		click(choose(), filterBox(), "no-filter#");
		assertEquals(24, table.getRows().size());
		assertEquals(Arrays.asList(abs.substring(0, 35), "s!", null), keys());
		click(choose(), filterBox(), abs + "#user");
		assertFilter("(name LIKE '%ab%')", 6);

		screen().removeUIObject(table, false);
		screen().removeUIObject(search, false);
		sql = null;
		// A fresh table and search on the same name apply the filter whose key3 is "1" and show it
		// in the filter box.
		open();
		assertFilter("(name LIKE '%ab%')", 6);
		assertEquals(abs + "#user", filterBox().getValue());

		click(action("change-filter"));
		assertEquals(abs, filterName().getValue());
		// The row inputs are filled back from the stored filter text.
		assertEquals(List.of("name", "LIKE", "ab"), List.of(input(0, 0).getValue(), input(0, 1).getValue(), input(0, 2).getValue()));

		click(action("change-filter"));
		click(action("delete-filter"));
		// Delete asks for confirmation before removing anything.
		assertEquals("(name LIKE '%ab%')", store().getValue(name, "TF", abs));
		yes();
		assertEquals(List.of(), store().getSettings(name, "TF"));
		// Deleting removes both the TF and the TS setting; getValue gives an empty string for a
		// missing key.
		assertEquals("", store().getValue(name, "TS", abs));
		assertNull(filterBox().getOptionByValue(abs + "#user"));
		assertEquals(24, table.getRows().size());
	}

	@Test
	void saveRefusesTheReservedNameAndAsksBeforeOverwriting() throws Exception
	{
		create("city");
		UserMessageException e = assertThrows(UserMessageException.class,
			() -> click(action("save-filter"), filterName(), "defaultFilter", input(0, 2), "X"));
		assertEquals("msg-value-preserved", e.getMessage());
		assertEquals("", store().getValue(name, "TF", "defaultFilter"));

		// 36 characters, so key2 holds only "Y".
		String cities = "Cities of the first filter, X then Y";
		click(action("save-filter"), filterName(), cities, input(0, 2), "X");
		// The name input keeps its text, so this second save is under the same name and asks for
		// confirmation.
		click(action("save-filter"), input(0, 2), "Y");
		// The stored filter is unchanged until the answer.
		assertEquals("(city = 'X')", store().getValue(name, "TF", cities));
		yes();
		assertEquals("(city = 'Y')", store().getValue(name, "TF", cities));
		assertEquals(Arrays.asList(cities.substring(0, 35), "Y", null), keys());
		// Y is 8 of the 24 rows.
		assertFilter("(city = 'Y')", 8);
	}
}
