package nl.quarara.esp.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageCollection;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Editor;

/**
 * A caller's part of a maintenance panel: a session, a table of its own persons, an editor of its
 * own, and requests as a browser sends them. Prints the rows and messages after each request.
 */
public class MaintenanceExample
{
	/** The objects listed: a person with a name and a city */
	public static class Person
	{
		/**
		 * Not final, because PersonEditor.getUpdatedObject changes them in place.
		 */
		private String name;
		private String city;

		public Person(String name, String city)
		{
			this.name = name;
			this.city = city;
		}

		public String getName()
		{
			return name;
		}

		public String getCity()
		{
			return city;
		}
	}

	/** Builds the form of a person (the name is mandatory) and takes in what the user entered */
	static class PersonEditor implements Editor
	{
		/**
		 * The person given to the last getUpdateScreen; getUpdatedObject writes into this same
		 * object.
		 */
		private Person edited;

		public boolean allowEdit(Object object)
		{
			return true;
		}

		public boolean allowDetails(Object object)
		{
			return true;
		}

		public boolean allowCopy(Object object)
		{
			return true;
		}

		public boolean allowDelete(Object object)
		{
			return true;
		}

		public UIObject getCreateScreen()
		{
			// A blank person, so the create form starts with an empty name and city.
			return form(new Person("", ""));
		}

		public UIObject getCopyScreen(Object object)
		{
			return form((Person) object);
		}

		public UIObject getUpdateScreen(Object object)
		{
			// Kept so getUpdatedObject changes this object rather than making a new one.
			edited = (Person) object;
			return form(edited);
		}

		public UIObject getDetailsScreen(Object object)
		{
			return form((Person) object);
		}

		public Object getCreatedObject(UIObject screen)
		{
			return new Person(value(screen, "name"), value(screen, "city"));
		}

		public Object getCreatedCopy(UIObject screen)
		{
			return getCreatedObject(screen);
		}

		public Object getUpdatedObject(UIObject screen)
		{
			// Changes the person in place; getUpdateScreen must have run before, or edited is
			// null.
			edited.name = value(screen, "name");
			edited.city = value(screen, "city");
			return edited;
		}

		/** An application deletes from its store here; the panel takes the object off the table. */
		public void deleteObject(Object object)
		{
			System.out.println("  editor deletes " + ((Person) object).getName());
		}

		public void deleteObjects(ArrayList objects)
		{
			for (int i = 0; i < objects.size(); i++)
			{
				deleteObject(objects.get(i));
			}
		}

		private static UIObject form(Person person)
		{
			Panel panel = new Panel();
			// Mandatory; the step "create with an empty name" in main sends an empty value for it.
			panel.addUIObject(new Field("name", "text", "name", person.name).setMandatory(true));
			panel.addUIObject(new Field("city", "text", "city", person.city));
			return panel;
		}

		private static String value(UIObject screen, String name)
		{
			return ((Field) screen.getUIOBjectByName(Field.class, name)).getValue();
		}
	}

	/**
	 * Static so request, field and print can reach it; main sets it before the first request.
	 */
	private static MaintenancePanel panel;

	public static void main(String[] args) throws Exception
	{
		// Begins the thread's session first: it creates the screen the panel goes on and the
		// user's settings store.
		ESPSessionContext.begin("demo");
		// A modifiable copy, since List.of gives an unmodifiable list and persons are created and
		// deleted.
		List persons = new ArrayList(List.of(new Person("Ann", "Delft"), new Person("Bob", "Gouda"), new Person("Cid", "Leiden")));
		CollectionTable table = new CollectionTable(CommonObjectDataReader.getInstance(Person.class), persons, 10);
		table.setColumnNames(new String[] { "name", "city" });
		table.setSelectable(true);
		panel = new MaintenancePanel(Person.class, "person", "persons", table, new PersonEditor(), null);
		((Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN)).addUIObject(panel);
		panel.getUIObjects();
		System.out.println("first use");
		print();

		request("add", action(panel, "button-add"));
		// The field ids are read when this call is made, after "add" opened the create screen.
		request("create with an empty name", action(panel, "button-create"), field("name"), "", field("city"), "Ede");
		request("create Dirk", action(panel, "button-create"), field("name"), "Dirk", field("city"), "Ede");

		// a click on Bob's row opens his update screen
		request("edit Bob", (Action) row(table, 1).getFirstUIObject(Action.class, null, false));
		request("update Bob", action(panel, "button-update"), field("city"), "Utrecht");

		// the context menu of Cid's row: the request names the row the menu was opened on
		TableRow cid = row(table, 2);
		// handleRequest gives a ContextAction the object with this id, here Cid's row.
		request("delete Cid", action(cid.getContextMenu(), "delete"), ESP.UIOBJECT_ID, cid.getId());
	}

	/**
	 * Runs a request as the browser sends it (the clicked action and the values of the inputs) and
	 * prints what the panel made of it.
	 */
	private static void request(String step, Action action, String... idsAndValues) throws Exception
	{
		System.out.println(step);
		Map parameters = new HashMap();
		// Every request names its action, so handleRequest never returns early here.
		parameters.put(ESP.ACTION_ID, new String[] { action.getId() });
		// Ids and values come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < idsAndValues.length; i += 2)
		{
			parameters.put(idsAndValues[i], new String[] { idsAndValues[i + 1] });
		}
		try
		{
			// A new data object per request; the screen itself stays in the session.
			new HTMLDataObject(parameters, new HashMap()).handleRequest();
		}
		catch (UserMessageCollection e)
		{
			// A failed validation is printed and the following steps still run.
			System.out.println("  validation: " + e.getMessage());
		}
		print();
	}

	private static Action action(UIObject parent, String labelCode)
	{
		// The first action with this language code is taken.
		for (Iterator it = parent.getUIObjects(Action.class, true).iterator(); it.hasNext();)
		{
			Action action = (Action) it.next();
			if (labelCode.equals(action.getLanguageCode()))
			{
				return action;
			}
		}
		throw new IllegalStateException("No action " + labelCode);
	}

	private static String field(String name)
	{
		return panel.getUIOBjectByName(Field.class, name).getId();
	}

	private static TableRow row(CollectionTable table, int index)
	{
		// Index 0 is the first row.
		return (TableRow) table.getRows().get(index);
	}

	/** Prints the panel's screen, the table's rows and the messages on the session's screen */
	private static void print()
	{
		System.out.println("  (" + panel.getCurrentScreen() + " screen)");
		List rows = panel.getTable().getRows();
		for (int i = 0; i < rows.size(); i++)
		{
			StringBuilder text = new StringBuilder("  row:");
			List cells = ((TableRow) rows.get(i)).getUIObjects(OutputField.class, false);
			for (int j = 0; j < cells.size(); j++)
			{
				// The text of each cell is its "value" child element.
				text.append(' ').append(((OutputField) cells.get(j)).getChildElement("value"));
			}
			System.out.println(text);
		}
		// Messages are read from the session's screen, not from the panel.
		List messages = ((Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN)).getUIObjects(Message.class, false);
		for (int i = 0; i < messages.size(); i++)
		{
			System.out.println("  message: " + ((Message) messages.get(i)).getLabel());
		}
	}
}
