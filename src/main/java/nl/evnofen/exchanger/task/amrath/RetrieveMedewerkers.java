/*
 * Fetches the employee data for one company through NmbrsMedewerkers. It then transforms that data
 * with NmbrsMedewerkers.xsl, appends the result under the shared model's root and writes the model
 * file. Company number and model must be set before execute; when this task runs from Controller,
 * WritePersoneel reads the same model afterwards.
 */
package nl.evnofen.exchanger.task.amrath;

import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.DataModel;
import nl.evnofen.exchanger.ExchangeException;
import nl.evnofen.exchanger.api.nmbrs.NmbrsMedewerkers;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.saxon.SaxonUtils;
import nl.evnofen.exchanger.task.AbstractTask;

import org.apache.logging.log4j.LogManager;

public class RetrieveMedewerkers extends AbstractTask
{
    private String iCompanyNr = null;
    private static ProcessLogger PROCESS_LOGGER = null;

    @Override
    public void init()
    {
        super.init();
        LOGGER         = LogManager.getLogger(RetrieveMedewerkers.class);
        PROCESS_LOGGER = ProcessLogManager.getLogger(RetrieveMedewerkers.class);
    }

    @Override
    public void execute()
    {
        // Extends the work and input directories in place, so calling execute twice on one
        // instance nests the company folder and the input subpath a second time.
        setWorkDirectory(getWorkDirectory() + "/" + iCompanyNr);
        setInputDirectory(getInputDirectory() + "/dist/amrath/input");

        PROCESS_LOGGER.start(getTaskDescription() + " - execute, workdir: " + getWorkDirectory());
        PROCESS_LOGGER.start("get medewerkers", 1);
        NmbrsMedewerkers lMedewerkers = new NmbrsMedewerkers();
        XdmNode          lMedewerkerNode = null;
        try
        {
            // The company work directory is passed along with the company number.
            lMedewerkerNode = lMedewerkers.getMedewerkers(getCompanyNr(), getWorkDirectory());
        }
        catch (ExchangeException e)
        {
            LOGGER.error("Error getting medewerkes", e);
            // Exiting here means lMedewerkerNode is never null at the transform.
            System.exit(1);
        }

        PROCESS_LOGGER.complete("get medewerkers", 1);

        PROCESS_LOGGER.start("transform medewkers", 1);
        DocumentStyler lTransformer = new DocumentStyler(TreeModel.LINKED_TREE);
        XdmNode        lModelNode;
        lModelNode = lTransformer.transform(lMedewerkerNode,
                                            getInputDirectory() + "/" + "NmbrsMedewerkers.xsl");
        // The result lands under the model root after the Company element that Controller added,
        // ahead of any journal data.
        SaxonUtils.addChild(getModel().getModel(), lModelNode);
        PROCESS_LOGGER.complete("transform medewkers", 1);

        PROCESS_LOGGER.start("write model", 1);
        // The model is saved to its file now, while the same object stays in memory for
        // WritePersoneel.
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

    /**
     * As in Controller.main, command-line values are parsed after init, so -outputDir is kept. The
     * employees go into a new model in the company's folder.
     */
    public static void main(String[] args) throws ExchangeException
    {
        RetrieveMedewerkers lTask = new RetrieveMedewerkers();
        lTask.initLog();
        lTask.init();
        lTask.parseCommandline(args);
        lTask.setCompanyNr(lTask.iCmd.getOptionValue("company"));
        // Built at the same <work directory>/<company>/model.xml path that Controller uses.
        lTask.setModel(new DataModel(lTask.getWorkDirectory() + "/" + lTask.getCompanyNr() + "/model.xml"));
        lTask.execute();
    }

    @Override
    protected void getExtraOptions()
    {
        iCmdProcessor.addOption("company", true, "Nmbrs company number");
    }

    @Override
    public String getTaskDescription()
    {
        return "Medewerkers from Nmbrs into file";
    }
}
