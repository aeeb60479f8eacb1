/*
 * Builds a sample Person with many relations, generates a text template using the setVar, forEach,
 * if, choose/select/other directives, and merges the two through XMLMerger over an
 * ObjectDataSource, printing the elapsed time. main only drives this text merge path. The two
 * data-source helpers walk the same person through ObjectDataSource and XMLDataSource, calling
 * hasNext in while loops and getValue between the calls. Person and Address are plain bean classes
 * holding the sample data.
 */
package nl.quarara.esp.reporting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import nl.quarara.oxml.OXML;

public class Test {

	public static void main(String[] args) throws Exception {
		// Gives the root person house number 1 on both addresses and 100 relations whose family
		// names run from Ality0 to Ality99.
		Person person = createPerson(1, 100);
		// Ten repetitions means the postAddress and relations block is appended ten times after
		// the one-off header.
		String template = createSimpleTextTemplate(10);
		testTextMerge(person,template,true);
	}

	private static void testTextMerge(Person person, String template, boolean print) throws Exception {
		// The timing covers both processing the template and writing the merged text.
		long start = System.currentTimeMillis();
		
		new XMLMerger().process(new ObjectDataSource(person), template, getPrintStream(print));
		// Written straight to System.out rather than to the merge stream, so the timing shows even
		// when print is false.
		System.out.println("\nMerge completed in " + (System.currentTimeMillis() - start));
		
	}

	/**
	 * Returns a stream on System.out, or one that swallows the merge output when print is false.
	 */
	private static PrintStream getPrintStream(boolean print) {
		if(print){
			return new PrintStream(System.out);
		} else {
			// Only these three overloads are silenced; anything written through other PrintStream
			// methods, such as write or print(Object), still reaches System.out.
			return new PrintStream(System.out){
				@Override
				public void print(String x) {
				}
				@Override
				public void println(String x) {
				}
				@Override
				public void println() {
				}
			};
		}
	}

	private static String createSimpleTextTemplate(int repetitions) {
		StringBuffer sb = new StringBuffer();
		sb.append("${::setVar(defaultDateInputFormat=eeyy-mm-dd)}");
		sb.append("${::setVar(defaultDateOutputFormat=dd/mm/eeyy)}");
		// The variable name keeps the spelling defaulDateTransform, and the later
		// ${#defaulDateTransform} reference uses the same spelling, so the two must be changed
		// together.
		sb.append("${::setVar(defaulDateTransform=convertDateString(${#defaultDateInputFormat},${#defaultDateOutputFormat}))}");
		// color is set again further down to orange, after the function variable has been set from
		// it.
		sb.append("${::setVar(color=green)}");
		sb.append("${::setVar(function=#{#color})}");
		sb.append("${::setVar(date=2010-05-05)}");
		sb.append("${::setVar(color=orange)}");
		sb.append("Overzicht gegevens van ${firstName} ${familyName}\n");
		// The home-address header block is appended once, outside the repetition loop.
		sb.append("${::forEach(homeAddress)}");
		sb.append("Woonadres:\n");
		sb.append("\t${street} ${houseNumber}\n");
		sb.append("\t${city}\n");
		sb.append("${/::forEach}");
		// With repetitions set to zero, only the variable settings and the header are produced.
		for(int i=0;i<repetitions;i++){
			// A separator goes before every block but the first, so ten repetitions give nine
			// separators numbered 1 to 9.
			if(i>0){
				sb.append("\n*********************** Template herhaling "+i+" ****************************\n");
			}
			sb.append("${::forEach(postAddress)}");
			sb.append("Correspondentieadres:\n");
			sb.append("\t${street} ${houseNumber}\n");
			sb.append("\t${city}\n");
			sb.append("${/::forEach}");
			sb.append("${::forEach(relations)}");
			// Opens a condition per relation that is closed only just before the closing relations
			// forEach, so all relation output below sits inside it; each opening tag here has its
			// matching closing tag in the same iteration.
			sb.append("${::if((${familyName}endsWith'7') &amp; ${familyName}contains'3')}");
			sb.append("${::choose}");
			sb.append("${::select(${familyName}contains'2')}");
			sb.append("\tRelatie met achternaam die een twee bevat : ${firstName} ${familyName}\n");
			sb.append("${/::select}");
			sb.append("${::select(${familyName}contains'5')}");
			sb.append("\tRelatie met achternaam die een vijf bevat : ${firstName} ${familyName}\n");
			sb.append("${/::select}");
			sb.append("${::other}");
			sb.append("\tRelatie: ${firstName:toUpperCase} ${familyName}\n");
			sb.append("${/::other}");
			sb.append("${/::choose}");
			sb.append("${::forEach(homeAddress)}");
			sb.append("\tWoonadres:\n");
			sb.append("\t\t${street} ${houseNumber}\n");
			// Shows two transforms chained with a semicolon.
			sb.append("\t\t${city:toUpperCase;toLowerCase}\n");
			sb.append("${/::forEach}");
			sb.append("${::forEach(postAddress)}");
			sb.append("\tCorrespondentieadres:\n");
			sb.append("\t\t${street} ${houseNumber}\n");
			sb.append("\t\t${city:toUpperCase}\n");
			sb.append("\t\tcolor=${#color:toUpperCase;}\n");
			sb.append("\t\tDate=${#date:convertDateString(ccyy-mm-dd,ddmmyy)}\n");
			// Uses a variable's value as the transform, so the transform is chosen by the earlier
			// setVar calls.
			sb.append("\t\tDate=${#date:${#defaulDateTransform}}\n");
			sb.append("\n");
			sb.append("\t** TEST SUBSTRING ** \n");
			sb.append("\tCharacters color tussen 1 en 3e positie = ${#color:substring(1,3);}\n");
			// answer is reset to nee for every post address, so a ja from one element does not
			// carry over to the next.
			sb.append("${::setVar(answer=nee)}");
			sb.append("\n\tZijn de 2e en 3e letter van de kleur 'ra' ?");
			sb.append("${::if(${#color:substring(1,3)}=='ra')}");
			sb.append("${::setVar(answer=ja)}");
			sb.append("${/::if}");
			sb.append("\n\tAntwoord: ${#answer}");
			// Closes the postAddress forEach; the next two closing tags end the if and then the
			// relations forEach, in reverse order of opening.
			sb.append("${/::forEach}");

			sb.append("${/::if}");
			sb.append("${/::forEach}");
			sb.append("\n\n");
		}
		return sb.toString();
	}

	/**
	 * @param person
	 * @throws Exception
	 */
	private static void testObjectDataSource(Person person) throws Exception{
		// Each while loop reads fields between hasNext calls, so the printed values belong to
		// whichever element the data source has stepped to.
		ObjectDataSource ds = new ObjectDataSource(person);
		System.out.println(ds.getValue("firstName"));
		System.out.println(ds.getValue("familyName"));
		while(ds.hasNext("relations")){
			System.out.println(" " + ds.getValue("firstName"));
			System.out.println(" " + ds.getValue("familyName"));
			while(ds.hasNext("homeAddress")){
				System.out.println("  " + ds.getValue("street") + " " + ds.getValue("houseNumber") + ", " + ds.getValue("city") );
			}
			while(ds.hasNext("postAddress")){
				System.out.println("  " + ds.getValue("street") + " " + ds.getValue("houseNumber") + ", " + ds.getValue("city") );
			}			
			// Lines marked with ">" come from the path that goes one level up from a relation to a
			// postAddress.
			while(ds.hasNext("../postAddress")){
				System.out.println(">" + ds.getValue("street") + " " + ds.getValue("houseNumber") + ", " + ds.getValue("city") );
			}
			
		}
		while(ds.hasNext("homeAddress")){
			System.out.println(ds.getValue("street") + " " + ds.getValue("houseNumber") + ", " + ds.getValue("city") );
		}
		while(ds.hasNext("postAddress")){
			System.out.println(ds.getValue("street") + " " + ds.getValue("houseNumber") + ", " + ds.getValue("city") );
		}		
	}
	
	/**
	 * @param person
	 * @throws Exception
	 */
	private static void testXMLDataSource(Person person) throws Exception{
		// The mapping has to be registered before streaming, so that the Person is written under
		// the element name person.
		OXML.addMapping(Person.class, "person");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OXML.stream(person, baos);
		baos.flush();
		// The XML produced in memory is read back as the data source, so both helpers print the
		// same person's data.
		DataSource ds = new XMLDataSource(new ByteArrayInputStream(baos.toByteArray()));
		System.out.println(ds.getValue("firstName"));
		System.out.println(ds.getValue("familyName"));
		while(ds.hasNext("relations/*")){
			System.out.println(" " + ds.getValue("firstName"));
			System.out.println(" " + ds.getValue("familyName"));
			while(ds.hasNext("homeAddress")){
				// XPath number(concat('0',houseNumber)) puts a zero in front and converts:
				// houseNumber 7 gives "07" and prints 7, while an empty value gives "0" and prints
				// 0.
				System.out.println("  " + ds.getValue("street") + " " + ds.getValue("number(concat('0',houseNumber))") + ", " + ds.getValue("city") );
			}
			while(ds.hasNext("postAddress")){
				System.out.println("  " + ds.getValue("street") + " " + ds.getValue("number(concat('0',houseNumber))") + ", " + ds.getValue("city") );
			}			
			while(ds.hasNext("../../postAddress")){
				System.out.println(">" + ds.getValue("street") + " " + ds.getValue("number(concat('0',houseNumber))") + ", " + ds.getValue("city") );
			}
			
		}
		while(ds.hasNext("homeAddress")){
			System.out.println(ds.getValue("street") + " " + ds.getValue("number(concat('0',houseNumber))") + ", " + ds.getValue("city") );
		}
		while(ds.hasNext("postAddress")){
			System.out.println(ds.getValue("street") + " " + ds.getValue("number(concat('0',houseNumber))") + ", " + ds.getValue("city") );
		}		
	}
	
	public static class Person{
		public Person(String firstName, String familyName) {
			this.firstName = firstName;
			this.familyName = familyName;
		}
		String firstName;
		String familyName;
		Address homeAddress;
		Address postAddress;
		/**
		 * A raw list of Person objects; it stays null until the first addRelation call.
		 */
		ArrayList relations;
		/**
		 * @return the firstName
		 */
		public String getFirstName() {
			return firstName;
		}
		/**
		 * @param firstName the firstName to set
		 */
		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}
		/**
		 * @return the familyName
		 */
		public String getFamilyName() {
			return familyName;
		}
		/**
		 * @param familyName the familyName to set
		 */
		public void setFamilyName(String familyName) {
			this.familyName = familyName;
		}
		/**
		 * @return the homeAddress
		 */
		public Address getHomeAddress() {
			return homeAddress;
		}
		/**
		 * @param homeAddress the homeAddress to set
		 */
		public void setHomeAddress(Address homeAddress) {
			this.homeAddress = homeAddress;
		}
		/**
		 * @return the postAddress
		 */
		public Address getPostAddress() {
			return postAddress;
		}
		/**
		 * @param postAddress the postAddress to set
		 */
		public void setPostAddress(Address postAddress) {
			this.postAddress = postAddress;
		}
		/**
		 * @return the relations
		 */
		public ArrayList getRelations() {
			return relations;
		}
		/**
		 * @param relations the relations to set
		 */
		public void setRelations(ArrayList relations) {
			this.relations = relations;
		}
		/**
		 * Convenience method to add a relation to this Person.
		 * @param relation the relation (another Person) to be added
		 */
		public void addRelation(Person relation){
			// Creates the list on first use, so a person with no relations keeps relations null.
			if(relations==null){
				relations = new ArrayList();
			}
			relations.add(relation);
		}
	}
	
	public static class Address{
		public Address(String street, int houseNumber, String city) {
			this.street = street;
			this.houseNumber = houseNumber;
			this.city = city;
		}
		String street;
		int houseNumber;
		String city;
		/**
		 * @return the street
		 */
		public String getStreet() {
			return street;
		}
		/**
		 * @param street the street to set
		 */
		public void setStreet(String street) {
			this.street = street;
		}
		/**
		 * @return the houseNumber
		 */
		public int getHouseNumber() {
			return houseNumber;
		}
		/**
		 * @param houseNumber the houseNumber to set
		 */
		public void setHouseNumber(int houseNumber) {
			this.houseNumber = houseNumber;
		}
		/**
		 * @return the city
		 */
		public String getCity() {
			return city;
		}
		/**
		 * @param city the city to set
		 */
		public void setCity(String city) {
			this.city = city;
		}
		
	}

	/**
	 * number becomes the root's house number, and relation i gets house number i; for example,
	 * relations 3 yields Ality0 to Ality2 with house numbers 0 to 2, and none of them has
	 * relations of its own.
	 */
	private static Person createPerson(int number, int relations) {
		Person person = new Person("Person","Ality");
		person.setHomeAddress(new Address("Home street",number,"City"));
		person.setPostAddress(new Address("Post street",number,"City"));
		for(int i=0;i<relations;i++){
			Person relation = new Person("Person","Ality"+i);
			relation.setHomeAddress(new Address("homestreet",i,"City"));
			relation.setPostAddress(new Address("poststreet",i,"City"));
			// The relations are added in loop order, so a merge lists them from Ality0 upward.
			person.addRelation(relation);
		}
		return person;
	}

}
