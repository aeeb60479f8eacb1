/*
 * Tests input components one behaviour at a time: case and change events, combo and date/time
 * values, validation with validateAll, values and uploads arriving through a simulated request,
 * character encoding checks, the choice of component from field meta data, and autocomplete.
 * Request-based tests first put their components on the session screen, then let HTMLDataObject
 * handle a parameter map keyed by component id. Expected messages are taken from the translation
 * helper rather than written out, except where a test checks the exact text.
 */
package nl.quarara.esp.uiobjects;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESP;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.AutocompleteValueStream;
import nl.quarara.esp.validators.RangeValidator;
import nl.quarara.esp.validators.impl.CharacterEncodingValidator;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.FieldMeta;
import nl.quarara.vegas.meta.ObjectMeta;
import nl.quarara.vegas.meta.ObjectRelationMeta;

class InputComponentTest
{
	@BeforeEach
	void session()
	{
		ESPSessionContext.begin("user");
	}

	private static String text(String code, Object... parameters)
	{
		// Expected messages are built from the same translation codes and parameters the
		// components use, so the assertions hold whatever the texts say.
		return ESPTranslationContext.getTranslationHelper().translate(code, parameters, false);
	}

	private static void request(Map files, String[] parameters, UIObject... onScreen) throws Exception
	{
		Screen screen = (Screen) ESPSessionContext.getSessionAttribute(ESP.SCREEN);
		for(UIObject uiObject : onScreen)
		{
			// The request finds inputs and actions by the ids sent, so they must be on the screen
			// first.
			screen.addUIObject(uiObject);
		}
		Map map = new HashMap();
		// Parameters come in name/value pairs.
		for(int i = 0; i < parameters.length; i += 2)
		{
			map.put(parameters[i], new String[] { parameters[i + 1] });
		}
		new HTMLDataObject(map, files).handleRequest();
	}

	private static FieldMeta meta(String name, String type, String[] options, boolean readonlyForCreate, boolean mandatoryForUpdate)
	{
		// Only name, type, options and the two flags vary; every field meta here has length 20 and
		// the name also as its second value.
		return new FieldMeta(name, name, null, type, 20, options, false, false, false, false, mandatoryForUpdate, false,
			readonlyForCreate, false);
	}

	private static List messages(UserMessageCollection collection)
	{
		// The message texts in the collection's order, which the tests compare with an ordered
		// list.
		return collection.getMessages().stream().map(e -> ((Exception) e).getMessage()).toList();
	}

	@Test
	void valueIsCasedByTypeAndChangeListenersRunOncePerChange()
	{
		Field code = new Field("Code", "upper");
		assertEquals("", code.getValue());
		int[] changes = { 0 };
		code.addOnChangeListener((source, event) -> changes[0]++);
		// The "upper" type stores "ab" as "AB".
		code.setValueAsString("ab");
		// The same value again is no change, so the listener has run once in all.
		code.setValueAsString("AB");
		assertEquals("AB", code.getChildElement("value"));
		assertEquals("AB", code.getAttribute("value"));
		assertEquals(1, changes[0]);
	}

	@Test
	void comboBoxValueIsTheSelectedOptionsValue() throws Exception
	{
		ComboBox country = new ComboBox("Country");
		country.addOption("Netherlands", "NL");
		country.addOption("Belgium", "BE");
		// With nothing chosen the first option is selected.
		assertEquals("NL", country.getValue());
		country.setValueAsString("BE");
		assertEquals("Belgium", country.getSelectedOption().getName());
		country.setSelectedOptionName("Netherlands");
		assertEquals("NL", country.getSelectedOptionValue());
	}

	@Test
	void checkBoxAndDateTimeFieldsConvertTheirText()
	{
		CheckBox urgent = new CheckBox("Urgent");
		assertFalse(urgent.isChecked());
		urgent.setValue(true);
		assertEquals("true", urgent.getValue());
		DateSelectionField date = new DateSelectionField();
		// Round trip through the text form, on a leap day.
		date.setValue(java.sql.Date.valueOf("2024-02-29"));
		assertEquals("2024-02-29", date.getValue());
		assertEquals(java.sql.Date.valueOf("2024-02-29"), date.getValueAsDate());
		TimeField time = new TimeField("At");
		time.setValue(Time.valueOf("13:45:00"));
		assertEquals(Time.valueOf("13:45:00"), time.getValueAsTime());
		TimestampSelectionField moment = new TimestampSelectionField();
		moment.setValue(Timestamp.valueOf("2024-02-29 13:45:00"));
		assertEquals(Timestamp.valueOf("2024-02-29 13:45:00"), moment.getValueAsDate());
	}

	@Test
	void validateAllGathersEveryFailureAndSkipsHiddenInputs() throws Exception
	{
		Field name = new Field("Customer", "text");
		name.setMandatory(true);
		EmailAddressField mail = new EmailAddressField("Mail", "jan@");
		Field hidden = new Field("Hidden", "text");
		hidden.setMandatory(true);
		hidden.setHidden(true);
		Panel panel = new Panel();
		panel.addUIObject(name);
		panel.addUIObject(mail);
		panel.addUIObject(hidden);
		// validateAll does not stop at the first failure: both the empty mandatory name and the
		// mail address "jan@" are reported.
		UserMessageCollection failures = assertThrows(UserMessageCollection.class, panel::validateAll);
		assertEquals(List.of(text("tmp-empty-mandatory-field", "Customer"), text("tmp-invalid-email-address", "Mail")),
			messages(failures));
		assertTrue(name.isInvalid());
		// Hidden inputs are skipped, even when mandatory and empty.
		assertFalse(hidden.isInvalid());
		name.setValueAsString("Jan");
		mail.setValue("jan@example.nl");
		panel.validateAll();
		// A passing validation clears the invalid mark.
		assertFalse(name.isInvalid());
	}

	@Test
	void rangeValidatorRejectsValuesBelowTheLowerBound() throws Exception
	{
		Field from = new Field("From", "number");
		from.setValueAsString("9");
		Field to = new Field("To", "number");
		// The validator takes the value of from as the lower bound of to.
		to.addValidator(new RangeValidator(from));
		to.setValueAsString("10");
		// 10 is not below 9, so this passes without an exception.
		to.validateAll();
		to.setValueAsString("8.5");
		UserMessageCollection failures = assertThrows(UserMessageCollection.class, to::validateAll);
		// 8.5 is below 9; the message names the label and the bound.
		assertEquals(List.of(text("tmp-value-below-range", "To", "9")), messages(failures));
		assertTrue(to.isInvalid());
		from.setValueAsString("2024-03-01");
		// Date texts are compared too: 2024-02-29 is below 2024-03-01.
		to.setValueAsString("2024-02-29");
		to.setLabel(null);
		failures = assertThrows(UserMessageCollection.class, to::validateAll);
		// Without a label the message leaves the field name out.
		assertEquals(List.of("The value must not be below 2024-03-01"), messages(failures));
		to.setValueAsString("");
		// An empty value passes.
		to.validateAll();
	}

	@Test
	void requestSetsValuesByIdAndHandsOverUploadedFiles() throws Exception
	{
		Field name = new Field("Customer", "text");
		FileSelectionField file = new FileSelectionField(null);
		byte[][] uploaded = new byte[1][];
		Action add = new Action("OK")
		{
			public boolean execute(DataObject dataObject)
			{
				// The uploaded bytes are read through the request's data object while the action
				// runs.
				uploaded[0] = file.getFileContent(dataObject);
				return true;
			}
		};
		// The file's bytes come in the files map and its name in the parameters, both under the
		// file field's id.
		request(Map.of(file.getId(), new byte[] { 1, 2 }),
			new String[] { name.getId(), "Jan", file.getId(), "a.txt", ESP.ACTION_ID, add.getId() }, name, file, add);
		assertEquals("Jan", name.getValue());
		// A value set by a request marks the input modified.
		assertTrue(name.isModified());
		assertEquals("a.txt", file.getFileName());
		assertArrayEquals(new byte[] { 1, 2 }, uploaded[0]);
	}

	@Test
	void sessionEncodingRejectsCharactersOutsideItsCharset()
	{
		Field name = new Field("Customer", "text");
		UserErrorMessage e = assertThrows(UserErrorMessage.class,
			() -> request(Map.of(), new String[] { name.getId(), "5 \u20ac" }, name));
		assertEquals(text("tmp-invalid-character", "Customer", "\u20ac"), e.getMessage());
		assertTrue(name.isInvalid());
	}

	@Test
	void ownEncodingValidatorRejectsInputAndMarksItInvalid()
	{
		Field name = new Field("Customer", "upper");
		name.setCharacterEncodingValidator(new CharacterEncodingValidator("US-ASCII"));
		// An input's own validator applies instead: "é" is not US-ASCII.
		assertThrows(UserErrorMessage.class, () -> request(Map.of(), new String[] { name.getId(), "caf\u00e9" }, name));
		assertTrue(name.isInvalid());
	}

	@Test
	void metaTypeDecidesTheInputAndFlagsDecideReadonlyAndMandatory()
	{
		String[] types = { "text", "password", "boolean", "number", "decimal", "date", "time", "timestamp" };
		// "timestamp" gives a TimestampField, not the TimestampSelectionField used elsewhere in
		// these tests.
		Class[] classes = { Field.class, Field.class, CheckBox.class, NumberField.class, DecimalField.class,
			DateSelectionField.class, TimeField.class, TimestampField.class };
		for(int i = 0; i < types.length; i++)
		{
			assertEquals(classes[i], InputComponent.getInputComponent(meta("a", types[i], null, false, false)).getClass());
		}
		// Options turn a text field into a combo whose value is the first option.
		ComboBox options = (ComboBox) InputComponent.getInputComponent(meta("a", "text", new String[] { "x", "y" }, false, false));
		assertEquals("x", options.getValue());
		FieldMeta city = meta("city", "text", null, true, true);
		InputComponent create = InputComponent.getInputComponentForCreate(city);
		InputComponent update = InputComponent.getInputComponentForUpdate(city);
		// The create flag makes the create input readonly; the update input stays editable.
		assertTrue(create.getReadonly());
		assertFalse(create.isMandatory());
		assertFalse(update.getReadonly());
		// The update flag makes only the update input mandatory.
		assertTrue(update.isMandatory());
	}

	@Test
	void objectMetaLooksUpTheAttributeAndRejectsAnUnknownOne() throws Exception
	{
		ObjectMeta meta = new ObjectMeta(new AttributeMeta[] { meta("city", "text", null, false, false),
			new ObjectRelationMeta("owner", "Owner", null) });
		assertEquals("city", InputComponent.getInputComponent(meta, "city").getName());
		// A relation attribute gives a reference field, editable by default; the four-argument
		// overload with false, false makes it readonly.
		assertTrue(InputComponent.getInputComponent(meta, "owner") instanceof ODBQueryReferenceField);
		assertFalse(InputComponent.getInputComponent(meta, "owner").getReadonly());
		assertTrue(InputComponent.getInputComponent(meta, "owner", false, false).getReadonly());
		Exception e = assertThrows(Exception.class, () -> InputComponent.getInputComponent(meta, "zip"));
		// An unknown key fails with a message naming the meta class and the key.
		assertEquals("ObjectMeta " + ObjectMeta.class.getName() + " does not contain AttributeMeta with key zip", e.getMessage());
	}

	@Test
	void autocompleteHandsTheTermToTheDataSourceAndClosesTheStream() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List log = new ArrayList();
		Field city = new Field();
		// The lambda's second argument logs as "ab", the term taken from the query.
		city.setAutocomplete((stream, rawQuery) -> log.add("fill " + rawQuery));
		// The factory gets the output stream the data is written to, checked by identity in close.
		city.setAutoCompleteValueStreamFactory(target -> new AutocompleteValueStream()
		{
			public void close()
			{
				log.add("close " + (target == out));
			}

			public String getContentType()
			{
				return "application/json";
			}
		});
		// "term=ab" is taken from "x=1&term=ab"; the content type returned is the stream's.
		assertEquals("application/json", city.filldataStream(out, "", "x=1&term=ab"));
		// The data source fills the stream before the stream is closed.
		assertEquals(List.of("fill ab", "close true"), log);
	}
}
