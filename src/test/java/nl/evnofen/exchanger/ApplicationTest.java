/*
 * Each test writes input files into a fresh temporary input folder, calls run, and then reads what
 * the run archived. JUnit gives every test method its own TempDir, so the archive holds one run
 * folder and run can take the first entry. Paths such as dist/mapping.xsl are relative, so the
 * tests must run from the repository root.
 */
package nl.evnofen.exchanger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Application.main on a configuration in a temporary folder, against the Nmbrs stand-in, with
 * the example's schema and requests stylesheet. The archive folder's name holds a space.
 */
class ApplicationTest {

	@TempDir
	Path dir;

	/**
	 * start() returns at once when the process already runs, so this call and ControllerTest's
	 * calls share one server.
	 */
	@BeforeAll
	static void startStandIn() throws Exception {
		NmbrsStandIn.start();
	}

	@Test
	void csvInputIsMappedSentAndArchived() throws Exception {
		Path input = Files.createDirectories(dir.resolve("input"));
		Files.copy(Paths.get("dist/sample/companies.csv"), input.resolve("companies.csv"));

		// The archive subfolder is named after the input file without its extension, here
		// companies.
		Path archived = run("input.csv=true\ninput.csv.delimiter=;\ninput.mapping=dist/mapping.xsl\n").resolve("companies");

		assertTrue(Files.exists(archived.resolve("companies.csv")));
		assertTrue(read(archived.resolve("input-xml.xml")).contains("<field>number</field>"));
		assertTrue(read(archived.resolve("data-model.xml")).contains("<name>Fietsenmaker Van Dam</name>"));
		// Splitting on <request> yields one more piece than there are matches, so a result of 2
		// means two request elements.
		assertEquals(2, read(archived.resolve("requests.xml")).split("<request>").length - 1);
		String first = read(archived.resolve("response-1001.xml"));
		// Response files are named by company number; 1001's answer must hold its own employees
		// and not Bakker of 1002.
		assertTrue(first.contains("Jansen") && first.contains("de Vries") && !first.contains("Bakker"));
		assertTrue(read(archived.resolve("response-1002.xml")).contains("Bakker"));
		// The CSV ends up in the archive and the input folder is left empty.
		assertEquals(0, Files.list(input).count());
	}

	@Test
	void jsonObjectAndTopLevelArrayAreMapped() throws Exception {
		Path input = Files.createDirectories(dir.resolve("input"));
		Files.writeString(input.resolve("array.json"), "[{\"number\": 1002, \"name\": \"Fietsenmaker Van Dam\"}]");
		Files.writeString(input.resolve("object.json"), "{\"companies\": [{\"number\": 1001, \"name\": \"Korenaar\"}]}");

		// Two input files give two subfolders, array and object, within the same run folder.
		Path archive = run("input.json=true\ninput.mapping=src/test/resources/json-mapping.xsl\n");

		// A top-level JSON array is expected wrapped in ArrayItems, while an object keeps its keys
		// as element names.
		assertTrue(read(archive.resolve("array/input-xml.xml")).contains("<ArrayItems>"));
		assertTrue(read(archive.resolve("array/response-1002.xml")).contains("Bakker"));
		assertTrue(read(archive.resolve("object/input-xml.xml")).contains("<companies>"));
		assertTrue(read(archive.resolve("object/response-1001.xml")).contains("Jansen"));
	}

	@Test
	void xmlInputIsMapped() throws Exception {
		Path input = Files.createDirectories(dir.resolve("input"));
		Files.writeString(input.resolve("companies.xml"),
				"<companies><company><number>1002</number><name>Van Dam</name></company></companies>");

		// Neither input.csv nor input.json is set, and the .xml file is expected to be read as
		// XML.
		Path archived = run("input.mapping=src/test/resources/xml-mapping.xsl\n").resolve("companies");

		assertTrue(read(archived.resolve("data-model.xml")).contains("<number>1002</number>"));
		assertTrue(read(archived.resolve("requests.xml")).contains("<CompanyId>1002</CompanyId>"));
		assertTrue(read(archived.resolve("response-1002.xml")).contains("Bakker"));
	}

	@Test
	void invalidInputIsArchivedAndStopsTheRun() throws Exception {
		Path input = Files.createDirectories(dir.resolve("input"));
		Files.writeString(input.resolve("a.csv"), "number;name\nnone;Korenaar\n");
		Files.writeString(input.resolve("b.csv"), "number;name\n1001;Korenaar\n");

		// The test expects a.csv to be handled first. Its number "none" fails the schema's integer
		// type after mapping, so data-model.xml exists but requests.xml does not. The stop leaves
		// b.csv in the input folder with no archive folder.
		Path archive = run("input.csv=true\ninput.csv.delimiter=;\ninput.mapping=dist/mapping.xsl\n");

		assertTrue(Files.exists(archive.resolve("a/a.csv")));
		assertTrue(Files.exists(archive.resolve("a/data-model.xml")));
		assertFalse(Files.exists(archive.resolve("a/requests.xml")));
		assertTrue(read(archive.resolve("exchanger.log")).contains("'none' is not a valid value for 'integer'"));
		assertTrue(Files.exists(input.resolve("b.csv")));
		assertFalse(Files.exists(archive.resolve("b")));
	}

	/** Runs Application on the given input keys and returns the run's archive folder. */
	private Path run(String inputKeys) throws IOException {
		Path configuration = dir.resolve("exchanger.properties");
		// The archive path with its space is written unquoted. Every key ends in \n, and inputKeys
		// must too, because api.url follows it directly.
		Files.writeString(configuration, "log.output.directory=" + dir.resolve("the archive") + "\ninput.directory="
				+ dir.resolve("input") + "\ninput.encoding=UTF-8\ninput.schema=dist/data-model.xsd\n" + inputKeys
				+ "api.url=" + NmbrsStandIn.URL + "\napi.requests=dist/requests.xsl\n");
		Application.main(new String[] { "-config", configuration.toString() });
		try (Stream<Path> runs = Files.list(dir.resolve("the archive"))) {
			// orElseThrow fails the test when Application wrote no run folder at all.
			return runs.findFirst().orElseThrow();
		}
	}

	private static String read(Path file) throws IOException {
		return Files.readString(file);
	}
}
