package topology;

/**
 * An implementation of a link used in directed topologies.
 */
public class DirectedLink extends Link {
	
	/**
	 * Initializes a DirectedLink instance and sets the parent node and target node.
	 */
	public DirectedLink(Component a, Component b) {
		this.a = a;
		this.b = b;
	}
	
	/**
	 * Checks if the target node is equal to the b component of the link.
	 */
	@Override
	public boolean isTarget(Component t) {
		// Compares references, so a distinct component with an equal name does not match.
		if(this.b == t) return true;
		return false;
	}
	
	/**
	 * Returns the other component of the link if the given component was the parent of the link.
	 */
	@Override
	public Component getConnectedComponent(Component t) {
		// Direction matters: passing the target b yields null, not a.
		if(t == this.a)
			return this.b;
		return null;
	}
	
	@Override
	public String toString() {
		return a.name+" => "+b.name;
	}
}
