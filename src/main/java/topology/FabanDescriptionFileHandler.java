/*
 * Reads a JSON description of a bridged network, checks its "topology" section and builds a
 * Topology from it, then reads, validates or generates a pair of waves for each distributing
 * bridge and writes them back as a "fabanconfiguration" array. Shared state is the parsed root
 * object, the cached topology and configuration sections, and the network. readAndValidateTopology
 * must run before createNetworkFromTopologyDescription, since only it sets the topology section.
 * The configuration and wave methods need a network first, and save writes whatever root
 * createJsonWaveObject or add left behind. Generation picks two neighbours of a bridge as checking
 * bridges and grows two link sets greedily, accepting a link only if the other checking bridge can
 * still reach its head by a route that avoids the growing one.
 */
package topology;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Each instance holds one JSON document: either parsed from a file, with the root left null if the
 * file is missing, or started empty around a Topology that already exists.
 */
class FabanDescriptionFileHandler {
	/**
	 * Root of the whole document; every search and every write goes through it.
	 */
	private JsonObject fabanDescriptionFile;
	/**
	 * Set only by readAndValidateTopology and read by createNetworkFromTopologyDescription, so the
	 * second fails on null unless the first succeeded.
	 */
	private JsonObject topologyDescription;
	/**
	 * Holds the configuration array once it has been read, and is replaced by the array that
	 * createJsonWaveObject builds.
	 */
	private JsonArray fabanconfigurationDescription;
	
	/**
	 * Passed unchanged to Wave.selectRandomEdge on every growth step of wave generation.
	 */
	private String selectionMode = "first";
	
	/**
	 * Stays null until createNetworkFromTopologyDescription builds it or the Topology constructor
	 * receives it.
	 */
	Topology network;
	
	/* Constructors*/
	public FabanDescriptionFileHandler(String pathToFile)
	{
		// Initialisiere fuer den Fall das File nicht gefunden wird
		fabanDescriptionFile = null;
		
		// FileNotFoundException can only come from the FileReader constructor, so the IOException
		// branch handles a failed close, after the root has already been assigned.
		try (FileReader reader = new FileReader(pathToFile)) {
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(reader);
			// A file whose top level is not a JSON object makes getAsJsonObject throw
			// IllegalStateException, and nothing here catches it.
			fabanDescriptionFile = jsonElement.getAsJsonObject();
		} catch (FileNotFoundException e) {
			System.err.println("File \""+pathToFile+"\" not found");
			// Returning leaves the root null, which isSucessfullyLoaded then reports as false.
			return;
		} catch (IOException e) {
			System.err.println("File \""+pathToFile+"\" could not be closed");
		}
	}
	
	public FabanDescriptionFileHandler(Topology network)
	{
		// An empty root lets add, createJsonWaveObject and save work without any input file.
		fabanDescriptionFile = new JsonObject();
		this.network = network;
	}
	
	/* public functions */
	public boolean isSucessfullyLoaded()
	{
		// The Topology constructor always sets the root, so only a missing file makes this false.
		if (fabanDescriptionFile != null)
		{
			return true;
		}
		
		return false;
	}
	
	public Topology getNetwork()
	{
		return this.network;
	}
	
	public void setSelectionMode(String mode)
	{
		selectionMode = mode;
	}
	
	/**
	 * Looks up "topology" and "fabanconfiguration" anywhere in the document and logs what it
	 * finds. A missing topology, a wrong type, or endstations or bridges that are not arrays of
	 * primitives gives false. A missing configuration is only logged, but one that is present and
	 * not an array also gives false. "links" is not checked here.
	 */
	public boolean readAndValidateTopology()
	{
		boolean success = true;
		
		System.out.println("> Exploring Faban Description File");
		
		// Topology
		JsonElement topologyElement = searchObject("topology");
		
		// searchObject returns null both when the key is absent and when the root itself is null.
		if (topologyElement == null)
		{
			System.out.println("    Topology NOT FOUND");
			success = false;
		}
		else if (!topologyElement.isJsonObject())
		{
			System.out.println("    Topology FOUND with WRONG FORMAT (topology)");
			success = false;
		}
		else
		{
			topologyDescription = (JsonObject) topologyElement;
			String failure = "";
			// The search also descends into nested objects of the topology, so a key one level
			// deeper still counts.
			if (!isArrayOfStrings(searchObject(topologyDescription, "endstations")))
				failure += "endstations, ";
			if (!isArrayOfStrings(searchObject(topologyDescription, "bridges")))
				failure += "bridges, ";
						
			if (failure.length() > 0)
			{
				// Drops the trailing ", ", for example "endstations, bridges, " becomes
				// "endstations, bridges".
				failure = failure.substring(0,failure.length()-2);
				System.out.println("    Topology FOUND with WRONG FORMAT ("+failure+")");
				success = false;
			}
			else
			{
				System.out.println("    Topology FOUND");
			}
		}
		
		// FabanConfiguration
		JsonElement fabanConfigElement = searchObject("fabanconfiguration");
		// A missing configuration leaves success unchanged, because one can still be generated
		// later.
		if (fabanConfigElement == null)
		{
			System.out.println("    FabanConfiguration NOT FOUND");
		}
		else if (!fabanConfigElement.isJsonArray())
		{
			System.out.println("    FabanConfiguration FOUND with WRONG FORMAT");
			success = false;
		}
		else
		{
			fabanconfigurationDescription = (JsonArray) fabanConfigElement;
			System.out.println("    FabanConfiguration FOUND");
		}
		
		return success;
	}
	
	/**
	 * Needs a network. Each array element must be an object with a primitive "distributingbridge"
	 * and object "wave1" and "wave2". The first malformed element aborts, and pairs stored from
	 * earlier elements stay in the network.
	 */
	public boolean readFabanConfiguration()
	{
		System.out.println("> Start Reading FabanConfiguration from inputfile");
		
		// first read the network from file
		if (network == null)
		{
			System.out.println("    First read network from json file. Abort");
			return false;
		}
		
		// read configuration from file
		JsonElement fabanConfigElement = searchObject("fabanconfiguration");

		if (fabanConfigElement == null || !fabanConfigElement.isJsonArray())
		{
			System.out.println("    \"fabanconfiguration\" is not a jsonarray");
			return false;
		}
		
		fabanconfigurationDescription = (JsonArray) fabanConfigElement;
		
		for (JsonElement wavePair : fabanconfigurationDescription)
		{
			// wave pair must be a jsonobject
			if (!wavePair.isJsonObject())
			{
				System.out.println("    \"fabanconfiguration\" has a wrong format");
				return false;
			}
			
			JsonObject wavePairObject = (JsonObject) wavePair;
			
			// must have distributing bridge element + wave1 + wave2
			if (!wavePairObject.has("distributingbridge") || !wavePairObject.has("wave1") || !wavePairObject.has("wave2"))
			{
				System.out.println("    \"fabanconfiguration\" has a wrong format (db or at least one wave is missing)");
				return false;
			}
			
			JsonElement distributingBridgeElement = searchObject(wavePairObject, "distributingbridge");
			JsonElement wave1Element = searchObject(wavePairObject, "wave1");
			JsonElement wave2Element = searchObject(wavePairObject, "wave2");
			// has() only proves the keys exist. Their types still have to be checked before the
			// casts below.
			if (!distributingBridgeElement.isJsonPrimitive() || !wave1Element.isJsonObject() || !wave2Element.isJsonObject())
			{
				System.out.println("    \"fabanconfiguration\" has a wrong format (db, waves)");
				return false;
			}
			
			Bridge db = network.getBridge(distributingBridgeElement.getAsString());
			
			// An element naming an unknown distributing bridge is skipped without error.
			if (db != null)
			{
				Wave w1 = createWaveFromJsonObject((JsonObject) wave1Element, this.network, db);
				Wave w2 = createWaveFromJsonObject((JsonObject) wave2Element, this.network, db);
				
				// Nothing is stored for this bridge unless both waves parse.
				if (w1 != null && w2 != null)
				{
					FabanMetaInformation fmi = new FabanMetaInformation();
					fmi.setW1(w1);
					fmi.setW2(w2);
					network.addFabanMetaInformation(db, fmi);
				}
				else
				{
					System.out.println("    Error reading waves from distributing bridge \""+db.name+"\"");
					return false;
				}
			}
		}
		
		System.out.println("    Done!");
		
		return true;
	}
	
	/**
	 * Accepts only a network with exactly one wave pair per bridge, and only if every pair passes
	 * isValidFabanMetaInformation. It stops at the first invalid pair.
	 */
	public boolean validateFabanConfiguration()
	{
		System.out.println("> Start validating faban configuration");
		
		if (network == null)
		{
			System.out.println("    No network loaded");
			return false;
		}
		
		if (network.getWaves().size() == 0)
		{
			System.out.println("    No Faban configuration loaded");
			return false;
		}
		
		// For example, 8 bridges with 7 stored pairs are rejected here before any pair is
		// examined.
		if (network.getWaves().size() != network.getBridges().size())
		{
			System.out.println("    Invalid Faban configuration. Too less waves. Abort");
			return false;
		}
		
		for (Entry<Bridge, FabanMetaInformation> entry : network.getWaves().entrySet())
		{
			if (!isValidFabanMetaInformation(entry.getValue()))
			{
				System.out.println("    Invalid Faban configuration for distributing bridge "+entry.getKey().name);
				return false;
			}
			else
			{
				System.out.println("    Valid Faban configuration for distributing bridge "+entry.getKey().name);
			}
		}
		System.out.println("    Done!");
		return true;
	}
	
	/* private functions */
	private boolean isValidFabanMetaInformation(FabanMetaInformation fmi)
	{
		// does w have same distributing bridge?
		// aren't the checking bridges the same?
			// existiert im netzwerk ein pfad von Cw zu allen anderen bridges OHNE
			// distributing bridge und OHNE CwPrime?
		
		Wave w1 = fmi.getW1();
		Wave w2 = fmi.getW2();
		// Both waves must share a distributing bridge name and have different checking bridge
		// names. Then, for every bridge b, the route from c1 to b inside w1 and the route from c2
		// to b inside w2 must both exist and share no bridge except b.
		if (w1.getD().name.equals(w2.getD().name) && !w1.getC().name.equals(w2.getC().name))
		{
			Bridge c1 = w1.getC();
			Bridge c2 = w2.getC();
			for (Bridge b : network.getBridges()) {
				// Only the directed links of the given wave are followed, so a bridge that w1 does
				// not reach gives null and fails the check.
				ArrayList<Bridge> path1 = getPath(w1, c1, b);
				ArrayList<Bridge> path2 = getPath(w2, c2, b);
				
				if (!disjointPaths(path1, path2, b)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	private ArrayList<Bridge> getPath(Wave w, Bridge from, Bridge to) {
		ArrayList<Bridge> path = new ArrayList<Bridge>();
		// Reaching a bridge from itself gives the one-element path [from].
		if (from.equals(to)) {
			path.add(from);
			return path;
		} else {
			// The search starts with an empty prefix and from as the first node.
			return getPath(w, path, from, to, from);
		}
	}
	
	/**
	 * Depth-first search. tempPath is the prefix plus next, and each link leaving next whose head
	 * is not in the prefix is tried in the wave's order. It returns the first complete path, or
	 * null. Example: links c→x and x→b with a target of b give [c], then [c,x], then [c,x,b].
	 */
	private ArrayList<Bridge> getPath(Wave w, ArrayList<Bridge> path, Bridge from, Bridge to, Bridge next) {
		ArrayList<Bridge> tempPath = new ArrayList<Bridge>(path);
		tempPath.add(next);
	
		for(DirectedLink link : w) {
			if (link.a.equals(next)) {
				if (!path.contains(link.b)) {
					if (link.b.equals(to)) {
						tempPath.add(to);
						return tempPath;
					} else {
						ArrayList<Bridge> deeperPath = getPath(w, tempPath, from, to, (Bridge) link.b);
						// Only a result that actually ends at the target is accepted, otherwise
						// the next outgoing link is tried.
						if (deeperPath != null && deeperPath.contains(to)) return deeperPath;
					}
				}
			}
		}
		return null;
	}

	private boolean disjointPaths(ArrayList<Bridge> path1, ArrayList<Bridge> path2, Bridge target) {
		// A missing route counts as not disjoint, so a bridge that either wave cannot reach fails
		// validation.
		if (path1 == null | path2 == null) return false;
		for (Bridge b : path1) {
			// The target is the only bridge both paths may contain. For example, [c1,x,b] and
			// [c2,y,b] pass, but [c2,x,b] would fail on x.
			if (!target.equals(b) && path2.contains(b)) return false;
		}
		return true;
	}

	
	/**
	 * Builds a wave with d as its distributing bridge, its checking bridge from "checkingbridge",
	 * and one DirectedLink from each routing key to each name in that key's array. Any unknown
	 * bridge name or wrong type returns null. An empty array adds no links.
	 */
	private Wave createWaveFromJsonObject(JsonObject wave, Topology network, Bridge d) {
		if (network == null || wave == null || d == null) 
		{
			return null;
		}
		else
		{
			Wave w = new Wave(network);
			w.setD(d);
			
			if (!wave.has("checkingbridge") || !wave.has("routing"))
			{
				System.out.println("    Invalid Wave for distributing bridge "+d.name+". \"checkingbridge\" or \"routing\" missing.");
							
				return null;
			}
			else
			{
				JsonElement checkingBridgeElement = wave.get("checkingbridge");
				JsonElement routingElement = wave.get("routing");
					
				if (!checkingBridgeElement.isJsonPrimitive() || !routingElement.isJsonObject())
				{
					System.out.println("    Invalid format of \"checkingbridge\" or \"routing\" for distributing bridge "+d.name);
					return null;
				}
				else
				{
					// The checking bridge name must resolve in the network, otherwise the wave is
					// rejected.
					w.setC(network.getBridge(checkingBridgeElement.getAsString()));
					if (w.getC() == null)
					{
						System.out.println("    Invalid \"checkingbridge\" for distributing bridge "+d.name);
						return null;
					}
						
					JsonObject routing = (JsonObject) routingElement;
					for (Entry<String, JsonElement> entry : routing.entrySet()) {
						Bridge from = network.getBridge(entry.getKey());
							
						if (from == null)
						{
							System.out.println("    Invalid routing information in distributing bridge "+d.name);
							return null;
						}
							
						// Each routing value must be an array of names, in the same shape that
						// createJsonWaveObject writes.
						if (entry.getValue().isJsonArray())
						{
							for (JsonElement element : (JsonArray)entry.getValue())
							{
								Bridge to;
								if (element.isJsonPrimitive()) {
									to = network.getBridge(element.getAsString());
									if (to != null) {
										w.add(new DirectedLink(from,to));
									} else {
										System.out.println("    Invalid routing information in distributing bridge "+d.name);
										return null;
									}
								} else {
									System.out.println("    Invalid routing information in distributing bridge "+d.name);
									return null;
								}
							}
						}
						else
						{
							System.out.println("    Invalid routing information in distributing bridge "+d.name);
							return null;
						}
					}
				}
			}
			return w;
		}
	}

	/**
	 * Searches the loaded root, which must not be null.
	 */
	public JsonElement searchObject(String key) {
		return searchObject(this.fabanDescriptionFile, key);
	}

	/**
	 * Walks entries in order and descends into object values before it moves to the next entry, so
	 * a nested match in an earlier entry wins. For example, {"a":{"topology":1},"topology":2}
	 * yields 1. Arrays are not searched.
	 */
	private JsonElement searchObject(JsonObject root, String key) {
		for (Entry<String, JsonElement> entry : root.entrySet()) {
			if (entry.getKey().equals(key)) {
				return entry.getValue();
			} else if (entry.getValue().isJsonObject()) {
				JsonElement sub = searchObject((JsonObject)entry.getValue(), key);
				if (sub != null) return sub;
			}
		}
		return null;
	}
	
	private boolean isArrayOfStrings(JsonElement e)
	{
		// Any primitive passes, numbers and booleans included, and an empty array counts as valid.
		if (e == null || !e.isJsonArray()) return false;
		for (JsonElement element : (JsonArray) e) {
			if (!element.isJsonPrimitive()) return false;
		}
		return true;
	}

	/**
	 * Replaces the network with a new Topology built from the cached topology section. A missing
	 * array leaves that new, partly empty Topology in place. A bad link sets the network to null
	 * before it returns false.
	 */
	public boolean createNetworkFromTopologyDescription()
	{
		System.out.println("> Creating Network from Topology description");
		
		network = new Topology();
		
		JsonArray bridgesArray = null;
		JsonArray endStationsArray = null;
		JsonArray linksArray = null;
		
		for(Entry<String,JsonElement> entry : topologyDescription.entrySet())
		{
			// Only these three keys must hold arrays, and other keys are ignored.
			if ((entry.getKey().equals("endstations") || entry.getKey().equals("bridges") || entry.getKey().equals("links"))
					&& !entry.getValue().isJsonArray()) 
			{
				System.out.println("Error creating topology: \""+entry.getValue()+"\" is not a JsonArray");
				return false;
			}
			
			switch(entry.getKey())
			{
				case "endstations":
					endStationsArray = (JsonArray)entry.getValue();
					break;
				case "bridges":
					bridgesArray = (JsonArray)entry.getValue();
					break;
				case "links":
					linksArray = (JsonArray)entry.getValue();
					break;
				default:
			}
		}
		if (endStationsArray == null || bridgesArray == null || linksArray == null)
		{
			System.out.println("    Endstations, bridges or links NOT FOUND. Aborting");
			return false;
		}
		
		// End stations and bridges are added before any link, so every name a link uses is already
		// registered when addLink runs.
		for(JsonElement e : endStationsArray)
			network.addEndStation(e.getAsString());
		
		System.out.println("    EndStations created");
			
		for(JsonElement e : bridgesArray)
			network.addBridge(e.getAsString());
		
		System.out.println("    Bridges created");
		
		for(JsonElement e : linksArray)
		{	
			if (e.isJsonPrimitive())
			{
				String l = e.getAsString();
				// The string form is split at the first '-'. "BRI_1-BRI_2" gives "BRI_1" and
				// "BRI_2", while "x-y-z" gives "x" and "y-z".
				int divider = l.indexOf('-');
				if (divider < 0)
				{
					System.out.println("    Failure adding link " + l + ". Aborting");
					network = null;
					return false;
				}
				if (!network.addLink(l.substring(0,divider),l.substring(divider+1)))
				{
					System.out.println("    Failure adding link " + l.substring(0,divider) + "<->" + l.substring(divider+1) + ". Aborting");
					network = null;
					return false;
				}
			}
			else if (e.isJsonObject())
			{
				try {
					// The object form must be {"A":{"name":...},"B":{"name":...}}. A missing
					// member throws here and is caught below. Link elements that are neither
					// strings nor objects are skipped.
					String a = e.getAsJsonObject().getAsJsonObject("A").get("name").getAsString();
					String b = e.getAsJsonObject().getAsJsonObject("B").get("name").getAsString();
					if (!network.addLink(a,b))
					{
						System.out.println("    Failure adding link " + a + "<->" + b + ". Aborting");
						network = null;
						return false;
					}
				} catch(Exception ex) {
					System.out.println("    Exception occured. Aborting");
					network = null;
					return false;
				}
			}
		}
		System.out.println("    Links created");
		
		return true;
	}
	
	
	public void printBridges()
	{
		// Prints the root's keys and, for object values, their direct keys, one per line.
		for(Entry<String,JsonElement> entry : fabanDescriptionFile.entrySet()) {
		  System.out.println(entry.getKey());
		  if (entry.getValue().isJsonObject())
			  for(Entry<String,JsonElement> entry2 : ((JsonObject)entry.getValue()).entrySet())
				  System.out.println(entry2.getKey());
		}
	}
	
	public void add(String key, String value)
	{
		// Gson's addProperty overwrites an existing key of the same name.
		fabanDescriptionFile.addProperty(key,value);
		return;
	}
	
	public void save(String path)
	{
		System.out.println("> Saving json file to \"" + path + "\"");
		try {
			// If the file cannot be created the exception skips the write and only a message is
			// printed.
			PrintWriter out = new PrintWriter(new File(path));
			Gson g = new GsonBuilder().setPrettyPrinting().create();
			g.toJson(this.fabanDescriptionFile, out);
			out.close();
			System.out.println("    Done!");
		} catch (FileNotFoundException e) {
			System.out.println("    Saving not sucessfull!");
		}
		return;
	}
	
	/**
	 * Rebuilds the configuration array from the network's stored wave pairs and puts it into the
	 * root in place of any old one. Each routing map gets an entry for every bridge, with an empty
	 * array for bridges that have no outgoing link, so createWaveFromJsonObject can read the
	 * result back.
	 */
	public void createJsonWaveObject()
	{
		System.out.println("> Creation of json fabanconfiguration started");
		
		if (fabanconfigurationDescription != null)
		{
			System.out.println("    FabanConfiguration already exists. Overwrite...");
		}
			
		fabanconfigurationDescription = new JsonArray();
		for (Entry<Bridge, FabanMetaInformation> fmi : network.getWaves().entrySet())
		{
			JsonObject jsonWavePair = new JsonObject();
			// The distributing bridge is taken from wave 1 only, since validation requires both
			// waves to share it.
			jsonWavePair.addProperty("distributingbridge", fmi.getValue().getW1().getD().name);
			
			JsonObject jsonWave1 = new JsonObject();
			jsonWave1.addProperty("checkingbridge", fmi.getValue().getW1().getC().name);
			
			JsonObject routing1 = new JsonObject();
			
			JsonObject jsonWave2 = new JsonObject();
			jsonWave2.addProperty("checkingbridge", fmi.getValue().getW2().getC().name);
			
			JsonObject routing2 = new JsonObject();

			// Every wave is scanned once per bridge, so the cost grows with bridges times links.
			for (Bridge b : network.getBridges())
			{
				JsonArray targets1 = new JsonArray();
				for (DirectedLink link : fmi.getValue().getW1())
				{
					if (link.a.equals(b)) targets1.add(link.b.name);
				}
				
				JsonArray targets2 = new JsonArray();
				for (DirectedLink link : fmi.getValue().getW2())
				{
					if (link.a.equals(b)) targets2.add(link.b.name);
				}
				
				routing1.add(b.name, targets1);
				routing2.add(b.name, targets2);
			}
	
			jsonWave1.add("routing", routing1);
			jsonWavePair.add("wave1", jsonWave1);
			
			jsonWave2.add("routing", routing2);
			jsonWavePair.add("wave2", jsonWave2);
			
			fabanconfigurationDescription.add(jsonWavePair);
		}
		
		if (fabanDescriptionFile.has("fabanconfiguration"))
			fabanDescriptionFile.remove("fabanconfiguration");
		
		fabanDescriptionFile.add("fabanconfiguration", fabanconfigurationDescription);
		
		/*
		 	"distributingbridge": "BRI_8",
			"wave1":
			{
				"checkingbridge": "BRI_4",
			    "routing":
			    {
			      "BRI_2" : ["BRI_8", "BRI_5"],
			      "BRI_3" : ["BRI_4"],
			      "BRI_4" : ["BRI_3", "BRI_7"],
			      "BRI_5" : ["BRI_6"],
			      "BRI_6" : ["BRI_1"],
			      "BRI_7" : ["BRI_2"],
			      "BRI_8" : []
			    }
			},
			"wave2": ...
		 */
		
		System.out.println("    Done!");
		
		return;
	}
	
	/**
	 * Same as generateWaves without any output: bridges that already have a wave are skipped, and
	 * the first bridge that fails stops the run, while pairs made before it stay stored.
	 */
	public boolean generateWavesSilent()
	{
		
		if (!network.isConnected())
		{
			return false;
		}
		
		for (Bridge db : network.getBridges())
		{
			if (!network.hasWave(db))
			{
				if (!generateWaves(db))
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Generates a pair for each bridge that lacks one and draws a 25-character progress bar.
	 */
	public boolean generateWaves()
	{		
		System.out.println("> Generation of Waves started");
				
		if (!network.isConnected())
		{
			System.out.println("    Network is not connected. Abort...");
			return false;
		}
		
		int count = 0;
		System.out.println("       _________________________|100%");
		int previousProgress = 0;
		int barWidth = 25;
		System.out.print("    0%|");
		
		for (Bridge db : network.getBridges())
		{
			if (network.hasWave(db))
			{
				System.out.println("    Wave for " + db.name + " already exists.\tProgress:  "+ ++count + "/" + network.getBridges().size());
				continue;
			}
			else
			{				
				if (!generateWaves(db))
				{
					System.out.println("    Could not generate waves distributed by bridge '"+db.name+"'");
					return false;
				}
				else
				{
					// Scales the completed count to the bar width and prints only the new ticks.
					// With 8 bridges, counts 1, 2 and 3 give 3, 6 and 9 ticks in total, so 3 X's
					// each time. Skipped bridges raise count without drawing, so the next
					// generated bridge draws their share too.
					int newProgress = (int)((double)(barWidth*++count)/network.getBridges().size()) - previousProgress;
					previousProgress += newProgress;
					for (int tick = 0; tick < newProgress; tick++)
					{
						System.out.print("X");
					}
				}
			}
		}
		System.out.println("\n    Done!");
				
		return true;
	}
		
	/**
	 * Tries each unordered pair of neighbours as checking bridges, in list order, and stops at the
	 * first pair that yields both waves. Three neighbours [a,b,c] are tried as (a,b), (a,c),
	 * (b,c). Fewer than two neighbours always fails.
	 */
	private boolean generateWaves(Bridge db)
	{
		// check neighbours of db
		ArrayList<Bridge> checkingBridgeCandidates = network.getNeighbours(db);
		
		// get all different pairs of candidates
		for(int i = 0; i < checkingBridgeCandidates.size(); i++)
		{
			for(int j = i+1; j < checkingBridgeCandidates.size(); j++)
			{
				Bridge c1 = checkingBridgeCandidates.get(i);
				Bridge c2 = checkingBridgeCandidates.get(j);
				
				if (generateWaves(db, c1, c2))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds w1 from c1 and then w2 from c2. The pair is stored only if both reach as many links
	 * as there are bridges, and a failure stores nothing.
	 */
	private boolean generateWaves(Bridge db, Bridge c1, Bridge c2)
	{
		HashMap<Bridge, Integer> distanceMap = new HashMap<>();
		HashMap<Bridge, Integer> distanceMap2 = new HashMap<>();
		
		Wave w1 = new Wave(network);
		Wave w2 = new Wave(network);
		
		// insert links from c1 to db and vice versa
		w1.add(new DirectedLink(db, c1));
		// Seeds each wave with links in both directions between db and its checking bridge, and
		// these seed links count toward the size test.
		w1.add(new DirectedLink(c1, db));
		
		distanceMap.put(c1, 1);
		// Distances count from the checking bridge: c1 is 1, db is 2, and each added bridge is one
		// more than its link's tail.
		distanceMap.put(db, 2);
		
		// initialize list of free links
		ArrayList<DirectedLink> freeLinksW = new ArrayList<>();
		ArrayList<DirectedLink> freeLinksC = new ArrayList<>();

		DirectedLink directedLink;
		Component first;
		Component second;
		for(UndirectedLink l : network.getBridgeLinks())
		{
			first = l.a;
			second = l.b;
			
			directedLink = new DirectedLink(first, second);
			
			// Links touching db are never free. Links leaving c2 are kept out of w1's pool and
			// links leaving c1 out of w2's, so for a link c2–x, c2→x enters only freeLinksC while
			// x→c2 enters both.
			if (!first.equals(db) && !second.equals(db) && !first.equals(c2))
			{
				freeLinksW.add(directedLink);
			}
			
			if (!first.equals(db) && !second.equals(db) && !first.equals(c1))
			{
				freeLinksC.add(directedLink);
			}
			
			// now with swapped order
			first = l.b;
			second = l.a;
			
			directedLink = new DirectedLink(first, second);
				
			if (!first.equals(db) && !second.equals(db) && !first.equals(c2))
			{
				freeLinksW.add(directedLink);
			}
			
			if (!first.equals(db) && !second.equals(db) && !first.equals(c1))
			{
				freeLinksC.add(directedLink);
			}
		}
		
		// first build wave w
		while (w1.size() < network.getBridges().size() && !w1.refreshNE(freeLinksW).isEmpty())
		{
			// selects randomly any endpoint of the links in NE
			DirectedLink e = w1.selectRandomEdge(this.selectionMode);
			// A link is taken only if c2 can still reach its head through freeLinksC without using
			// the bridges on w1's route to its tail.
			if (validLinkSelectionStep(w1, c1, c2, freeLinksC, e))
			{
				w1.add(e);			
				distanceMap.put((Bridge) e.b, distanceMap.get(e.a) + 1);
				// Links taken by w1 leave w2's pool, and the chosen edge leaves w1's pool whether
				// or not it was accepted, so it is never offered again.
				freeLinksC.remove(e);
			}
			
			freeLinksW.remove(e);
					
		}
		
		if (w1.size() == network.getBridges().size())
		{
			w1.setD(db);
			w1.setC(c1);
			
			// set the maximum distance of c1 to all other bridges
			int max = 0;
			// The maximum includes db's seeded distance of 2, so it is never below 2.
			for (Integer i : distanceMap.values())
			{
				if (max < i)
				{
					max = i;
				}
			}
			
			w1.setMaxDistance(max);
		}
		else
		{
			return false;
		}
		
		
		
		// now build wave w'
		w2.add(new DirectedLink(db, c2));
		w2.add(new DirectedLink(c2, db));
		
		distanceMap2.put(c2, 1);
		distanceMap2.put(db, 2);
		
		while (w2.size() < network.getBridges().size() && !w2.refreshNE(freeLinksC).isEmpty())
		{
			// selects randomly any endpoint of the nodes in NE
			DirectedLink e = w2.selectRandomEdge(this.selectionMode);
			// Roles are swapped: c1 must still reach the head through w1's own links while
			// avoiding w2's route back to c2.
			if (validLinkSelectionStep(w2, c2, c1, w1, e))
			{
				w2.add(e);			
				distanceMap2.put((Bridge)e.b, distanceMap2.get(e.a) + 1);
			}
			
			freeLinksC.remove(e);
		}
		
		if (w2.size() == network.getBridges().size())
		{
			w2.setD(db);
			w2.setC(c2);
			
			// set the maximum distance of c1' to all other bridges
			int max = 0;
			for (Integer i : distanceMap2.values())
			{
				if (max < i)
				{
					max = i;
				}
			}
			
			w2.setMaxDistance(max);
			
			FabanMetaInformation fmi = new FabanMetaInformation();
			fmi.setW1(w1);
			fmi.setW2(w2);
			
			this.network.addFabanMetaInformation(db, fmi);
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Copies the candidates without e, then walks predecessor links in wave from e.a back to c1
	 * and forbids every bridge passed, c1 included. Example: wave c1→x, x→y and e = y→z forbid [y,
	 * x, c1], so c2 needs a route to z through other bridges.
	 */
	private boolean validLinkSelectionStep(ArrayList<DirectedLink> wave, Bridge c1, Bridge c2, ArrayList<DirectedLink> candidateLinks, DirectedLink e)
	{
		ArrayList<DirectedLink> availableLinks = new ArrayList<>(candidateLinks);
		
		// remove link e from available links
		availableLinks.remove(e);
		
		// backtrack all bridges from e.a to c1 and store them as forbidden bridges
		ArrayList<Bridge> forbiddenBridges = new ArrayList<>();
		Bridge temp = (Bridge)e.a;
		forbiddenBridges.add(temp);
		
		// Ends only when c1 is reached, so each bridge in the wave must have an incoming link that
		// leads back to c1.
		while (!temp.equals(c1))
		{
			for(DirectedLink link : wave)
			{
				if (link.b.equals(temp))
				{
					temp = (Bridge)link.a;
					forbiddenBridges.add(temp);
				}
			}
		}

		// check if path exists from c2 to e.b
		if (existsPath(c2, (Bridge)e.b, availableLinks, forbiddenBridges))
		{
			return true;
		}
		
		// else return false
		return false;

	}
	
	private boolean existsPath(Bridge from, Bridge to, ArrayList<DirectedLink> linkset, ArrayList<Bridge> forbiddenBridges)
	{
		// A start that equals the target succeeds at once, even if it is forbidden.
		if (from.equals(to)) return true;
		ArrayList<Bridge> beginning = new ArrayList<Bridge>();
		beginning.add(from);
		return existsPath(beginning, from, to, linkset, forbiddenBridges);		
	}
	
	/**
	 * Depth-first search over linkset from newest. tempPath keeps every bridge added at this
	 * level, so later sibling branches also skip them, which bounds the search.
	 */
	private boolean existsPath(ArrayList<Bridge> actPath, Bridge newest, Bridge to, ArrayList<DirectedLink> linkset, ArrayList<Bridge> forbiddenBridges)
	{
		// lege tempory array an fuer rekursiven aufruf
		ArrayList<Bridge> tempPath = new ArrayList<Bridge>(actPath);
		
		for(DirectedLink link : linkset)
		{
			// wenn link.a mit newest uebereinstimmt, b in forbidden liegt, escape
			if (link.a.equals(newest) && !forbiddenBridges.contains(link.b) && !tempPath.contains(link.b))
			{
						
				// haenge node an tempory path
				tempPath.add((Bridge) link.b);
				
				// wenn b mit target uebereinstimmt, return true
				if (link.b.equals(to)) 
					return true;
				// else existsPath(Array new, target as from)
				else if (existsPath(tempPath, (Bridge) link.b, to, linkset, forbiddenBridges))
				{
					return true;
				}
			}
		}
		
	//	if no link aka path returned true, return false
		return false;
	}
	
}
