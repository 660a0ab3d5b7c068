package topology;

/**
 * A component class for end stations and bridges.
 */
public abstract class Component {
	/**
	 * A name identifier for the component.
	 */
	public String name;
}
