/*
 * Connects two components with no direction, so either end leads to the other. Endpoints are
 * matched by identity, not equals.
 */
package topology;

/**
 * Link between two components without a direction property
 */
public class UndirectedLink extends Link{
	
	public UndirectedLink(Component a, Component b) {
	    this.a = a;
	    this.b = b;
	}
	
	@Override
	public boolean isTarget(Component t) {
		if(this.a == t || this.b == t) return true;
		return false;
	}

	@Override
	public Component getConnectedComponent(Component t) {
		// A component on neither end gives null, which Topology uses to skip links that do not
		// touch it.
		if(t == this.a) {
			return this.b;
		}else if( t == this.b) {
			return this.a;
		}else {
			return null;
		}
		
	}
}
