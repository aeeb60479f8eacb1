/*
 * Drives CollectionTable through whole requests. A table over thirty Person beans is built, put on
 * the session's screen and loaded. Parameter maps are then handled by HTMLDataObject as a browser
 * would send them, and after each step the rows, header fields, settings store and search or
 * window objects are checked. Paging, row hooks, selections over pages, stored column sizes,
 * search-panel matching and positioning, and the find, search and position windows each get their
 * own test.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.ObjectDataReader;
import nl.quarara.esp.util.Transformer;

class CollectionTableTest
{
	/**
	 * Bean read through CommonObjectDataReader. Ages run from 0 to 29, and isActive is true for
	 * even ages, so the active column holds a boolean.
	 */
	public static class Person
	{
		String name;
		int age;
		Date born = java.sql.Date.valueOf("2020-01-01");

		Person(String name, int age)
		{
			this.name = name;
			this.age = age;
		}

		public String getName() { return name; }
		public String getCity() { return "Delft"; }
		public int getAge() { return age; }
		public Date getBorn() { return born; }
		public boolean isActive() { return age % 2 == 0; }
	}

	/**
	 * Static so that the anonymous row action can hand the clicked object back to the test.
	 */
	private static Object clicked;
	private final ObjectDataReader reader = new CommonObjectDataReader(Person.class);
	/**
	 * JUnit makes a new instance for each test method, so each test starts from an empty list and
	 * fills it once.
	 */
	private List people = new ArrayList();

	@BeforeEach
	void begin()
	{
		// Starts the session whose screen and settings store every test uses.
		ESPSessionContext.begin("user");
		for (int i = 0; i < 30; i++)
		{
			// Multiples of 7 are named xabc plus the index (0, 7, 14, 21, 28), index 5 gets the
			// literal a*b, and the rest get n plus the index. The search tests count on exactly
			// these names.
			people.add(new Person(i % 7 == 0 ? "xabc" + i : i == 5 ? "a*b" : "n" + i, i));
		}
	}

	private static Screen screen()
	{
		return (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
	}

	private CollectionTable table(String name, boolean selectable) throws Exception
	{
		// Ten rows per page over the thirty people. The table name is the key under which its
		// settings are stored.
		CollectionTable table = new CollectionTable(reader, people, 10);
		table.setName(name);
		table.setColumnNames(new String[] { "name", "age", "born", "active" });
		table.setSelectable(selectable);
		screen().addUIObject(table);
		table.reloadPage();
		return table;
	}

	private static void request(String... keysAndValues) throws Exception
	{
		Map params = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			// Keys sit at even positions with their values after them. Each value is wrapped in a
			// one-element array, as request parameters are, and an odd count would index past the
			// end.
			params.put(keysAndValues[i], new String[] { keysAndValues[i + 1] });
		}
		new HTMLDataObject(params, new HashMap()).handleRequest();
	}

	private static TableRow row(AbstractTable table, int index)
	{
		return (TableRow) table.getRows().get(index);
	}

	private static String cell(TableRow row, String column)
	{
		// The shown text of a cell is the value child element of the output field named after the
		// column.
		return row.getUIOBjectByName(OutputField.class, column, false).getChildElement("value");
	}

	private static Action action(UIObject parent, String labelCode)
	{
		// Searches the whole subtree and returns the first action with that label code, or null
		// when there is none.
		for (Object action : parent.getUIObjects(Action.class, true))
		{
			if (labelCode.equals(((Action) action).getLanguageCode()))
			{
				return (Action) action;
			}
		}
		return null;
	}

	@Test
	void listsThePageThroughTheHooks() throws Exception
	{
		// The anonymous subclass checks that the postprocess hook runs after the base class has
		// built each row.
		CollectionTable table = new CollectionTable(reader, people, 10)
		{
			protected void postprocesCreatedRow(TableRow row) throws Exception
			{
				super.postprocesCreatedRow(row);
				row.setAttribute("post", "done");
			}
		};
		table.setColumnNames(new String[] { "name", "age", "born" });
		table.setColumnSizes(new short[] { 0, 0, 160 });
		// Only age gets a transformer. The null keeps the name as it is, and born has no entry at
		// all.
		table.setDisplayTransformers(new Transformer[] { null, v -> "age " + v });
		table.addTableRowModifier(row -> row.setAttribute("modified", "yes"));
		table.setRowAction(new Action("open")
		{
			public boolean execute(DataObject dataObject)
			{
				clicked = CommonTable.getClickedTableRowObject(dataObject);
				return true;
			}
		});
		screen().addUIObject(table);
		table.reloadPage();

		// Three columns and no selection column give three header fields.
		assertEquals(3, table._header.getUIObjects(TableHeaderField.class, false).size());
		assertSame(table._header, table.getUIObjects().get(0));
		assertEquals(10, table.getRows().size());
		TableRow row = row(table, 2);
		assertSame(people.get(2), row.getObject());
		assertEquals("n2", cell(row, "name"));
		assertEquals("age 2", cell(row, "age"));
		// The born cell is expected in the long English date format.
		assertEquals(DateFormat.getDateInstance(DateFormat.LONG, Locale.ENGLISH).format(((Person) people.get(2)).born), cell(row, "born"));
		assertEquals("done", row.getAttribute("post"));
		assertEquals("yes", row.getAttribute("modified"));

		((Person) people.get(2)).age = 99;
		// Reloading the same page keeps the same row object and only refreshes its cells, so the
		// changed age shows as age 99.
		table.reloadPage();
		assertSame(row, row(table, 2));
		assertEquals("age 99", cell(row, "age"));

		// Sends the row's own action id, as a click on the row would, and execute stores the row's
		// object.
		request(ESP.ACTION_ID, row.getFirstUIObject(Action.class, null, false).getId());
		assertSame(people.get(2), clicked);
		// Asked again with an empty request, the table still returns the clicked object, so it is
		// kept in the session. A new session for another user gets null.
		assertSame(people.get(2), CommonTable.getClickedTableRowObject(new HTMLDataObject(new HashMap(), new HashMap())));
		ESPSessionContext.begin("other");
		assertNull(CommonTable.getClickedTableRowObject(new HTMLDataObject(new HashMap(), new HashMap())));
		// Person has no getter for height, so that column name is rejected.
		assertThrows(IllegalArgumentException.class, () -> table.setColumnNames(new String[] { "name", "height" }));
	}

	@Test
	void pagesThroughTheCollection() throws Exception
	{
		CollectionTable table = table("paging", false);
		// The count covers the whole collection, not just the page.
		assertEquals(30, table.getCount());
		table.nextPage();
		assertSame(people.get(10), row(table, 0).getObject());
		table.nextPage();
		// The third page is the last one, so the second nextPage here leaves the table on it,
		// still starting at item 20.
		table.nextPage();
		assertSame(people.get(20), row(table, 0).getObject());
		table.previousPage();
		assertSame(people.get(10), row(table, 0).getObject());
		table.firstPage();
		assertSame(people.get(0), row(table, 0).getObject());
		// Pages count from 1, so page 3 starts at item 20.
		table.reloadPage(3);
		assertSame(people.get(20), row(table, 0).getObject());

		table.addObject(new Person("new", 40));
		table.setLastPage();
		table.reloadPage();
		// The added person makes 31 items, so the last page holds just that one row.
		assertEquals(1, table.getRows().size());
		assertEquals("new", cell(row(table, 0), "name"));
		table.removeObject(people.get(0));
		table.firstPage();
		// people is read after the removal, so the assertion expects the table to work on the list
		// it was given. Its first element is gone and the count is back to 30.
		assertSame(people.get(0), row(table, 0).getObject());
		assertEquals(30, table.getCount());

		table.setNewCollection(reader, new ArrayList(people.subList(0, 3)), 2);
		table.reloadPage();
		// A new collection of three with two per page: the page holds 2 rows while the count stays
		// at the whole 3.
		assertEquals(2, table.getRows().size());
		assertEquals(3, table.getCount());
	}

	@Test
	void keepsTheSelectionOverPages() throws Exception
	{
		CollectionTable table = table("selection", true);
		// Four columns plus one selection column make five header fields.
		assertEquals(5, table._header.getUIObjects(TableHeaderField.class, false).size());
		// The selection check box is the first child of a selectable row.
		assertSame(row(table, 1).getSelectionCheckBox(), row(table, 1).getUIObjects().get(0));
		// Checks rows 1 and 3 on the first page, then row 2 of the second page, which is person
		// 12.
		request(row(table, 1).getSelectionCheckBox().getId(), "true", row(table, 3).getSelectionCheckBox().getId(), "true");
		table.nextPage();
		request(row(table, 2).getSelectionCheckBox().getId(), "true");
		table.firstPage();
		// Selections survive paging: row 1 is checked again when its page returns, and the
		// selected objects come back in collection order.
		assertTrue(row(table, 1).getSelectionCheckBox().isChecked());
		assertEquals(List.of(people.get(1), people.get(3), people.get(12)), table.getSelectedObjects());
		assertSame(people.get(1), table.getFirstSelectedObject());
		table.unSelect(people.get(3));
		assertFalse(row(table, 3).getSelectionCheckBox().isChecked());

		CollectionTable fixed = table.getConfirmationTable(false);
		screen().addUIObject(fixed);
		// The confirmation table holds only the selected objects, 1 and 12, because 3 was
		// unselected.
		assertEquals(List.of(people.get(1), people.get(12)), fixed.getRows().stream().map(r -> ((TableRow) r).getObject()).toList());
		assertTrue(row(fixed, 1).getSelectionCheckBox().isChecked());
		request(row(fixed, 1).getSelectionCheckBox().getId(), "false");
		// With false, the unchecked box is ignored and both objects stay selected.
		assertEquals(2, fixed.getSelectedObjects().size());

		CollectionTable editable = table.getConfirmationTable(true);
		screen().addUIObject(editable);
		request(row(editable, 1).getSelectionCheckBox().getId(), "false");
		// With true, the unchecked box counts, so person 12 drops and only person 1 remains.
		assertEquals(List.of(people.get(1)), editable.getSelectedObjects());

		table.undoSelections();
		assertEquals(List.of(), table.getSelectedObjects());
	}

	@Test
	void keepsColumnSizesFromTheRequest() throws Exception
	{
		CollectionTable table = table("sizes", true);
		table.setColumnSizes(new short[] { 150, 80, 100, 60 });
		table.reloadPage();
		// The third header field is age, after the selection field and name. Its 80 becomes 130,
		// and the px unit is dropped from the request value.
		request(table.getId() + "_c3", "130px");
		assertEquals("130", ((UIObject) table._header.getUIObjects().get(2)).getAttribute("length"));
		// The sizes are stored as a comma list of the four data columns, without the selection
		// column, under the table name with type TS.
		assertEquals("150,130,100,60", ESPSessionContext.getSettingsStore().getValue("sizes", "TS", (String) null));
		CollectionTable other = table("sizes", true);
		// A new table with the same name reads the stored sizes back.
		assertEquals("130", ((UIObject) other._header.getUIObjects().get(2)).getAttribute("length"));

		table.restoreDefaultTableSettings();
		assertEquals("80", ((UIObject) table._header.getUIObjects().get(2)).getAttribute("length"));
		// Restoring twice gives the same default of 80 and leaves nothing stored, so getValue
		// falls back to the empty string.
		table.restoreDefaultTableSettings();
		assertEquals("80", ((UIObject) table._header.getUIObjects().get(2)).getAttribute("length"));
		assertEquals("", ESPSessionContext.getSettingsStore().getValue("sizes", "TS", (String) null));

		table.nextPage();
		people.add(0, new Person("first", 50));
		// Inserting at index 0 shifts every person by one. The reload request re-reads page 2 from
		// item 10, which is now the old person 9.
		request(table.getId() + "_reload", "1");
		assertSame(people.get(10), row(table, 0).getObject());
	}

	@Test
	void searchesAndPositionsFromTheSearchPanel() throws Exception
	{
		CollectionTable table = table("search", false);
		// Search panel over five fields of different kinds: text, number, date and boolean.
		CommonTable.SearchPanel panel = table.createSearch(new String[] { "name", "city", "age", "born", "active" });
		screen().addUIObject(panel);
		ComboBox fields = (ComboBox) panel.getFirstUIObject(ComboBox.class, null, true);
		// Switching to another kind of field gives a different input object, such as a combo box
		// or a date field, so the input id is read again later.
		String input = panel.getCurrentSearchInputField().getId();
		request(input, "abc", ESP.ACTION_ID, action(panel, "search").getId());
		// Without wildcards the text matches anywhere in the name, which gives all five xabc names
		// in collection order.
		assertEquals(List.of("xabc0", "xabc7", "xabc14", "xabc21", "xabc28"),
			table.getRows().stream().map(r -> cell((TableRow) r, "name")).toList());
		// The escaped star matches a literal star, so only a*b at index 5 is found.
		request(input, "a\\*b", ESP.ACTION_ID, action(panel, "search").getId());
		assertEquals(List.of(people.get(5)), table.getRows().stream().map(r -> ((TableRow) r).getObject()).toList());
		// ? stands for one character and * for any rest, so xabc21 and xabc28 match.
		request(input, "?abc2*", ESP.ACTION_ID, action(panel, "search").getId());
		assertEquals(2, table.getCount());
		// Sends the combo box's own action with city chosen. The typed text nb stays in the input
		// after the switch.
		request(input, "nb", fields.getId(), "city", ESP.ACTION_ID, fields.getFirstUIObject(Action.class, null, false).getId());
		assertEquals("nb", panel.getCurrentSearchInputField().getValue());

		request(fields.getId(), "age", ESP.ACTION_ID, fields.getFirstUIObject(Action.class, null, false).getId());
		assertEquals("number", panel.getCurrentSearchInputField().getType());
		// The chosen field is kept in the settings store under the table name with type DS.
		assertEquals("age", ESPSessionContext.getSettingsStore().getValue("search", "DS"));
		// Positioning on age 15 starts the table there and leaves ages 15 to 29, which is 15
		// objects.
		request(panel.getCurrentSearchInputField().getId(), "15", ESP.ACTION_ID, action(panel, "position").getId());
		assertSame(people.get(15), row(table, 0).getObject());
		assertEquals(15, table.getCount());

		request(ESP.ACTION_ID, action(panel, "clear").getId());
		assertEquals(30, table.getCount());
		request(fields.getId(), "active", ESP.ACTION_ID, fields.getFirstUIObject(Action.class, null, false).getId());
		// A boolean field gets a combo box for input, and a date field gets a date selection
		// field.
		assertTrue(panel.getCurrentSearchInputField() instanceof ComboBox);
		request(fields.getId(), "born", ESP.ACTION_ID, fields.getFirstUIObject(Action.class, null, false).getId());
		assertTrue(panel.getCurrentSearchInputField() instanceof DateSelectionField);
	}

	@Test
	void anActionAddedToASearchBarWithoutTextsGetsATooltipForItsLabel() throws Exception
	{
		CommonTable.SearchPanel panel = table("bar", false).createSearch(new String[] { "name" }, null, null, true, true, false);
		Action extra = new Action("extra")
		{
			public boolean execute(DataObject dataObject) { return true; }
		};
		panel.addAction(extra);
		// The added action loses its label code and gets it back as a tooltip code, with a fixed
		// width of 22, while the panel keeps no width.
		assertNull(extra.getLanguageCode());
		assertEquals("extra", extra.getAttribute("tooltipcode"));
		assertEquals("22", extra.getAttribute("width"));
		assertNull(panel.getAttribute("width"));
	}

	@Test
	void rejectsAPositionTheColumnCanNotTake() throws Exception
	{
		CollectionTable table = table("invalid", false);
		CommonTable.SearchPanel panel = table.createSearch(new String[] { "age" });
		screen().addUIObject(panel);
		// Positioning checks the input against the number type of age, and the message names the
		// column label.
		UserErrorMessage e = assertThrows(UserErrorMessage.class,
			() -> request(panel.getCurrentSearchInputField().getId(), "x", ESP.ACTION_ID, action(panel, "position").getId()));
		assertEquals("The value of age is not valid", e.getMessage());
	}

	@Test
	void findsSearchesAndPositionsFromAWindow() throws Exception
	{
		CollectionTable table = table("window", false);
		// Each run names the window action to press, the column and the typed value.
		String[][] runs = { { "find", "name", "n1" }, { "search", "name", "abc" }, { "position", "age", "25" } };
		Action[] openers = { table.createFindAction("name"), table.createSearchAction("name"), table.createPositionAction("age") };
		int[] counts = { 1, 5, 5 };
		for (int i = 0; i < runs.length; i++)
		{
			// The opener is put on the screen and pressed, which opens a window on the screen.
			screen().addUIObject(openers[i]);
			request(ESP.ACTION_ID, openers[i].getId());
			Window window = (Window) screen().getFirstUIObject(Window.class, null, false);
			// Fills the first field of the window and presses the action named by the run.
			request(window.getFirstUIObject(Field.class, null, true).getId(), runs[i][2], ESP.ACTION_ID, action(window, runs[i][0]).getId());
			// Find on n1 gives 1, so it compares whole values, while search on abc gives 5. The
			// position on age 25 gives 5, not the 1 that xabc28 alone would give, so it replaces
			// the earlier search.
			assertEquals(counts[i], table.getCount(), runs[i][0]);
			// Pressing the window's action closes it again.
			assertNull(screen().getFirstUIObject(Window.class, null, false));
		}
		assertSame(people.get(25), row(table, 0).getObject());
	}
}
