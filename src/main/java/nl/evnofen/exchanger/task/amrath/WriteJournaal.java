/*
 * Turns the shared model into a Salaris XML file. The whole model is transformed with
 * Exactboeking.xsl, the Nmbrs company number is looked up in mappings.xml to get its Exact number,
 * and the result is written into the work directory. It expects RetrieveJournaal, and under
 * Controller also RetrieveMedewerkers, to have filled the model first, and it needs the company
 * number set before execute.
 */
package nl.evnofen.exchanger.task.amrath;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import nl.evnofen.exchanger.io.DocumentReader;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.io.DocumentWriter;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.saxon.ProcessorFactory;
import nl.evnofen.exchanger.task.AbstractTask;

import org.apache.logging.log4j.LogManager;

public class WriteJournaal extends AbstractTask
{
    private static ProcessLogger PROCESS_LOGGER = null;
    /**
     * The Nmbrs number; it is used only as the lookup key into mappings.xml, not in the output
     * path.
     */
    private String                      iCompanyNr;

    public String getCompanyNr()
    {
        return iCompanyNr;
    }

    public void setCompanyNr(String pCompanyNr)
    {
        iCompanyNr = pCompanyNr;
    }

    @Override
    public void init()
    {
        super.init();
        LOGGER         = LogManager.getLogger(WriteJournaal.class);
        PROCESS_LOGGER = ProcessLogManager.getLogger(WriteJournaal.class);
    }

    @Override
    public void execute()
    {
        PROCESS_LOGGER.start(getTaskDescription() + " - execute");
        // Appended on each execute, so the stylesheet and mappings.xml are read from <input
        // directory>/dist/amrath/input.
        setInputDirectory(getInputDirectory() + "/dist/amrath/input");

        DocumentStyler lTransformer = new DocumentStyler(TreeModel.LINKED_TREE);
        XdmNode        lModelNode;
        // Transforms the entire model, employees included, not only the journal part.
        lModelNode = lTransformer.transform(getModel().getModel(),
                                            getInputDirectory() + "/Exactboeking.xsl");
        Processor processor = ProcessorFactory.getInstance();

        XPathCompiler compiler = processor.newXPathCompiler();

        DocumentReader lMappingReader = new DocumentReader();
        // The mapping file is read on every execute; it is not cached between companies.
        XdmNode        lMapping       = lMappingReader.read(getInputDirectory() + "/mappings.xml",
                                                             StandardCharsets.UTF_8);

        try
        {
            // The company number is bound as a variable instead of being pasted into the expression
            compiler.declareVariable(new QName("nmbrs"));
            XPathSelector lSelector = compiler
                                              .compile("string(/mapping/company[@nmbrs=$nmbrs]/@exact)")
                                              .load();
            lSelector.setVariable(new QName("nmbrs"), new XdmAtomicValue(String.valueOf(iCompanyNr)));
            lSelector.setContextItem(lMapping);
            XdmValue lCompVal = lSelector.evaluate();
            // For example, Nmbrs company 123 mapped to Exact 456 gives "456" here, and an unmapped
            // company gives an empty name part.
            String   lCompanyNr = lCompVal.toString();

            // Write Salaris file
            DocumentWriter lDocWriter = new DocumentWriter();
            // No company subfolder is added, so under Controller the file lands in the run folder,
            // for example "Salaris 03 456.xml" when written in March.
            String         lOutputFile = getWorkDirectory() + "/Salaris " + getMonth() + " " + lCompanyNr + ".xml";
            LOGGER.info("Output personeel file: {}",
                        lOutputFile);
            lDocWriter.write(lModelNode, lOutputFile);
        }
        catch (SaxonApiException e)
        {
            LOGGER.error("Error writing personeel to exact file",
                         e);
            // A failed lookup or write stops the whole process.
            System.exit(1);
        }
        PROCESS_LOGGER.complete(getTaskDescription() + " - execute");
    }

    public static void main(String[] args)
    {
        WriteJournaal lTask = new WriteJournaal();
        lTask.initLog();
        lTask.init();
        lTask.parseCommandline(args);
        lTask.execute();
    }

    @Override
    public String getTaskDescription()
    {
        return "Journaal from model into Exact";
    }

    public String getMonth()
    {
        LocalDateTime dateTime = LocalDateTime.now();
        // The current month as two zero-padded digits, taken from the system clock when called,
        // not from the journal's year or run.
        return dateTime.format(DateTimeFormatter.ofPattern("MM"));
    }

}
