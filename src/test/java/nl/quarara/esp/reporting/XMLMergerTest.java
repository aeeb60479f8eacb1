/*
 * Runs templates through XMLMerger and compares the printed text with the exact expected output.
 * Each test uses one person graph, either read as objects or first streamed to XML, so that
 * relation and parent paths can be checked against both data sources.
 */
package nl.quarara.esp.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import nl.quarara.esp.reporting.Test.Address;
import nl.quarara.esp.reporting.Test.Person;
import nl.quarara.oxml.OXML;

class XMLMergerTest
{
	/**
	 * Root person with a home address and two relations. Only the second relation has a post
	 * address, so the post-address loop prints for it alone.
	 */
	private static Person person()
	{
		Person person = new Person("Jan", "Smit");
		person.setHomeAddress(new Address("Dorpstraat", 3, "Delft"));
		person.addRelation(new Person("Piet", "Ality12"));
		Person kees = new Person("Kees", "Ality37");
		kees.setPostAddress(new Address("Laan", 5, "Gouda"));
		person.addRelation(kees);
		return person;
	}

	private static String merge(DataSource dataSource, String template) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream flushes on its own, and the bytes are decoded with the same UTF-8 charset
		// they were written in.
		new XMLMerger().process(dataSource, template, new PrintStream(bytes, true, StandardCharsets.UTF_8));
		return bytes.toString(StandardCharsets.UTF_8);
	}

	@Test
	void mergesObjectGraph() throws Exception
	{
		String template = "${::setVar(in=ccyy-mm-dd)}${::setVar(format=convertDateString(${#in},dd/mm/yy))}"
			+ "${::setVar(day=2010-05-06)}${::setVar(c=a)}${::setVar(c=b)}"
			+ "${firstName:toUpperCase;substring(1,3);} ${#day:${#format}} ${#c}\n"
			+ "${::forEach(relations)}"
			+ "${::choose}${::select(${familyName}endsWith'2' &amp; (${firstName}=='Kees'))}X${/::select}"
			+ "${::select(${familyName}contains'1' &amp; (${firstName}=='Piet'))}P${/::select}"
			+ "${::other}${firstName:toLowerCase}${/::other}${/::choose}"
			+ "${::forEach(postAddress)}#${houseNumber}${/::forEach}"
			+ "${::if(${familyName}contains'3')}${::forEach(../homeAddress)}@${city}${/::forEach}${/::if};"
			+ "${/::forEach}";
		// Traced: the first name upper-cased and cut to characters 1 to 3 gives AN, and c keeps
		// its last value, b. The first relation meets only the second select and prints P. The
		// second relation meets no select, so the other branch prints its name in lower case, then
		// #5, then @Delft from the root, because its family name contains 3.
		assertEquals("AN 06/05/10 b\nP;kees#5@Delft;", merge(new ObjectDataSource(person()), template));
	}

	@Test
	void mergesStreamedXML() throws Exception
	{
		OXML.addMapping(Person.class, "human");
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		OXML.stream(person(), xml);
		assertTrue(xml.toString(StandardCharsets.UTF_8).contains("<relations><human><familyName>Ality12</familyName>"));
		String template = "${firstName}${::forEach(relations/*)} ${familyName}"
			+ "${::forEach(../../homeAddress)}@${number(concat('0',houseNumber))}${/::forEach}${/::forEach}";
		// Each relation element sits two levels under the root, so ../../homeAddress reaches the
		// root's house number. concat gives 03, and number turns that back into 3.
		assertEquals("Jan Ality12@3 Ality37@3", merge(new XMLDataSource(new ByteArrayInputStream(xml.toByteArray())), template));
	}

	@Test
	void falseConditionPrintsNothing() throws Exception
	{
		// The root's family name is longer than the compared text, so the condition is false and
		// nothing is printed.
		assertEquals("", merge(new ObjectDataSource(person()), "${::if(${familyName}=='Smi')}shown${/::if}"));
	}
}
