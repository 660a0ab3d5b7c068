package topology;

/**
 * abstract Link class
 * Directed and Undirected links can be derived from here
 *
 */
public abstract class Link {
	/**
	 * Public endpoints; subclasses map a given endpoint to the other one.
	 */
	public Component a;
	public Component b;
	abstract boolean isTarget(Component t);
	abstract Component getConnectedComponent(Component t);
}
