/*
 * Runs a per-company export driven by the tab-separated do_file.csv in the process's working
 * directory. Each row after the first names a company, and a model file is created for it.
 * Employees are then retrieved into that model and written out as a Personeel file. Rows with
 * exactly three columns also retrieve a payroll journal and write a Salaris file. The one
 * DataModel per company is passed to all four subtasks, and each Write task transforms what the
 * Retrieve task before it added, so every Retrieve call must precede its Write call.
 */
package nl.evnofen.exchanger.task.amrath;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.DataModel;
import nl.evnofen.exchanger.ExchangeException;
import nl.evnofen.exchanger.io.DocumentReaderInputStream;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.saxon.SaxonUtils;
import nl.evnofen.exchanger.task.AbstractTask;

import org.apache.logging.log4j.LogManager;

public class Controller extends AbstractTask
{
    /**
     * Handed to CSVReader as the field separator. A comma-separated do_file.csv would give each
     * line as one column, putting the whole line in the company number and skipping the journal.
     */
    private char delimiter = '\t';
    /**
     * Static and null until init assigns it, so execute called before init fails at the first
     * start call.
     */
    private static ProcessLogger PROCESS_LOGGER = null;

    @Override
    public String getTaskDescription()
    {
        return "Amrath controller task";
    }

    @Override
    public void init()
    {
        super.init();
        LOGGER         = LogManager.getLogger(Controller.class);
        PROCESS_LOGGER = ProcessLogManager.getLogger(Controller.class);
    }

    @Override
    public void execute()
    {
        // getOutputDir is read once here, so every company in this run shares one timestamped
        // folder; for example, a work directory W becomes W/output/<timestamp>.
        setWorkDirectory(getWorkDirectory() + "/output/" + getOutputDir());

        // Resolved against the JVM's working directory, not the task's work directory.
        List<String[]> lCmds = readCsvFile(System.getProperty("user.dir") + "/do_file.csv",
                                           StandardCharsets.UTF_8);
        if (LOGGER.isDebugEnabled()) LOGGER.debug("rows: {}", lCmds);

        // The first row is skipped
        for (int i = 1; i < lCmds.size(); i++)
        {
            // Column 0 is always the company number; the remaining columns only matter for the
            // journal.
            String       lCompanyNr = lCmds.get(i)[0];
            DataModel    lModel = null;
            PROCESS_LOGGER.start("Create new model");
            try
            {
                // The model file lives at <run folder>/<company>/model.xml, and a Company element
                // carrying the number is appended under its root before any subtask adds data.
                lModel = new DataModel(getWorkDirectory() + "/" + lCompanyNr + "/model.xml");
                XdmNode      lCompanyNode = SaxonUtils.buildXdmNode("<Company>" + lCompanyNr + "</Company>");
                SaxonUtils.addChild(lModel.getModel(), lCompanyNode);
            }
            catch (ExchangeException e)
            {
                LOGGER.error("Can not create datamodel", e);
                // Exiting here is what keeps lModel non-null when the completion message below
                // reads its file path.
                System.exit(1);
            }
            PROCESS_LOGGER.complete("Create new model, file=" + lModel.getModelFilePath());

            // Transfer employees
            PROCESS_LOGGER.start("Medewerkers for company " + lCompanyNr);
            // Each subtask gets init before its setters, and the setters before execute, which
            // reads the work directory, model and company number.
            RetrieveMedewerkers lMedewerkTask = new RetrieveMedewerkers();
            lMedewerkTask.initLog();
            lMedewerkTask.init();
            // RetrieveMedewerkers appends the company number to this path itself, while
            // WritePersoneel does not, so the Personeel file lands in the run folder, not the
            // company folder.
            lMedewerkTask.setWorkDirectory(getWorkDirectory());
            lMedewerkTask.setModel(lModel);
            lMedewerkTask.setCompanyNr(lCompanyNr);
            lMedewerkTask.execute();

            WritePersoneel lPersoneel = new WritePersoneel();
            lPersoneel.initLog();
            lPersoneel.init();
            lPersoneel.setWorkDirectory(getWorkDirectory());
            lPersoneel.setModel(lModel);
            lPersoneel.setCompanyNr(lCompanyNr);
            lPersoneel.execute();
            PROCESS_LOGGER.complete("Medewerkers for company " + lCompanyNr);

            // Handle Journal
            if (lCmds.get(i).length == 3)
            {
                String lYear       = lCmds.get(i)[1];
                String lRun        = lCmds.get(i)[2];
                PROCESS_LOGGER.start("Transactions for company " + lCompanyNr + " run: " + lYear + "/" + lRun);
                RetrieveJournaal lJournalTask = new RetrieveJournaal();
                lJournalTask.initLog();
                lJournalTask.init();
                lJournalTask.setWorkDirectory(getWorkDirectory());
                lJournalTask.setCompanyNr(lCompanyNr);
                lJournalTask.setYear(lYear);
                lJournalTask.setRun(lRun);
                lJournalTask.setModel(lModel);
                lJournalTask.execute();

                // WriteJournaal transforms the whole model, which by now also holds the employee
                // data added above.
                WriteJournaal lExactJournaal = new WriteJournaal();
                lExactJournaal.initLog();
                lExactJournaal.init();
                lExactJournaal.setWorkDirectory(getWorkDirectory());
                lExactJournaal.setModel(lModel);
                lExactJournaal.setCompanyNr(lCompanyNr);
                lExactJournaal.execute();
                PROCESS_LOGGER.complete("Transactions for company " + lCompanyNr + " run: " + lYear + "/" + lRun);
            }
            else PROCESS_LOGGER.skip("Transactions for company " + lCompanyNr);
        }
    }

    /**
     * The order matters: init sets the loggers that execute uses, and parseCommandline runs before
     * execute so the parsed options are in place.
     */
    public static void main(String[] args)
    {
        Controller lTask = new Controller();
        lTask.initLog();
        lTask.init();
        lTask.parseCommandline(args);
        lTask.execute();
    }

    private List<String[]> readCsvFile(String csvFilePath, Charset encoding)
    {
        List<String[]> records = new ArrayList<>();

        try (CSVReader reader = new CSVReader(new InputStreamReader(DocumentReaderInputStream.open(csvFilePath),
                                                                    encoding),
                                              delimiter))
        {
            // readAll returns every row, including the header row that execute skips.
            records.addAll(reader.readAll());
        }
        catch (IOException e)
        {
            // Rethrown unchecked, so a missing or unreadable do_file.csv ends the run before any
            // company is processed.
            throw new RuntimeException(e);
        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Read CSV rows:");
            // Debug-only dump, one log line per row with fields joined by comma and space.
            records.forEach(r -> {
                                    String row = Arrays
                                                      .asList(r).stream()
                                                      .collect(Collectors.joining(", "));
                                    LOGGER.debug(row);
            });
        }

        return records;
    }

    public String getOutputDir()
    {
        LocalDateTime dateTime = LocalDateTime.now();
        // Hyphens separate hour, minute and second, so the folder name holds no colons; each call
        // reads the clock again.
        return dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss"));
    }
}
