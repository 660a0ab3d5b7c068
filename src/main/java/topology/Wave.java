package topology;

import java.util.ArrayList;
import java.util.Random;

/**
 * The Wave structure was declared as an class which inherits from the ArrayList structure.
 * As default the wave solely operates on the DirectedLink type
 * as well as two singleton Bridges which are representing the df and c Bridge
 *
 */
public class Wave extends ArrayList<DirectedLink> {
	Topology network;
	Bridge d;
	Bridge c;
	ArrayList<Bridge> reachedBridges = new ArrayList<Bridge>();
	ArrayList<DirectedLink> nE = new ArrayList<DirectedLink>();
	int maxDistance = 0;
	
	/**
	 * define an empty faban wave
	 * @param t
	 */
	public Wave(Topology t) {
		
	}
	
	/**
	 * define a faban wave starting with the given links
	 * @param initialLinks links added to the wave in order
	 */
	public Wave(DirectedLink[] initialLinks) {
		for (DirectedLink l:initialLinks) {
			this.add(l);
		}
	}
	
	public Bridge getD() {
		return d;
	}

	public void setD(Bridge d) {
		this.d = d;
	}

	public Bridge getC() {
		return c;
	}

	public void setC(Bridge c) {
		this.c = c;
	}

	/**
	 * override default add command in
	 * order to add reached Bridges for faster lookup
	 */
	@Override
	public boolean add(DirectedLink l) {
		// Only the target is recorded, never the source, and the cast throws ClassCastException
		// when the target is not a Bridge. addAll and add(index, element) do not update
		// reachedBridges.
		this.reachedBridges.add((Bridge) l.b);
		return super.add(l);
	}
	
	/**
	 * returns the set of edges which can be take into account for the one edge to select by choice in slection of links to take into the wave
	 * @param superset
	 * @return
	 */
	public ArrayList<DirectedLink> refreshNE(ArrayList<DirectedLink> superset){
		// Keeps only links from a reached bridge to an unreached one, so each pick adds a new
		// bridge. Example: with A reached and links A->B, B->A, B->C, only A->B is kept.
		this.nE.clear();
		for(DirectedLink l : superset) {
			if(this.reachedBridges.contains(l.a)) {
				if(!this.reachedBridges.contains(l.b)) {
					this.nE.add(l);
				}
			}
		}
		return this.nE;
	}
	
	
	/**
	 * nE must be non-empty, so call refreshNE first: an empty list throws in both modes. Any mode
	 * other than "uniform" takes the first candidate.
	 */
	public DirectedLink selectRandomEdge(String mode) {
		if(mode.equals("uniform")) {
			Random rand = new Random();
			return this.nE.get(rand.nextInt(this.nE.size()));
		}else {
			return this.nE.get(0);
			}
		}
	
	/**
	 * Convenience method for printing the wave content
	 */
	public void print() {
		// d and c must be set before printing.
		System.out.println("    DB: "+ this.d.name + "\tCB: " + this.c.name);
		System.out.print("    ");
		for(DirectedLink l : this) {
			System.out.print(l.toString() + " | ");
		}
		System.out.println("\n");
	}
	/**
	 * set maximum chain length of a wave after its computation
	 * @param maxDistance
	 */
	public void setMaxDistance(int maxDistance){
		this.maxDistance=maxDistance;
	}
	
	/*
	 * returns maximum chain length of current wave
	 */
	public int getMaxDistance(){
		return this.maxDistance;
	}

}
