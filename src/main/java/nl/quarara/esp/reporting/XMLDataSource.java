package nl.quarara.esp.reporting;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data source on an XML document: paths are XPath expressions evaluated on the current node, which starts
 * at the document element.
 */
public class XMLDataSource implements DataSource
{
	private final XPath xpath = XPathFactory.newInstance().newXPath();
	private final Deque<Frame> frames = new ArrayDeque<>();

	public XMLDataSource(InputStream in) throws Exception
	{
		// The root frame's current node is the document element, so paths start there.
		frames.push(new Frame(null, null, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement()));
	}

	public Object getValue(String path) throws Exception
	{
		// The XPath result as a string, evaluated on the current node.
		return xpath.evaluate(path, frames.peek().current);
	}

	public boolean hasNext(String path) throws Exception
	{
		Frame top = frames.peek();
		// The same path as the frame on top continues it; another path evaluates a node set on the
		// current node.
		if (!path.equals(top.path))
		{
			top = new Frame(path, (NodeList) xpath.evaluate(path, top.current, XPathConstants.NODESET), null);
			frames.push(top);
		}
		if (top.index < top.nodes.getLength())
		{
			top.current = top.nodes.item(top.index++);
			return true;
		}
		// Popped when the nodes run out, so the same path later evaluates again and starts over.
		frames.pop();
		return false;
	}

	/**
	 * One level of context: the path stepped into, its nodes, the position in them and the current node.
	 */
	private static class Frame
	{
		private final String path;
		private final NodeList nodes;
		/**
		 * The next node to hand out; starts at 0.
		 */
		private int index;
		private Node current;

		private Frame(String path, NodeList nodes, Node current)
		{
			this.path = path;
			this.nodes = nodes;
			this.current = current;
		}
	}
}
