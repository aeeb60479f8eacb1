/*
 * Parses the whole template into a tree of text and tag nodes, then walks it, printing text and
 * resolved values while the data source steps through forEach loops. Variables from setVar live in
 * one map for the whole run, cleared at the start of each process call. Output is printed during
 * the walk, so a failing value or condition stops it partway.
 */
package nl.quarara.esp.reporting;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges a text template with a {@link DataSource}. The template holds ${name} and ${#variable} references
 * with optional transforms after ':' (toUpperCase, toLowerCase, substring(b,e), convertDateString(in,out),
 * separated by ';'), ${::setVar(name=value)}, and the blocks forEach, if and choose/select/other, each
 * closed by ${/::block}.
 */
public class XMLMerger
{
	private static final Set<String> BLOCKS = Set.of("forEach", "if", "choose", "select", "other");

	private final Map<String, String> variables = new HashMap<>();
	private DataSource dataSource;
	private PrintStream out;

	public void process(DataSource dataSource, String template, PrintStream out) throws Exception
	{
		// Parsing comes before any printing, so a malformed template fails without writing output.
		List<Node> nodes = parse(template, new int[1], null);
		this.dataSource = dataSource;
		this.out = out;
		variables.clear();
		run(nodes);
		out.flush();
	}

	/**
	 * The one-element position array is shared by the recursive calls, so when a nested block
	 * returns, the caller resumes after its closing tag. closing is the tag that must end this
	 * level, such as "/::forEach", or null at top level.
	 */
	private List<Node> parse(String template, int[] position, String closing)
	{
		List<Node> nodes = new ArrayList<>();
		while (true)
		{
			int start = template.indexOf("${", position[0]);
			if (start < 0)
				start = template.length();
			if (start > position[0])
				nodes.add(new Node(template.substring(position[0], start), null, null));
			if (start == template.length())
			{
				if (closing != null)
					throw new IllegalArgumentException("Missing ${" + closing + "}");
				return nodes;
			}
			int end = end(template, start);
			String tag = template.substring(start + 2, end);
			position[0] = end + 1;
			// A closing tag must match the innermost open block exactly; for example, "${/::if}"
			// directly inside a forEach body is rejected.
			if (tag.startsWith("/"))
			{
				if (!tag.equals(closing))
					throw new IllegalArgumentException("Unexpected ${" + tag + "}");
				return nodes;
			}
			String command = command(tag);
			boolean block = command != null && BLOCKS.contains(command);
			// Only block commands get a body, parsed up to their closing tag; setVar and value
			// references are leaves.
			nodes.add(new Node(null, tag, block ? parse(template, position, "/::" + command) : null));
		}
	}

	/**
	 * @return the index of the '}' that closes the "${" at start
	 */
	private static int end(String text, int start)
	{
		// Counting starts at the '{' of "${", so nested references are skipped: in "${a${b}c}" the
		// '}' at index 6 drops the depth to 1 and the one at index 8 closes, returning 8.
		int depth = 0;
		for (int i = start + 1; i < text.length(); i++)
		{
			if (text.charAt(i) == '{')
				depth++;
			else if (text.charAt(i) == '}' && --depth == 0)
				return i;
		}
		throw new IllegalArgumentException("Unclosed ${ in " + text);
	}

	/**
	 * @return the command of a ::tag (setVar, forEach…), null for a value reference
	 */
	private static String command(String tag)
	{
		if (tag == null || !tag.startsWith("::"))
			return null;
		int open = tag.indexOf('(');
		return tag.substring(2, open < 0 ? tag.length() : open);
	}

	private static String argument(String tag)
	{
		// Uses the first '(' and the last ')', so the argument may itself contain parentheses.
		return tag.substring(tag.indexOf('(') + 1, tag.lastIndexOf(')'));
	}

	/**
	 * A select or other tag that reaches run outside a choose body falls through to the final
	 * exception.
	 */
	private void run(List<Node> nodes) throws Exception
	{
		for (Node node : nodes)
		{
			String command = command(node.tag);
			if (node.text != null)
				out.print(node.text);
			else if (command == null)
				out.print(value(node.tag));
			else if (command.equals("setVar"))
			{
				// The split is at the first '=', so the value may contain more '=' signs; the name
				// is trimmed, but the value is only expanded and keeps its spaces.
				String assignment = argument(node.tag);
				int equals = assignment.indexOf('=');
				variables.put(assignment.substring(0, equals).trim(), expand(assignment.substring(equals + 1)));
			}
			else if (command.equals("forEach"))
			{
				// Each hasNext moves the data source into the next element, so references in the
				// body resolve against it.
				while (dataSource.hasNext(argument(node.tag)))
					run(node.body);
			}
			else if (command.equals("if"))
			{
				if (new Condition(argument(node.tag)).evaluate())
					run(node.body);
			}
			else if (command.equals("choose"))
				choose(node.body);
			else
				throw new IllegalArgumentException("Unexpected ${" + node.tag + "}");
		}
	}

	private void choose(List<Node> nodes) throws Exception
	{
		// Only the first select whose condition holds runs, and an other block runs only when no
		// select before it matched. Any other node in the body, such as whitespace text between
		// selects, is run and printed.
		boolean chosen = false;
		for (Node node : nodes)
		{
			String command = command(node.tag);
			if ("select".equals(command))
			{
				if (!chosen && new Condition(argument(node.tag)).evaluate())
				{
					run(node.body);
					chosen = true;
				}
			}
			else if ("other".equals(command))
			{
				if (!chosen)
					run(node.body);
			}
			else
				run(List.of(node));
		}
	}

	/**
	 * Replaces every ${…} reference in the text by its value.
	 */
	private String expand(String text) throws Exception
	{
		StringBuilder result = new StringBuilder();
		int position = 0;
		for (int start; (start = text.indexOf("${", position)) >= 0; position = end(text, start) + 1)
			result.append(text, position, start).append(value(text.substring(start + 2, end(text, start))));
		return result.append(text.substring(position)).toString();
	}

	/**
	 * @return the value of a reference "name" or "#variable", followed by optional ":transform;transform"
	 */
	private String value(String reference) throws Exception
	{
		// The name ends at the first ':'; "name:substring(0,3);toUpperCase" on "Alpha" gives "Alp"
		// and then "ALP". A missing value or variable becomes "".
		int colon = reference.indexOf(':');
		String name = colon < 0 ? reference : reference.substring(0, colon);
		Object value = name.startsWith("#") ? variables.get(name.substring(1)) : dataSource.getValue(name);
		String result = value == null ? "" : value.toString();
		if (colon >= 0)
		{
			// Transform text is expanded first, so its arguments may hold references, and the
			// transforms then apply left to right.
			for (String transform : expand(reference.substring(colon + 1)).split(";"))
				result = transform(result, transform.trim());
		}
		return result;
	}

	private static String transform(String value, String transform)
	{
		int open = transform.indexOf('(');
		String name = open < 0 ? transform : transform.substring(0, open);
		String[] arguments = open < 0 ? new String[0] : transform.substring(open + 1, transform.lastIndexOf(')')).split(",");
		switch (name)
		{
			// An empty transform, as after a trailing ':' or between ";;", leaves the value
			// unchanged.
			case "":
				return value;
			case "toUpperCase":
				return value.toUpperCase();
			case "toLowerCase":
				return value.toLowerCase();
			case "substring":
				return value.substring(Integer.parseInt(arguments[0].trim()), Integer.parseInt(arguments[1].trim()));
			case "convertDateString":
				return convertDate(value, arguments[0].trim(), arguments[1].trim());
			default:
				throw new IllegalArgumentException("Unknown transform " + transform);
		}
	}

	/**
	 * Converts a date between patterns of two-letter parts: cc or ee century, yy year in the century, mm month,
	 * dd day; other characters are copied.
	 */
	private static String convertDate(String value, String in, String out)
	{
		Map<Character, String> parts = new HashMap<>();
		// Each part takes the two value characters at the same position as in the pattern; with in
		// "ddmmccyy" and out "ccyy-mm-dd" the result is value characters 4-7, '-', 2-3, '-', 0-1.
		for (int i = 0; i + 1 < in.length(); i++)
		{
			Character part = datePart(in, i);
			if (part != null)
			{
				parts.put(part, value.substring(i, i + 2));
				i++;
			}
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < out.length(); i++)
		{
			// The last character of out can not start a two-letter part, so it is always copied.
			Character part = i + 1 < out.length() ? datePart(out, i) : null;
			if (part == null)
				result.append(out.charAt(i));
			else if (!parts.containsKey(part))
				throw new IllegalArgumentException("Pattern " + in + " has no " + part + part);
			else
			{
				result.append(parts.get(part));
				i++;
			}
		}
		return result.toString();
	}

	private static Character datePart(String pattern, int i)
	{
		char c = pattern.charAt(i);
		if (pattern.charAt(i + 1) != c || "ceymd".indexOf(c) < 0)
			return null;
		return c == 'e' ? 'c' : c;
	}

	/**
	 * A piece of the template: text, or a tag with the body of its block (null for a tag without body).
	 */
	private record Node(String text, String tag, List<Node> body)
	{
	}

	/**
	 * Condition of if and select: ${…}endsWith'x', ${…}contains'x', ${…}=='x', parentheses and &amp;amp; for AND.
	 */
	private class Condition
	{
		private final String text;
		private int position;

		private Condition(String text)
		{
			this.text = text;
		}

		private boolean evaluate() throws Exception
		{
			boolean result = and();
			if (skip() < text.length())
				throw new IllegalArgumentException("Unexpected text in condition " + text);
			return result;
		}

		private boolean and() throws Exception
		{
			boolean result = term();
			// The separator is the five-character "&amp;" as written in XML, not a bare '&'. Both
			// sides are evaluated even when the left is false.
			while (text.startsWith("&amp;", skip()))
			{
				position += 5;
				boolean next = term();
				result = result && next;
			}
			return result;
		}

		private boolean term() throws Exception
		{
			if (skip() < text.length() && text.charAt(position) == '(')
			{
				position++;
				boolean result = and();
				expect(")");
				return result;
			}
			if (!text.startsWith("${", position))
				throw new IllegalArgumentException("Expected ${ at " + position + " in condition " + text);
			int end = end(text, position);
			String value = value(text.substring(position + 2, end));
			position = end + 1;
			skip();
			// Text not starting with "==" or "endsWith" is read as contains, so an unknown
			// operator fails in expect.
			String operator = text.startsWith("==", position) ? "==" : text.startsWith("endsWith", position) ? "endsWith" : "contains";
			expect(operator);
			expect("'");
			int close = text.indexOf('\'', position);
			if (close < 0)
				throw new IllegalArgumentException("Unclosed ' in condition " + text);
			// The literal runs to the next quote, so it can not contain one.
			String literal = text.substring(position, close);
			position = close + 1;
			return operator.equals("==") ? value.equals(literal) : operator.equals("endsWith") ? value.endsWith(literal) : value.contains(literal);
		}

		private void expect(String token)
		{
			if (!text.startsWith(token, skip()))
				throw new IllegalArgumentException("Expected " + token + " at " + position + " in condition " + text);
			position += token.length();
		}

		private int skip()
		{
			while (position < text.length() && Character.isWhitespace(text.charAt(position)))
				position++;
			return position;
		}
	}
}
