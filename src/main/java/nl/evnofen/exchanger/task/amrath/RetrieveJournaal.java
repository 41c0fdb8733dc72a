/*
 * Fetches the payroll journal for one company, year and run through NmbrsJournaal. It then
 * transforms the journal with NmbrsJournaal.xsl, appends the result under the shared model's root
 * and writes the model file. Company, year, run and model must be set before execute, either by
 * Controller or by main from the command-line options.
 */
package nl.evnofen.exchanger.task.amrath;

import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.DataModel;
import nl.evnofen.exchanger.ExchangeException;
import nl.evnofen.exchanger.api.nmbrs.NmbrsJournaal;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.saxon.SaxonUtils;
import nl.evnofen.exchanger.task.AbstractTask;

import org.apache.logging.log4j.LogManager;

public class RetrieveJournaal extends AbstractTask
{
    private static ProcessLogger PROCESS_LOGGER = null;
    /**
     * Used both as the Nmbrs company argument and as the subfolder appended to the work directory.
     */
    private String               iCompanyNr     = null;
    private String               iYear          = null;
    private String               iRun           = null;

    @Override
    public void init()
    {
        super.init();
        LOGGER         = LogManager.getLogger(RetrieveJournaal.class);
        PROCESS_LOGGER = ProcessLogManager.getLogger(RetrieveJournaal.class);
    }

    @Override
    public void execute()
    {
        // Both directories are extended in place, so a second execute on the same instance would
        // nest them again, for example W/123 becoming W/123/123.
        setWorkDirectory(getWorkDirectory() + "/" + iCompanyNr);
        setInputDirectory(getInputDirectory() + "/dist/amrath/input");

        PROCESS_LOGGER.start(getTaskDescription() + " - execute, workdir: " + getWorkDirectory());

        XdmNode         lJournalNode = null;
        PROCESS_LOGGER.start("get journal", 1);
        NmbrsJournaal   lJournal     = new NmbrsJournaal();
        try
        {
            // Fetches the journal using company, year and run; the company work directory is
            // passed along as well.
            lJournalNode = lJournal.getJournal(iCompanyNr, iYear, iRun, getWorkDirectory());
        }
        catch (ExchangeException e)
        {
            LOGGER.error("Error getting journal", e);
            // Failure ends the whole process, so lJournalNode is never null at the transform
            // below.
            System.exit(1);
        }

        PROCESS_LOGGER.complete("get journal", 1);

        PROCESS_LOGGER.start("transform journal", 1);
        DocumentStyler lTransformer = new DocumentStyler(TreeModel.LINKED_TREE);
        XdmNode        lModelNode;
        lModelNode = lTransformer.transform(lJournalNode,
                                            getInputDirectory() + "/" + "NmbrsJournaal.xsl");
        // The transformed journal is appended after whatever the model already holds, such as the
        // Company element and employee data when run from Controller.
        SaxonUtils.addChild(getModel().getModel(), lModelNode);
        PROCESS_LOGGER.complete("transform journal", 1);

        PROCESS_LOGGER.start("write model", 1);
        // Writes the model to the file path fixed when the DataModel was built, so WriteJournaal
        // can rely on the same in-memory model.
        getModel().write();
        PROCESS_LOGGER.complete("write model", 1);
        PROCESS_LOGGER.complete(getTaskDescription() + " - execute");
    }

    public String getCompanyNr()
    {
        return iCompanyNr;
    }

    public void setCompanyNr(String pCompanyNr)
    {
        iCompanyNr = pCompanyNr;
    }

    public String getYear()
    {
        return iYear;
    }

    public void setYear(String pYear)
    {
        iYear = pYear;
    }

    public String getRun()
    {
        return iRun;
    }

    public void setRun(String pRun)
    {
        iRun = pRun;
    }

    /**
     * As in Controller.main, command-line values are parsed after init, so -outputDir is kept. The
     * journal goes into a new model in the company's folder.
     */
    public static void main(String[] args) throws ExchangeException
    {
        RetrieveJournaal lTask = new RetrieveJournaal();
        lTask.initLog();
        lTask.init();
        lTask.parseCommandline(args);
        lTask.setCompanyNr(lTask.iCmd.getOptionValue("company"));
        lTask.setYear(lTask.iCmd.getOptionValue("year"));
        lTask.setRun(lTask.iCmd.getOptionValue("run"));
        // The model path matches the folder execute later switches to, because both use the work
        // directory plus the company number.
        lTask.setModel(new DataModel(lTask.getWorkDirectory() + "/" + lTask.getCompanyNr() + "/model.xml"));
        lTask.execute();
    }

    @Override
    protected void getExtraOptions()
    {
        // Each option takes a value; main reads these three after parseCommandline.
        iCmdProcessor.addOption("company", true, "Nmbrs company number");
        iCmdProcessor.addOption("year", true, "Year of the payroll run");
        iCmdProcessor.addOption("run", true, "Payroll run");
    }

    @Override
    public String getTaskDescription()
    {
        return "Journal from Nmbrs into model";
    }

}
