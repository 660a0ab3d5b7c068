package topology;

public class Bridge extends Component {
	
	/**
	 * Initializes a Bridge instance and sets the name.
	 */
	public Bridge(String name) {
		// Stored as given on the inherited public field; null is not rejected.
		this.name=name;
	}

}
