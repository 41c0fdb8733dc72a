/*
 * Two tests run against NmbrsStandIn and start it themselves, since start() returns at once when
 * the server already runs. The third checks one stylesheet directly and needs no server.
 */
package nl.evnofen.exchanger.task.amrath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.sf.saxon.om.TreeModel;

import nl.evnofen.exchanger.NmbrsStandIn;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.io.XdmNodeSerializer;
import nl.evnofen.exchanger.saxon.SaxonUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Controller.main from the repository root on the sample do_file.csv and dist/amrath/input,
 * against the Nmbrs stand-in.
 */
class ControllerTest
{
    @TempDir
    Path iDir;

    @Test
    void companiesAreFetchedAndWrittenAsExactFiles() throws Exception
    {
        NmbrsStandIn.start();

        // Controller writes into a run folder below outputDir/output, with a subfolder per company
        // holding model.xml and the raw answers.
        Controller.main(new String[] { "-outputDir", iDir.toString() });

        Path lRun;
        try (Stream<Path> lRuns = Files.list(iDir.resolve("output")))
        {
            lRun = lRuns.findFirst().orElseThrow();
        }
        String lModel = read(lRun.resolve("1001/model.xml"));
        assertTrue(lModel.contains("<Company>1001</Company>") && lModel.contains("<Achternaam>de Vries</Achternaam>")
                   && lModel.contains("<Periode>2024/06</Periode>"));
        lModel = read(lRun.resolve("1002/model.xml"));
        assertTrue(lModel.contains("<Company>1002</Company>") && lModel.contains("<Achternaam>Bakker</Achternaam>"));
        // Company 1002 is expected to have no journal, so its model lacks Journaal and no Salaris
        // 202 file is written.
        assertFalse(lModel.contains("<Journaal>"));
        assertTrue(Files.exists(lRun.resolve("1001/nmbrs-journaal.xml")));

        // File names carry the month reported by WritePersoneel, so the test follows the current
        // month rather than a fixed one.
        String lMonth = new WritePersoneel().getMonth();
        String lPersoneel = read(lRun.resolve("Personeel " + lMonth + " 201.xml"));
        // Splitting on "<Resource " gives one more piece than matches; 2 means two Resource
        // elements for 201.
        assertEquals(2, lPersoneel.split("<Resource ").length - 1);
        assertTrue(lPersoneel.contains("<LastName>Jansen</LastName>"));
        assertTrue(read(lRun.resolve("Personeel " + lMonth + " 202.xml")).contains("<LastName>Bakker</LastName>"));
        String lSalaris = read(lRun.resolve("Salaris " + lMonth + " 201.xml"));
        assertEquals(3, lSalaris.split("<FinEntryLine ").length - 1);
        // The journal period 2024/06 becomes entries dated on the month's last day, 2024/06/30.
        assertTrue(lSalaris.contains("<Date>2024/06/30</Date>") && lSalaris.contains("<Value>-7680.00</Value>"));
        assertFalse(Files.exists(lRun.resolve("Salaris " + lMonth + " 202.xml")));
    }

    @Test
    void retrieveTasksRunStandaloneIntoTheOutputDir() throws Exception
    {
        NmbrsStandIn.start();

        RetrieveJournaal.main(new String[] { "-outputDir", iDir.toString(), "-company", "1001", "-year", "2024", "-run", "6" });
        RetrieveMedewerkers.main(new String[] { "-outputDir", iDir.toString(), "-company", "1002" });

        // Run alone, each task writes straight into outputDir/<company>, with no output or run
        // folder between.
        assertTrue(read(iDir.resolve("1001/model.xml")).contains("<Periode>2024/06</Periode>"));
        assertTrue(read(iDir.resolve("1002/model.xml")).contains("<Achternaam>Bakker</Achternaam>"));
    }

    @Test
    void entryIsDatedOnTheLastDayOfALeapFebruary() throws Exception
    {
        // 2024 is a leap year, so the entry for period 2024/02 must be dated the 29th.
        String lBoeking = XdmNodeSerializer.toString(new DocumentStyler(TreeModel.LINKED_TREE).transform(
                SaxonUtils.buildXdmNode("<root><Journaal><Periode>2024/02</Periode></Journaal></root>"),
                "dist/amrath/input/Exactboeking.xsl"));

        assertTrue(lBoeking.contains("<Date>2024/02/29</Date>"));
    }

    private static String read(Path pFile) throws IOException
    {
        return Files.readString(pFile);
    }
}
