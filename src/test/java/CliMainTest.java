/*
 * Drives CliMain.main end to end with string arguments, sends both output streams into one buffer,
 * and checks the printed messages and the files written in a per-test temporary directory. Most
 * tests write the RING fixture, run "-create" to get a document with a fabanconfiguration array,
 * then run "-validate" on it. Several tests change one field of a created document through Gson
 * and validate it again to force a specific message. The helpers share the dir field, so every
 * input and output path lies inside it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Runs CliMain as a user does and reads what it prints and the files it writes.
 */
class CliMainTest {
	/**
	 * A ring of five bridges with the chord BRI_1-BRI_3 and an end station, in both link forms.
	 */
	static final String RING = """
		{"topology": {"endstations": ["ES_1"], "bridges": ["BRI_1", "BRI_2", "BRI_3", "BRI_4", "BRI_5"],
		 "links": ["BRI_1-BRI_2", "BRI_2-BRI_3", "BRI_3-BRI_4", {"A": {"name": "BRI_4"}, "B": {"name": "BRI_5"}},
		           "BRI_5-BRI_1", "BRI_1-BRI_3", "ES_1-BRI_2"]}}""";

	/**
	 * JUnit gives each test a fresh directory, which is why createInPlaceNeedsTheOverrideFlag can
	 * expect it to hold exactly one file.
	 */
	@TempDir
	Path dir;

	/**
	 * Calls CliMain.main and returns what it printed to System.out and System.err.
	 */
	private String run(String... args) {
		// The real streams are saved first so the finally block can restore them even when main
		// throws; without that, later tests would print into a dead buffer.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Out and err share one auto-flushing stream, so messages from both keep their relative
		// order in the returned string.
		PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			CliMain.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	private String write(String name, String content) throws Exception {
		// Files.writeString replaces an existing file of the same name, so tests may reuse a name
		// such as ring.json.
		return Files.writeString(dir.resolve(name), content).toString();
	}

	private JsonObject read(String path) throws Exception {
		return JsonParser.parseString(Files.readString(Path.of(path))).getAsJsonObject();
	}

	/**
	 * Writes the ring's document with a generated fabanconfiguration and returns it.
	 */
	private JsonObject created() throws Exception {
		// created.json is overwritten on each call and read parses it into a new object, so two
		// created() calls in one test give independent documents to edit.
		String out = dir.resolve("created.json").toString();
		run("-create", "-i", write("ring.json", RING), "-o", out);
		return read(out);
	}

	private int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so a match at the very end still counts:
		// "aXbX" split on "X" gives three pieces, so the count is 2; part is read as a regex.
		return text.split(part, -1).length - 1;
	}

	@Test
	void helpPrintsTheOptions() {
		String printed = run("-help");
		for (String option : new String[] { "-i <path>", "-o <path>", "-create", "-validate", "-O", "-help" })
			assertTrue(printed.contains(option), option);
	}

	@Test
	void createWritesAWavePairPerBridgeThatValidates() throws Exception {
		String in = write("ring.json", RING), out = dir.resolve("out.json").toString();
		run("-create", "-i", in, "-o", out);
		JsonObject document = read(out);
		// The topology section must be copied into the output unchanged.
		assertEquals(read(in).get("topology"), document.get("topology"));
		Set<String> distributing = new HashSet<>();
		for (JsonElement pair : document.getAsJsonArray("fabanconfiguration")) {
			JsonObject p = pair.getAsJsonObject();
			distributing.add(p.get("distributingbridge").getAsString());
			// The two waves of a pair must name different checking bridges, and each routing
			// object holds one entry per bridge, five for RING.
			assertNotEquals(p.getAsJsonObject("wave1").get("checkingbridge"), p.getAsJsonObject("wave2").get("checkingbridge"));
			assertEquals(5, p.getAsJsonObject("wave1").getAsJsonObject("routing").size());
		}
		assertEquals(Set.of("BRI_1", "BRI_2", "BRI_3", "BRI_4", "BRI_5"), distributing);

		String printed = run("-validate", "-i", out);
		// The four leading spaces tie the match to the indented per-bridge lines, and five matches
		// mean every distributing bridge passed.
		assertEquals(5, count(printed, "    Valid Faban configuration for distributing bridge BRI_"));
		assertFalse(printed.contains("Invalid"));
		assertTrue(printed.trim().endsWith("Done!"));
	}

	@Test
	void createInPlaceNeedsTheOverrideFlag() throws Exception {
		String in = write("ring.json", RING);
		String equal = "Path for output is equal to the input path.";
		// Without -o the output path counts as the input path, so the run is refused just as with
		// an explicit equal path.
		assertTrue(run("-create", "-i", in).contains(equal));
		assertTrue(run("-create", "-i", in, "-o", in).contains(equal));
		// Neither refused run may write anything: the input has no configuration and the directory
		// holds only ring.json.
		assertFalse(read(in).has("fabanconfiguration"));
		assertEquals(1, Files.list(dir).count());

		run("-create", "-i", in, "-O");
		assertEquals(5, read(in).getAsJsonArray("fabanconfiguration").size());
		// An existing configuration is replaced, not added to.
		assertTrue(run("-create", "-i", in, "-O").contains("FabanConfiguration already exists. Overwrite..."));
		assertEquals(5, read(in).getAsJsonArray("fabanconfiguration").size());
	}

	@Test
	void validateReportsATamperedWavePairAsInvalid() throws Exception {
		JsonObject emptied = created();
		JsonObject pair = emptied.getAsJsonArray("fabanconfiguration").get(0).getAsJsonObject();
		String db = pair.get("distributingbridge").getAsString();
		// An empty routing object for wave1 must make this one pair invalid.
		pair.getAsJsonObject("wave1").add("routing", new JsonObject());
		String printed = run("-validate", "-i", write("emptied.json", emptied.toString()));
		assertTrue(printed.contains("Invalid Faban configuration for distributing bridge " + db), printed);

		JsonObject sameChecking = created();
		pair = sameChecking.getAsJsonArray("fabanconfiguration").get(0).getAsJsonObject();
		db = pair.get("distributingbridge").getAsString();
		// Copying wave1's checking bridge into wave2 breaks the rule that the two checking bridges
		// differ.
		pair.getAsJsonObject("wave2").add("checkingbridge", pair.getAsJsonObject("wave1").get("checkingbridge"));
		printed = run("-validate", "-i", write("same.json", sameChecking.toString()));
		assertTrue(printed.contains("Invalid Faban configuration for distributing bridge " + db), printed);
	}

	@Test
	void validateStopsAtAWaveWithoutCheckingBridge() throws Exception {
		JsonObject document = created();
		JsonObject pair = document.getAsJsonArray("fabanconfiguration").get(0).getAsJsonObject();
		String db = pair.get("distributingbridge").getAsString();
		// Without a checking bridge, reading the waves fails, so validation must stop before its
		// "> Start validating" step.
		pair.getAsJsonObject("wave1").remove("checkingbridge");
		String printed = run("-validate", "-i", write("missing.json", document.toString()));
		assertTrue(printed.contains("\"checkingbridge\" or \"routing\" missing."));
		assertTrue(printed.contains("Error reading waves from distributing bridge \"" + db + "\""), printed);
		assertFalse(printed.contains("> Start validating"));
	}

	@Test
	void validateErrorPaths() throws Exception {
		// RING has no fabanconfiguration key at all.
		assertTrue(run("-validate", "-i", write("none.json", RING)).contains("\"fabanconfiguration\" is not a jsonarray"));

		JsonObject malformed = JsonParser.parseString(RING).getAsJsonObject();
		// A string where an array is expected must stop the run before any network is created.
		malformed.addProperty("fabanconfiguration", "none");
		String printed = run("-validate", "-i", write("malformed.json", malformed.toString()));
		assertTrue(printed.contains("FabanConfiguration FOUND with WRONG FORMAT"));
		assertFalse(printed.contains("> Creating Network"));

		JsonObject unknown = created();
		JsonArray routing = unknown.getAsJsonArray("fabanconfiguration").get(0).getAsJsonObject()
				.getAsJsonObject("wave2").getAsJsonObject("routing").getAsJsonArray("BRI_1");
		// BRI_9 is not a bridge of RING, so the routing list for BRI_1 in wave2 names an unknown
		// hop.
		routing.add("BRI_9");
		assertTrue(run("-validate", "-i", write("unknown.json", unknown.toString())).contains("Invalid routing information"));
		JsonObject unknownChecking = created();
		unknownChecking.getAsJsonArray("fabanconfiguration").get(0).getAsJsonObject()
				.getAsJsonObject("wave1").addProperty("checkingbridge", "BRI_9");
		assertTrue(run("-validate", "-i", write("unknownchecking.json", unknownChecking.toString())).contains("Invalid \"checkingbridge\""));

		JsonObject fewer = created();
		// Removing one pair leaves four pairs for five bridges.
		fewer.getAsJsonArray("fabanconfiguration").remove(0);
		assertTrue(run("-validate", "-i", write("fewer.json", fewer.toString())).contains("Invalid Faban configuration. Too less waves."));
	}

	@Test
	void createErrorPaths() throws Exception {
		// Each case pairs an input document with the message it must produce: an unlinked bridge
		// D, a bridge D that links only to C, a link between two end stations, a link to an
		// undeclared node X, a missing topology key and a bridges value that is not an array.
		String[][] cases = {
			{ "{\"topology\": {\"endstations\": [], \"bridges\": [\"A\", \"B\", \"C\", \"D\"], \"links\": [\"A-B\", \"B-C\", \"C-A\"]}}",
				"Network is not connected. Abort..." },
			{ "{\"topology\": {\"endstations\": [], \"bridges\": [\"D\", \"A\", \"B\", \"C\"], \"links\": [\"A-B\", \"B-C\", \"C-A\", \"C-D\"]}}",
				"Could not generate waves distributed by bridge 'D'" },
			{ "{\"topology\": {\"endstations\": [\"E\", \"F\"], \"bridges\": [\"A\"], \"links\": [\"E-F\"]}}",
				"Failure adding link E<->F. Aborting" },
			{ "{\"topology\": {\"endstations\": [], \"bridges\": [\"A\"], \"links\": [{\"A\": {\"name\": \"A\"}, \"B\": {\"name\": \"X\"}}]}}",
				"Failure adding link A<->X. Aborting" },
			{ "{\"network\": {}}", "Topology NOT FOUND" },
			{ "{\"topology\": {\"endstations\": [], \"bridges\": \"A\", \"links\": []}}", "Topology FOUND with WRONG FORMAT (bridges)" },
		};
		for (int i = 0; i < cases.length; i++) {
			String out = dir.resolve("out" + i + ".json").toString();
			String printed = run("-create", "-i", write("in" + i + ".json", cases[i][0]), "-o", out);
			assertTrue(printed.contains(cases[i][1]), printed);
			// No failing case may leave an output file behind.
			assertFalse(Files.exists(Path.of(out)));
		}
		// The input file is never written, so reading it must fail.
		String printed = run("-create", "-i", dir.resolve("absent.json").toString(), "-o", dir.resolve("out.json").toString());
		assertTrue(printed.contains("not found"));
		assertFalse(Files.exists(dir.resolve("out.json")));
	}

	@Test
	void argumentErrors() {
		assertTrue(run("-create", "-x").contains("Unknown argument: \"-x\""));
		assertTrue(run("-create", "-i").contains("No input path specified"));
		assertTrue(run("-create", "-i", "-O").contains("No input path specified"));
		assertTrue(run("-create", "-i", "in.json", "-o").contains("No output path specified"));
		// With no command given, that message is the only output.
		assertEquals("Could not detect a command", run("-i", "in.json").trim());
	}
}
