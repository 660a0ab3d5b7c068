/*
 * Builds Topology objects in code, runs FabanWaveTool on them, and checks the network's waves, the
 * printed wave details and the saved JSON. The ring helper links the bridges in a cycle, adds one
 * end station and any chords, and asserts that each link is accepted. Other tests check that waves
 * exist only for a connected topology and that end stations do not join bridges.
 */
package topology;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Uses the topology package from code, as job 6 of the jobs list does.
 */
class FabanWaveToolTest {
	@TempDir
	Path dir;

	/**
	 * A ring of the given bridges, an end station on the first one, and the given chords.
	 */
	private Topology ring(int bridges, String... chords) {
		Topology topology = new Topology();
		for (int i = 1; i <= bridges; i++)
			topology.addBridge("BRI_" + i);
		topology.addEndStation("ES_1");
		for (int i = 1; i <= bridges; i++)
			assertTrue(topology.addLink("BRI_" + i, "BRI_" + (i % bridges + 1)));
		assertTrue(topology.addLink("ES_1", "BRI_1"));
		for (String chord : chords)
			assertTrue(topology.addLink(chord.split("-")[0], chord.split("-")[1]));
		return topology;
	}

	@Test
	void generatedWavesAreSavedAPairPerBridge() throws Exception {
		Topology topology = ring(6, "BRI_1-BRI_4");
		FabanWaveTool tool = new FabanWaveTool(topology);
		assertTrue(tool.generateWaves());
		// One wave pair per bridge: six bridges give six waves.
		assertEquals("Number of Waves: 6", tool.getNetwork().printWaveInfo());

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// print writes to System.out, so it is redirected here to capture the line.
			tool.getNetwork().getWaves().get(topology.getBridge("BRI_2")).getW1().print();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("DB: BRI_2\tCB: BRI_"));

		Path saved = dir.resolve("waves.json");
		assertTrue(tool.saveJsonFile(saved.toString()));
		Set<String> distributing = new HashSet<>();
		for (JsonElement pair : JsonParser.parseString(Files.readString(saved)).getAsJsonObject().getAsJsonArray("fabanconfiguration")) {
			JsonObject p = pair.getAsJsonObject();
			Bridge db = topology.getBridge(p.get("distributingbridge").getAsString());
			distributing.add(db.name);
			Bridge c1 = topology.getBridge(p.getAsJsonObject("wave1").get("checkingbridge").getAsString());
			Bridge c2 = topology.getBridge(p.getAsJsonObject("wave2").get("checkingbridge").getAsString());
			assertNotEquals(c1, c2);
			// Both checking bridges must be direct neighbours of the distributing bridge.
			assertTrue(topology.getNeighbours(db).contains(c1) && topology.getNeighbours(db).contains(c2));
		}
		assertEquals(6, distributing.size());
	}

	@Test
	void wavesExistOnlyForAConnectedTopology() {
		// In a plain ring every step has a single candidate, so "uniform" gives a fixed result.
		FabanWaveTool uniform = new FabanWaveTool(ring(5), "uniform");
		assertTrue(uniform.wavesExists());
		assertEquals(5, uniform.getNetwork().getWaves().size());

		Topology split = ring(4);
		split.addBridge("BRI_5");
		split.addBridge("BRI_6");
		split.addLink("BRI_5", "BRI_6");
		assertFalse(new FabanWaveTool(split).wavesExists());
		// A failed generation must leave the topology's own wave map empty.
		assertTrue(split.getWaves().isEmpty());
	}

	@Test
	void onlyBridgeLinksConnectBridges() {
		Topology topology = new Topology();
		topology.addBridge("A");
		topology.addBridge("B");
		topology.addEndStation("E");
		assertTrue(topology.addLink("A", "E"));
		assertTrue(topology.addLink("E", "B"));
		// A path through an end station does not connect two bridges.
		assertFalse(topology.isConnected());
		assertTrue(topology.getNeighbours(topology.getBridge("A")).isEmpty());

		// Adding A-B in both directions still gives A a single neighbour, so a repeated link adds
		// no second neighbour.
		topology.addLink("A", "B");
		topology.addLink("B", "A");
		assertTrue(topology.isConnected());
		assertEquals(1, topology.getNeighbours(topology.getBridge("A")).size());
	}
}
