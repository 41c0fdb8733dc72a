/*
 * Turns the shared model into a Personeel XML file. The whole model is transformed with
 * ExactPersoneel.xsl, the Nmbrs company number is mapped to its Exact number through mappings.xml,
 * and the file is written into the work directory under a name built from the current month and
 * that number. RetrieveMedewerkers must have filled the model first, and the company number must
 * be set before execute.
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

public class WritePersoneel extends AbstractTask
{
    private static ProcessLogger PROCESS_LOGGER = null;
    /**
     * Key into mappings.xml; it picks which Exact number appears in the file name.
     */
    private String               iCompanyNr     = null;

    @Override
    public void init()
    {
        super.init();
        LOGGER         = LogManager.getLogger(WritePersoneel.class);
        PROCESS_LOGGER = ProcessLogManager.getLogger(WritePersoneel.class);
    }

    @Override
    public void execute()
    {
        PROCESS_LOGGER.start(getTaskDescription() + " - execute");
        // Extended in place on each call, so ExactPersoneel.xsl and mappings.xml are both read
        // from the dist/amrath/input subfolder of the input directory.
        setInputDirectory(getInputDirectory() + "/dist/amrath/input");
        DocumentStyler lTransformer = new DocumentStyler(TreeModel.LINKED_TREE);
        XdmNode        lModelNode;

        // Under Controller, this runs before any journal is added, so the model holds only the
        // Company element and the employee data.
        lModelNode = lTransformer.transform(getModel().getModel(),
                                            getInputDirectory() + "/ExactPersoneel.xsl");

        Processor processor = ProcessorFactory.getInstance();

        XPathCompiler compiler = processor.newXPathCompiler();

        DocumentReader lMappingReader = new DocumentReader();
        // Expected layout: a mapping root holding company elements with nmbrs and exact
        // attributes, as the expression below reads them.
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
            // For example, Nmbrs 123 with exact="456" in mappings.xml yields "456".
            String   lCompanyNr = lCompVal.toString();

            // Write Personeel file
            DocumentWriter lDocWriter = new DocumentWriter();
            // The work directory is used as given, so under Controller this is the run folder, and
            // the file reads, for example, "Personeel 03 456.xml".
            String         lOutputFile = getWorkDirectory() + "/Personeel " + getMonth() + " " + lCompanyNr +
                                      ".xml";
            LOGGER.info("Output personeel file: {}",
                        lOutputFile);
            // An existing file with the same month and company is replaced, provided
            // DocumentWriter overwrites.
            lDocWriter.write(lModelNode, lOutputFile);
        }
        catch (SaxonApiException e)
        {
            LOGGER.error("Error writing personeel to exact file",
                         e);
            // Ends the whole process, so Controller does not go on to the journal step for this
            // company.
            System.exit(1);
        }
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

    public String getMonth()
    {
        LocalDateTime dateTime = LocalDateTime.now();
        // The system clock's current month as two digits, so a run after midnight at a month's end
        // names files with the new month.
        return dateTime.format(DateTimeFormatter.ofPattern("MM"));
    }

    /**
     * As in Controller.main, command-line values are parsed after init, so -outputDir is kept.
     */
    public static void main(String[] args)
    {
        WritePersoneel lTask = new WritePersoneel();
        lTask.initLog();
        lTask.init();
        lTask.parseCommandline(args);
        lTask.execute();
    }

    @Override
    public String getTaskDescription()
    {
        return "Personeel from model into Exact";
    }

}
