/*
 * Tests MaintenancePanel over a CollectionTable of five persons, with PersonEditor building the
 * forms and recording what it is asked to delete or update. Each click is a simulated request
 * through HTMLDataObject, and the panel swaps its header, table and button bar as it moves between
 * the main, update, confirm and details screens or shows them in windows. The people list is
 * shared with the table, so creates and deletes can be checked both on the list and on the table
 * rows. Messages shown after each action are read from the screen.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Editor;
import nl.quarara.vegas.persistence.BusinessObject;
import nl.quarara.vegas.persistence.exception.DeletedException;

class MaintenancePanelTest
{
	public static class Person implements BusinessObject
	{
		String name, city;
		boolean deleted;

		Person(String name, String city)
		{
			this.name = name;
			this.city = city;
		}

		public String getName() { return name; }
		public String getCity() { return city; }

		public void refreshData() throws Exception
		{
			// Makes a person marked deleted fail its refresh, as if another user had removed it.
			if (deleted) throw new DeletedException();
		}
	}

	/** Edits name (mandatory) and city; persons named X... may not be deleted. */
	static class PersonEditor implements Editor
	{
		List deleted = new ArrayList();
		/**
		 * Set only when an update screen is built; getUpdatedObject writes into this same person,
		 * so it relies on the update screen having been asked for first.
		 */
		Person edited;

		public boolean allowEdit(Object o) { return true; }
		public boolean allowDetails(Object o) { return true; }
		public boolean allowCopy(Object o) { return true; }
		/**
		 * Only Xena is not deletable among the five persons.
		 */
		public boolean allowDelete(Object o) { return !((Person) o).name.startsWith("X"); }
		public UIObject getCreateScreen() { return form(new Person("", "")); }
		public UIObject getCopyScreen(Object o) { return form((Person) o); }
		public UIObject getUpdateScreen(Object o) { return form(edited = (Person) o); }
		public UIObject getDetailsScreen(Object o) { return form((Person) o); }
		public Object getCreatedObject(UIObject s) { return new Person(value(s, "name"), value(s, "city")); }
		public Object getCreatedCopy(UIObject s) { return getCreatedObject(s); }
		public void deleteObject(Object o) { deleted.add(o); }
		public void deleteObjects(ArrayList objects) { deleted.addAll(objects); }

		public Object getUpdatedObject(UIObject s)
		{
			edited.name = value(s, "name");
			edited.city = value(s, "city");
			return edited;
		}

		private static Panel form(Person p)
		{
			Panel panel = new Panel();
			// Name is mandatory, so creating or updating with an empty name fails validation.
			panel.addUIObject(new Field("name", "text", "name", p.name).setMandatory(true));
			panel.addUIObject(new Field("city", "text", "city", p.city));
			return panel;
		}

		private static String value(UIObject screen, String name)
		{
			// Fields are found by name on the screen the panel shows.
			return ((Field) screen.getUIOBjectByName(Field.class, name)).getValue();
		}
	}

	/**
	 * The same list backs the table, so the panel's creates and deletes show up here too.
	 */
	private final List people = new ArrayList();
	private final PersonEditor editor = new PersonEditor();
	private CollectionTable table;
	private MaintenancePanel panel;

	@BeforeEach
	void begin() throws Exception
	{
		ESPSessionContext.begin("user");
		for (String name : new String[] { "Ann", "Bob", "Cid", "Xena", "Eve" })
		{
			people.add(new Person(name, "Delft"));
		}
		table = new CollectionTable(CommonObjectDataReader.getInstance(Person.class), people, 10);
		table.setColumnNames(new String[] { "name", "city" });
		// Selection check boxes are needed for the selection delete and the extension test.
		table.setSelectable(true);
		Action close = new Action("button-close")
		{
			public boolean execute(DataObject dataObject) { return true; }
		};
		panel = new MaintenancePanel(Person.class, "person", "txt-persons", table, editor, close);
		screen().addUIObject(panel);
		panel.getUIObjects();
	}

	private static Screen screen()
	{
		return (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
	}

	private static void click(UIObject action, String... keysAndValues) throws Exception
	{
		Map params = new HashMap();
		params.put(ESP.ACTION_ID, new String[] { action.getId() });
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			params.put(keysAndValues[i], new String[] { keysAndValues[i + 1] });
		}
		new HTMLDataObject(params, new HashMap()).handleRequest();
	}

	private static Action action(UIObject parent, String labelCode)
	{
		for (Object a : parent.getUIObjects(Action.class, true))
		{
			if (labelCode.equals(((Action) a).getLanguageCode())) return (Action) a;
		}
		return null;
	}

	private static List labels(UIObject parent, Class cls)
	{
		List list = new ArrayList();
		for (Object o : parent.getUIObjects(cls, true)) list.add(((UIObject) o).getLanguageCode());
		return list;
	}

	private TableRow row(int index)
	{
		return (TableRow) table.getRows().get(index);
	}

	private String id(String fieldName)
	{
		// The field is found in whichever form the panel shows at that moment.
		return panel.getUIOBjectByName(Field.class, fieldName).getId();
	}

	private String message()
	{
		// The label of the first message on the screen, which holds the text of the last
		// confirmation.
		return ((Message) screen().getFirstUIObject(Message.class, null, false)).getLabel();
	}

	private String[] select(int... rows)
	{
		// Two entries per row: select(0, 3) gives the check box ids of rows 0 and 3, each with
		// "true".
		String[] params = new String[rows.length * 2];
		for (int i = 0; i < rows.length; i++)
		{
			params[2 * i] = row(rows[i]).getSelectionCheckBox().getId();
			params[2 * i + 1] = "true";
		}
		return params;
	}

	@Test
	void addsEditsAndDeletesThroughRequests() throws Exception
	{
		// The main screen is header, table and button bar, in that order.
		assertEquals("tmp-maintenance-header-main", ((UIObject) panel.getUIObjects().get(0)).getLanguageCode());
		assertSame(table, panel.getUIObjects().get(1));
		assertEquals(List.of("button-add", "button-edit", "button-delete", "button-close"), labels((UIObject) panel.getUIObjects().get(2), Action.class));
		assertEquals(List.of("edit", "delete"), labels(row(0).getContextMenu(), ContextAction.class));

		click(action(panel, "button-add"));
		click(action(panel, "button-cancel"));
		// Cancelling an add creates nothing.
		assertEquals(5, table.getRows().size());
		click(action(panel, "button-add"));
		assertTrue(action(panel, "button-create").isValidationEnabled());
		click(action(panel, "button-create"), id("name"), "Fay", id("city"), "Ede");
		assertEquals(6, table.getRows().size());
		// The new person is appended as the sixth row.
		assertEquals("Fay", ((Person) row(5).getObject()).getName());
		assertEquals("The person was created", message());

		// The row's own action opens the update screen for that row.
		click(row(1).getFirstUIObject(MaintenancePanel.InnerRowAction.class, null, false));
		assertEquals(MaintenancePanel.UPDATE_SCREEN, panel.getCurrentScreen());
		click(action(panel, "button-update"), id("name"), "Bert");
		assertEquals("Bert", row(1).getUIOBjectByName(OutputField.class, "name", false).getChildElement("value"));
		assertEquals("The person was updated", message());
		// After the update the main screen with the same table is back.
		assertSame(table, panel.getUIObjects().get(1));

		Person cid = (Person) row(2).getObject();
		// The row id goes along so the context action deletes that row's person.
		click(action(row(2).getContextMenu(), "delete"), ESP.UIOBJECT_ID, row(2).getId());
		assertEquals(List.of(cid), editor.deleted);
		assertFalse(people.contains(cid));
		assertEquals(5, table.getRows().size());
		assertEquals("The person was deleted", message());
	}

	@Test
	void deletesTheDeletableSelectionAfterConfirmation() throws Exception
	{
		UserMessageException e = assertThrows(UserMessageException.class, () -> click(action(panel, "button-delete")));
		assertEquals("No persons are selected", e.getMessage());
		// Xena alone is selected, and she may not be deleted.
		e = assertThrows(UserMessageException.class, () -> click(action(panel, "button-delete"), select(3)));
		assertEquals("None of the selected persons may be deleted", e.getMessage());

		List annAndBob = new ArrayList(people.subList(0, 2));
		// Ann, Bob and Xena are selected; the confirm screen lists only the two that may be
		// deleted.
		click(action(panel, "button-delete"), select(0, 1, 3));
		assertEquals(MaintenancePanel.CONFIRM_SCREEN, panel.getCurrentScreen());
		assertEquals(2, ((AbstractTable) panel.getUIObjects().get(1)).getRows().size());
		// The delete button of the confirm screen deletes those two.
		click(action(panel, "button-delete"));
		assertEquals(annAndBob, editor.deleted);
		assertEquals(3, people.size());
		assertEquals(3, table.getRows().size());
		assertEquals("The 2 selected persons were deleted", message());
	}

	@Test
	void objectDeletedByAnotherUserGivesAMessageInsteadOfItsScreen() throws Exception
	{
		((Person) people.get(0)).deleted = true;
		// The refresh fails, so a message is given instead of the update screen.
		UserMessageException e = assertThrows(UserMessageException.class, () -> click(row(0).getFirstUIObject(MaintenancePanel.InnerRowAction.class, null, false)));
		assertEquals("msg-deleted-by-other-user", e.getMessage());
		assertSame(table, panel.getUIObjects().get(1));
		// The editor never built an update screen.
		assertNull(editor.edited);
	}

	@Test
	void singleObjectDetailsOffersNoBackToAMissingTable() throws Exception
	{
		// Built for one person, it starts on the details screen.
		MaintenancePanel single = new MaintenancePanel(Person.class, "person", "txt-persons", people.get(0), false, editor, null);
		assertEquals(MaintenancePanel.DETAILS_SCREEN, single.getCurrentScreen());
		assertNull(action(single, "button-back"));
	}

	@Test
	void windowsShowTheScreensOverTheMainScreen() throws Exception
	{
		panel.setUseWindows(true);
		click(row(0).getFirstUIObject(MaintenancePanel.InnerRowAction.class, null, false));
		Window window = (Window) screen().getFirstUIObject(Window.class, null, false);
		// The screen opens in a window while the panel keeps showing its table.
		assertSame(table, panel.getUIObjects().get(1));
		click(action(window, "button-update"), window.getUIOBjectByName(Field.class, "name").getId(), "Anna");
		// Updating closes the window.
		assertNull(screen().getFirstUIObject(Window.class, null, false));
		assertEquals("Anna", ((Person) people.get(0)).name);
	}

	@Test
	void namedMessagesListTheNames() throws Exception
	{
		panel.setColumnNameForMsg("name");
		click(action(panel, "button-delete"), select(0, 1, 2));
		click(action(panel, "button-delete"));
		// With a column for messages, the names of the deleted persons are listed instead of their
		// count.
		assertEquals("The persons Ann, Bob and Cid were deleted", message());
	}

	@Test
	void selectionUpdateWithConfirmationHeaderShowsTheSelectionFirst() throws Exception
	{
		List updated = new ArrayList();
		panel.addExtension(new MaintenancePanelUpdateExtensionForSelection()
		{
			// The label doubles as the language code of the extension's buttons.
			public String getLabel() { return "move"; }
			public String getIcon() { return null; }
			public String getConfirmationHeader() { return "move-header"; }
			public void update(Collection selected) { updated.addAll(selected); }
		});
		panel.reload();
		// A confirmation header makes the first click show the selected persons under that header.
		click(action(panel, "move"), select(0, 4));
		assertEquals("move-header", ((UIObject) panel.getUIObjects().get(0)).getLanguageCode());
		assertEquals(2, ((AbstractTable) panel.getUIObjects().get(1)).getRows().size());
		// The button in the button bar confirms and calls update with the selection in table
		// order.
		click(action((UIObject) panel.getUIObjects().get(2), "move"));
		assertEquals(List.of(people.get(0), people.get(4)), updated);
		assertSame(table, panel.getUIObjects().get(1));
		// After the update the selection is cleared and the main table is back.
		assertTrue(table.getSelectedObjects().isEmpty());
	}
}
