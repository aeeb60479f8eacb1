package nl.quarara.esp.reporting;

/**
 * Source of the values a template merge prints; paths are read relative to the current context.
 */
public interface DataSource
{
	/**
	 * @return the value at the path in the current context
	 */
	Object getValue(String path) throws Exception;

	/**
	 * Steps into the next element of the path, which becomes the current context. Returns false, back in
	 * the outer context, when there are no more elements.
	 */
	boolean hasNext(String path) throws Exception;
}
