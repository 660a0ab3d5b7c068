package topology;

public class EndStation extends Component {
	
	/**
	 * Initializes an EndStation instance and sets the name.
	 */
	public EndStation(String name) {
		// Stored as given on the inherited public field; null is not rejected.
		this.name=name;
	}
}
