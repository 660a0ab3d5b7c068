package topology;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Getters return the internal lists and map, so changes made by callers alter this topology.
 */
public class Topology {
	private ArrayList<Bridge> bridges;
	private ArrayList<EndStation> endstations;
	private ArrayList<UndirectedLink> links;
	private Map<Bridge,FabanMetaInformation> waves;
	
	/**
	 * create an empty network
	 */
	public Topology() {
		this.bridges = new ArrayList<Bridge>();
		this.endstations = new ArrayList<EndStation>();
		this.links = new ArrayList<UndirectedLink>();
		this.waves = new HashMap<Bridge,FabanMetaInformation>();
	}
	
	
	
	
	/**
	 * returns the list of bridges in the topology
	 * @return
	 */
	public ArrayList<Bridge> getBridges(){
		return this.bridges;
	}
	
	/**
	 * return the list of endstations in the topology
	 * @return
	 */
	public ArrayList<EndStation> getEndstations(){
		return this.endstations;
	}
	
	
	/**
	 * returns the list of undirected links between components in the topology
	 * @return
	 */
	public ArrayList<UndirectedLink> getLinks(){
		return this.links;
	}
	
	
	/**
	 * Gets and returns just the links between bridges as a subset of the links which also includes endstations
	 * @return
	 */
	public ArrayList<UndirectedLink> getBridgeLinks(){
		// Builds a new list on each call and leaves out links that touch an endstation.
		ArrayList<UndirectedLink> linkset = new ArrayList<UndirectedLink>();
		for(UndirectedLink l : this.links) {
			if (l.a instanceof Bridge && l.b instanceof Bridge) {
				linkset.add(l);
			}
		}
		return linkset;
	}
	
	/**
	 * Return the Faban Structure of all waves in this network
	 * Map of Bridge->FabanMetaInformation: A bridge witch two waves rooted in it - one wave df1 and one wave df2
	 * @return
	 */
	public Map<Bridge, FabanMetaInformation> getWaves(){
		return this.waves;
	}
	
	/**
	 * Get a Bridge by its name
	 * @param name
	 * @return
	 */
	public Bridge getBridge(String name) {
		for(Bridge b : this.bridges) {
			if(b.name.equals(name)) return b;
		}
		return null;
	}
	
	
	
	/**
	 * add an empty bridge 
	 * @param name
	 * @return
	 */
	public boolean addBridge(String name) {
		Bridge b = new Bridge(name);
		// Names are not checked for duplicates; lookups by name return the first match.
		this.bridges.add(b);
		return true;
	}
	
	
	/**
	 * add an empty endstation
	 * @param name
	 * @return
	 */
	public boolean addEndStation(String name) {
		EndStation es  = new EndStation(name);
		this.endstations.add(es);
		return true;
	}
	
	/**
	 * add an Undirected Link between two named Components a and b.
	 * abort if either component a or b does not exist or if both are endstations
	 * @param a
	 * @param b
	 * @return
	 */
	public boolean addLink(String a, String b) {
		Component cA = this.getComponent(a);
		Component cB = this.getComponent(b);
		
		if(cA == null || cB == null) {
			return false;
		}
		
		if(cA instanceof EndStation && cB instanceof EndStation) {
			return false;
		}
		// The same pair may be linked twice; getNeighbours and isConnected skip the repeats.
		this.links.add(new UndirectedLink(cA, cB));
		return true;
	}
	
	/**
	 * Add the Faban Meta Information for a deadlock bridge. 
	 * returns false if the bridge already has already an entry
	 * @param d the deadlock bridge (c bridge information is stored inside the wave data structure)
	 * @param fmi the FabanMetaInformation
	 * @return true if stored successfully
	 */
	public boolean addFabanMetaInformation(Bridge d, FabanMetaInformation fmi) {
		if(this.waves.containsKey(d)) {
			return false;
		}else {
			this.waves.put(d, fmi);
		}
		return true;
	}
	
	
	/**
	 * checks if a given deadlock bridge has an entry that a waves are computed for it
	 * @param d
	 * @return
	 */
	public boolean hasWave(Bridge d) {
		return this.waves.containsKey(d);
	}
	
	public String printWaveInfo() {
		return "Number of Waves: " + this.waves.size();
	}
	
	
	/**
	 * checks if the topology is connected with a BFS kinda look up
	 * @return
	 */
	public boolean isConnected() {
		ArrayList<Bridge> conBridges = new ArrayList<Bridge>();
		// A topology with no bridges counts as not connected.
		if(this.bridges.isEmpty()) return false;
		conBridges.add(this.bridges.get(0));
		// The list grows while it is scanned, so the loop bound is read again on each pass. Only
		// links between two bridges extend the search; endstations are ignored both as members and
		// as paths. Example: links A-B and B-C give [A], then [A,B], then [A,B,C], so 3 of 3
		// bridges are reached and the result is true.
		for(int i = 0; i<conBridges.size(); i++) {
			Bridge b = conBridges.get(i);
			Component temp;
			for (Link l : this.links) {
				if((temp = l.getConnectedComponent(b)) != null) {
					if(temp instanceof Bridge) {
						if(!conBridges.contains(temp)) conBridges.add((Bridge) temp);
					}
				}
			}
		}
		// Comparing sizes works because the contains check keeps each bridge in the list only
		// once.
		if(conBridges.size() == this.bridges.size()) return true;
		return false;
	}
	
	/**
	 * get a list of connected neighbor bridges of b
	 * @param b
	 * @return
	 */
	public ArrayList<Bridge> getNeighbours(Bridge b){
		// Only bridge neighbours are returned, each once, in link order.
		ArrayList<Bridge> neighbours = new ArrayList<Bridge>();
		Component temp;
		for (Link l : this.links) {
			if((temp = l.getConnectedComponent(b)) != null) {
				if(temp instanceof Bridge) {
					if(!neighbours.contains(temp)) neighbours.add((Bridge) temp);
				}
			}
		}
		return neighbours;
	}
	
	/**
	 * private method to return a component by its name
	 * @param name
	 * @return
	 */
	private Component getComponent(String name) {
		// Endstations are searched first, so an endstation with a bridge's name hides that bridge.
		for(Component c : this.endstations) {
			if(c.name.equals(name)) return c;
		}
		for(Component c : this.bridges) {
			if(c.name.equals(name)) return c;
		}
		return null;
	}

}
