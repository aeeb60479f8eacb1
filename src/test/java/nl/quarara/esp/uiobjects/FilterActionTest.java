/*
 * Tests FilterAction end to end by sending simulated requests through HTMLDataObject against the
 * session screen, so each click opens, replaces or closes windows the way a browser round trip
 * would. Flt supplies three columns and records every filter it is asked to apply. flt() puts a
 * filter on the screen and clicks it once, which opens its first window. withSaved() stores
 * filters for two users in the settings store before that click. The tests then drive the
 * definition, save-as and selection windows and check the built filter text, the stored settings
 * and which windows are left open.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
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

class FilterActionTest
{
	/**
	 * Built by the plain filter from name "ab" and city "X", and also stored as the "mine" filter:
	 * the combo column gives an equality, the text column a LIKE with an ESCAPE clause, and the
	 * city part comes first although name is the first column.
	 */
	private static final String MINE = "(city = 'X') AND (name LIKE '%ab%' ESCAPE '|')";

	/** A filter over a text, a number and a combo column, as a screen would implement it. */
	static class Flt extends FilterAction
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Keyed by column name plus the type the action passes, so "name2" is the name input
		 * created with type 2; the tests find inputs only through these keys.
		 */
		final Map<String, InputComponent> inputs = new HashMap<>();
		/**
		 * One entry per applyFilter call, as "filter|name"; an unnamed filter shows as "|null"
		 * through string concatenation.
		 */
		final List<String> applied = new ArrayList<>();

		Flt(String name, int type)
		{
			super(new String[] { "name", "age", "city" }, type);
			setName(name);
			setIgnoreContext(Boolean.TRUE);
		}

		protected InputComponent createInputComponent(String column, String label, short type)
		{
			// Every column gets a text field except city, which gets a combo with an empty option
			// and an "X" option.
			InputComponent ic = new Field(label, "text");
			if ("city".equals(column))
			{
				ComboBox box = new ComboBox(label);
				box.addOption("", "");
				box.addOption("X", "X");
				ic = box;
			}
			inputs.put(column + type, ic);
			return ic;
		}

		protected Class getType(String column)
		{
			// Only age is numeric, so only its inputs go through the Integer conversion below.
			return "age".equals(column) ? Integer.class : String.class;
		}

		protected Object getObjectValue(String key, String s)
		{
			// Integer.valueOf throws NumberFormatException for text such as "x"; the invalid-value
			// test relies on the action turning that into a user error on the age input.
			return "age".equals(key) ? Integer.valueOf(s) : s;
		}

		protected void applyFilter(String filter, String name)
		{
			// The reset test expects "|", so a reset passes an empty filter and an empty name, not
			// null.
			applied.add(filter + "|" + name);
		}

		String last()
		{
			// Throws IndexOutOfBoundsException when nothing has been applied yet.
			return applied.get(applied.size() - 1);
		}
	}

	@BeforeEach
	void begin()
	{
		// Each test uses its own filter name ("fa-plain", "fa-save", ...), so settings stored
		// under one name are not read by another test.
		ESPSessionContext.begin("user");
	}

	private static Screen screen()
	{
		return (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
	}

	private static SettingsStore store()
	{
		return ESPSessionContext.getSettingsStore();
	}

	private static Flt flt(String name, int type) throws Exception
	{
		Flt f = new Flt(name, type);
		// The filter must be on the screen before the click, because the request finds the action
		// by its id there.
		screen().addUIObject(f);
		// This first click opens the definition window, or the selection window when saved filters
		// exist for the name.
		request(f, null);
		return f;
	}

	/** Saved filters: one of another user, two of the user; the action opens its selection window. */
	private static Flt withSaved(String name) throws Exception
	{
		// Stored while the other user's session is active, so "theirs" belongs to a different user
		// than the two filters stored after switching back.
		ESPSessionContext.begin("other");
		store().setValue("(city = 'X')", name, "TF", "theirs", null);
		ESPSessionContext.begin("user");
		store().setValue(MINE, name, "TF", "mine", null);
		store().setValue("(name LIKE '%zz%' ESCAPE '|')", name, "TF", "second", null);
		return flt(name, FilterAction.TYPE_PLAIN_FILTER);
	}

	/** Runs a click on the action; row is the contexted row, then input/value pairs. */
	private static void request(Action action, UIObject row, Object... inputsAndValues) throws Exception
	{
		// The action id picks what runs; UIOBJECT_ID names the row a context-menu action works on;
		// every other key is an input id with its submitted text.
		Map<String, String[]> params = new HashMap<>();
		params.put(ESP.ACTION_ID, new String[] { action.getId() });
		if (row != null)
		{
			params.put(ESP.UIOBJECT_ID, new String[] { row.getId() });
		}
		// Arguments come in input/value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the missing value.
		for (int i = 0; i < inputsAndValues.length; i += 2)
		{
			params.put(((UIObject) inputsAndValues[i]).getId(), new String[] { (String) inputsAndValues[i + 1] });
		}
		new HTMLDataObject(params, new HashMap()).handleRequest();
	}

	private static List<Window> windows()
	{
		// Only windows directly on the screen are listed, in the order the tests treat as opening
		// order.
		return screen().getUIObjects(Window.class, false);
	}

	private static Window top()
	{
		// The most recently opened window, i.e. the last one listed; throws when no window is
		// open.
		return windows().get(windows().size() - 1);
	}

	private static <T extends UIObject> T find(UIObject in, Class<T> cls, String code)
	{
		// Searches recursively and returns the first match on language code, or null, so a missing
		// button shows up as a null action id failure.
		for (Object o : in.getUIObjects(cls, true))
		{
			if (code.equals(((UIObject) o).getLanguageCode()))
			{
				return cls.cast(o);
			}
		}
		return null;
	}

	private static CollectionTable table(Window w)
	{
		return (CollectionTable) w.getFirstUIObject(CollectionTable.class, null, true);
	}

	private static TableRow row(Window w, String filterName)
	{
		for (Object r : table(w).getRows())
		{
			// The row object is a FilterBean; its name is the name the filter was saved under.
			if (((FilterAction.FilterBean) ((TableRow) r).getObject()).getName().equals(filterName))
			{
				return (TableRow) r;
			}
		}
		// Null when no row shows that filter, which the delete test uses to prove the row is gone.
		return null;
	}

	private static List<String> menu(TableRow row)
	{
		List<String> codes = new ArrayList<>();
		for (Object a : row.getContextMenu().getUIObjects())
		{
			codes.add(((UIObject) a).getLanguageCode());
		}
		return codes;
	}

	private static void menuClick(Window w, String filterName, String code) throws Exception
	{
		TableRow row = row(w, filterName);
		// The row goes along as the contexted object so the context action knows which filter it
		// works on.
		request(find(row.getContextMenu(), ContextAction.class, code), row);
	}

	@Test
	void plainFilterIsBuiltAppliedAndClosesTheWindows() throws Exception
	{
		Flt f = flt("fa-plain", FilterAction.TYPE_PLAIN_FILTER);
		assertEquals("set-filter-window-title", top().getLanguageCode());
		// Age is left empty and is not part of the result; name and city are sent together with
		// the apply click.
		request(find(top(), Action.class, "apply"), null, f.inputs.get("name2"), "ab", f.inputs.get("city2"), "X");
		// Null name, because the filter was built, not chosen from the saved ones.
		assertEquals(List.of(MINE + "|null"), f.applied);
		// The action's own label switches to "modify-filter" once a filter is active; the reset
		// test shows it back at "set-filter".
		assertEquals("modify-filter", f.getLanguageCode());
		assertTrue(windows().isEmpty());
	}

	@Test
	void advancedFilterIsBuiltFromCompareContainAndRangeTabs() throws Exception
	{
		Flt f = flt("fa-advanced", FilterAction.TYPE_ADVANCED_FILTER);
		// Inputs with types 2, 3, 4 and 5: age 2 compares, name 5 contains, age 3 and age 4 are
		// the two bounds of a range.
		List<Object> params = new ArrayList<>(List.of(f.inputs.get("age2"), "10", f.inputs.get("name5"), "ab",
			f.inputs.get("age3"), "1", f.inputs.get("age4"), "5"));
		List<ComboBox> operators = new ArrayList<>();
		for (Object o : top().getUIObjects(ComboBox.class, true))
		{
			// Only the operator combos offer "=="; each of the three found is set to ">=".
			if (((ComboBox) o).getOptionByValue("==") != null)
			{
				operators.add((ComboBox) o);
				params.addAll(List.of(o, ">="));
			}
		}
		assertEquals(3, operators.size());
		request(find(top(), Action.class, "apply"), null, params.toArray());
		// Compare uses the chosen operator, contain becomes a LIKE and a range with both bounds
		// becomes BETWEEN, joined by AND in tab order.
		assertEquals("(age >= 10) AND (name LIKE '%ab%' ESCAPE '|') AND (age BETWEEN 1 AND 5)|null", f.last());

		// Reopening keeps the inputs' earlier values, so age 2 still holds "10" and age 4 still
		// holds "5".
		request(f, null);
		params = new ArrayList<>(List.of(f.inputs.get("name5"), "", f.inputs.get("age3"), ""));
		for (ComboBox box : operators)
		{
			params.addAll(List.of(box, "=="));
		}
		request(find(top(), Action.class, "apply"), null, params.toArray());
		// With name 5 and age 3 cleared and every operator "==": compare gives "age == 10" and a
		// range with only the upper bound 5 gives "age <= 5".
		assertEquals("(age == 10) AND (age <= 5)|null", f.last());
	}

	@Test
	void valueTheColumnCannotTakeMarksTheInputAndAppliesNothing() throws Exception
	{
		Flt f = flt("fa-invalid", FilterAction.TYPE_PLAIN_FILTER);
		InputComponent age = f.inputs.get("age2");
		UserErrorMessage e = assertThrows(UserErrorMessage.class,
			() -> request(find(top(), Action.class, "apply"), null, age, "x", f.inputs.get("name2"), "ab"));
		assertEquals("The value of age is not valid", e.getMessage());
		assertTrue(age.isInvalid());
		assertTrue(f.applied.isEmpty());
		// The definition window stays open so the marked input can be corrected.
		assertEquals(1, windows().size());
	}

	@Test
	void saveAsStoresUnderSplitNameAndOverwritesOnlyAfterConfirmation() throws Exception
	{
		Flt f = flt("fa-save", FilterAction.TYPE_PLAIN_FILTER);
		Window definition = top();
		// 41 characters, more than fit in one settings key.
		String name = "a name longer than thirty-five characters";
		request(find(definition, Action.class, "save-as"), null, f.inputs.get("name2"), "ab");
		// The save-as window lists the saved filters, none yet.
		assertEquals(0, table(top()).getCollection().size());
		request(find(top(), Action.class, "save"), null, find(top(), Field.class, "save-as"), name);
		List<Setting> saved = new ArrayList<>(store().getSettings("fa-save", "TF"));
		assertEquals(1, saved.size());
		// The name is split: its first 35 characters in key1, the remaining 6 in key2.
		assertEquals(name.substring(0, 35), saved.get(0).getKey1());
		assertEquals(name.substring(35), saved.get(0).getKey2());
		assertEquals("(name LIKE '%ab%' ESCAPE '|')", saved.get(0).getValue());
		// The save-as window closes after saving; the definition window stays.
		assertEquals(List.of(definition), windows());

		request(find(definition, Action.class, "save-as"), null, f.inputs.get("name2"), "cd");
		// The listed filter shows the name joined back from both keys.
		assertEquals(name, ((FilterAction.FilterBean) ((TableRow) table(top()).getRows().get(0)).getObject()).getName());
		request(find(top(), Action.class, "save"), null, find(top(), Field.class, "save-as"), name);
		// Saving under an existing name only asks for confirmation first.
		assertInstanceOf(ConfirmationWindow.class, top());
		// Nothing is overwritten before the answer.
		assertEquals("(name LIKE '%ab%' ESCAPE '|')", store().getValue("fa-save", "TF", name.substring(0, 35)));
		request(find(top(), Action.class, "yes"), null);
		assertEquals("(name LIKE '%cd%' ESCAPE '|')", store().getValue("fa-save", "TF", name.substring(0, 35)));
		// Overwriting replaces the setting rather than adding a second one.
		assertEquals(1, store().getSettings("fa-save", "TF").size());
		assertEquals(List.of(definition), windows());
	}

	@Test
	void selectionWindowRowClickAndMenuApplyMakeAFilterActive() throws Exception
	{
		Flt f = withSaved("fa-select");
		// With saved filters the first click opens the selection window instead of the definition
		// window.
		assertEquals("select-filter", top().getLanguageCode());
		TableRow row = row(top(), "second");
		// The row's own action, found directly on the row, applies that row's filter.
		request((Action) row.getFirstUIObject(Action.class, null, false), null);
		assertEquals("(name LIKE '%zz%' ESCAPE '|')|second", f.last());
		// Applying a saved filter passes its name too and makes it the active filter.
		assertEquals("second", f.getActiveFilter().getName());
		assertTrue(windows().isEmpty());

		// Reopens the selection window to apply through the context menu.
		request(f, null);
		menuClick(top(), "mine", "apply");
		assertEquals(MINE + "|mine", f.last());
		assertEquals("mine", f.getActiveFilter().getName());
		assertTrue(windows().isEmpty());
	}

	@Test
	void menuDeletesOnlyOwnFilters() throws Exception
	{
		withSaved("fa-delete");
		Window selection = top();
		// The other user's filter is listed and can be applied or updated, but its menu has no
		// delete.
		assertEquals(List.of("apply", "update"), menu(row(selection, "theirs")));
		assertEquals(List.of("apply", "update", "delete"), menu(row(selection, "second")));
		menuClick(selection, "second", "delete");
		assertNull(row(selection, "second"));
		// Left are "theirs" and "mine".
		assertEquals(2, table(selection).getCollection().size());
		// The settings store gives an empty string for a key with no setting.
		assertEquals("", store().getValue("fa-delete", "TF", "second"));
		assertEquals(MINE, store().getValue("fa-delete", "TF", "mine"));
	}

	@Test
	void menuUpdateFillsTheDefinitionWhoseSaveOverwritesAndReloadsTheTable() throws Exception
	{
		Flt f = withSaved("fa-update");
		Window selection = top();
		// Update opens a definition window on top of the selection window.
		menuClick(selection, "mine", "update");
		Window definition = top();
		assertEquals("update-filter-window-title", definition.getLanguageCode());
		// The inputs are filled back from MINE: "ab" from the LIKE pattern and "X" from the city
		// comparison.
		assertEquals("ab", f.inputs.get("name2").getValue());
		assertEquals("X", f.inputs.get("city2").getValue());
		request(find(definition, Action.class, "save"), null, f.inputs.get("name2"), "cd");
		String updated = "(city = 'X') AND (name LIKE '%cd%' ESCAPE '|')";
		// Saving writes under the same key "mine", keeping the city part and taking the new name
		// value.
		assertEquals(updated, store().getValue("fa-update", "TF", "mine"));
		// The selection table is reloaded, so its row shows the new filter text.
		assertEquals(updated, ((FilterAction.FilterBean) row(selection, "mine").getObject()).getFilter());
		// Only the definition window closes.
		assertEquals(List.of(selection), windows());
	}

	@Test
	void newFilterOpensAnEmptyDefinitionAndResetAppliesNoFilter() throws Exception
	{
		Flt f = withSaved("fa-reset");
		request(find(top(), Action.class, "new-filter"), null);
		Window definition = top();
		// The selection window is replaced, not stacked on.
		assertEquals(List.of(definition), windows());
		assertEquals("set-filter-window-title", definition.getLanguageCode());
		assertEquals("", f.inputs.get("name2").getValue());
		// Values sent with reset are cleared rather than used.
		request(find(definition, Action.class, "reset"), null, f.inputs.get("name2"), "ab", f.inputs.get("city2"), "X");
		// An empty filter with an empty name: no filter is active any more.
		assertEquals("|", f.last());
		assertEquals("", f.inputs.get("name2").getValue());
		assertEquals("", f.inputs.get("city2").getValue());
		assertEquals("set-filter", f.getLanguageCode());
		assertTrue(windows().isEmpty());
	}
}
