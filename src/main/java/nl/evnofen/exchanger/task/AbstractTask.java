package nl.evnofen.exchanger.task;

import java.io.File;

import nl.evnofen.exchanger.Application;
import nl.evnofen.exchanger.DataModel;
import nl.evnofen.exchanger.cmd.CommandLineProcessor;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.configuration2.BaseConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base for command-line tasks. initLog must run before init or parseCommandline, because LOGGER
 * and PROCESS_LOGGER stay null until then.
 */
public abstract class AbstractTask implements ExchangeTask
{
	protected static ExchangeTask cTask = null;

	// command line processing
	protected CommandLineProcessor iCmdProcessor = null;
	protected CommandLine iCmd = null;

	// log
	protected Logger LOGGER = null;
	protected ProcessLogger PROCESS_LOGGER = null;

	// data
	private DataModel iModel = null;
	protected String iWorkDirectory = null;
	protected String iInputDirectory = null;

	public void init()
	{
		// default workdir is current
		iWorkDirectory = System.getProperty("user.dir");
		// default inputdir is current
		iInputDirectory = System.getProperty("user.dir");

		LOGGER.debug("Workdir: {}, InputDir: {}" , iWorkDirectory, iInputDirectory);
	}

	public void initLog()
	{
		// The system property must be set before LogManager.getLogger, because Log4j reads
		// log4j.configurationFile when it first initializes.
		AbstractTask.configureLog4j();

		Configuration lLogConfig = new BaseConfiguration();
		lLogConfig.setProperty("log.output.directory", System.getProperty("user.dir"));
		Application.configureLog4j(lLogConfig);

		LOGGER = LogManager.getLogger(AbstractTask.class);
		PROCESS_LOGGER = ProcessLogManager.getLogger(AbstractTask.class);
	}


	public void parseCommandline(String pArgs[])
	{
		PROCESS_LOGGER.start(getTaskDescription() + " - parse commandline");
		// Create CommandLineProcessor
		iCmdProcessor = new CommandLineProcessor();
		iCmdProcessor.addOption("outputDir", true, "Directory to write the output into");
		// Subclasses register extra options here. This hook runs after the processor exists and
		// before parsing, so options it adds are recognized.
		getExtraOptions();

		iCmd = iCmdProcessor.parseArguments(pArgs);

		// display help option, if specified
		if(iCmd.hasOption("help"))
		{
			iCmdProcessor.printHelp();

			PROCESS_LOGGER.complete(getTaskDescription() + " - parse commandline, display help");

			// The JVM exits here, so nothing after the help output runs.
			System.exit(0);
		}

		PROCESS_LOGGER.complete(getTaskDescription() + " - parse commandline");

		// change workdir if necessary
		if (iCmd.hasOption("outputDir"))
		{
			setWorkDirectory(iCmd.getOptionValue("outputDir"));
		}
	}

	protected void getExtraOptions()
	{
	}


	public static void configureLog4j()
	{
		// log4j2.xml is resolved against the directory the JVM was started in.
		System.setProperty("log4j.configurationFile", System.getProperty("user.dir") + "/" + "log4j2.xml");
	}

	/**
	 * @return full path to working directory
	 */
	public String getWorkDirectory()
	{
		return iWorkDirectory;
	}

	/**
	 * sets new working directory.
	 *
	 * @param pWorkDirectory new workdir
	 */
	public void setWorkDirectory(String pWorkDirectory)
	{
		iWorkDirectory = pWorkDirectory;
		// create if not existing
		File lOutputDir = new File(getWorkDirectory());
		// Missing parent directories are created as well. The field is already set at this point,
		// whether or not creation succeeds.
		lOutputDir.mkdirs();
	}

	/**
	 * get full path to input directory.
	 *
	 * @return full path to input directory
	 */
	public String getInputDirectory()
	{
		return iInputDirectory;
	}

	/**
	 * sets new input directory
	 *
	 * @param pInputDirectory new input directory
	 */
	public void setInputDirectory(String pInputDirectory)
	{
		iInputDirectory = pInputDirectory;
	}

	/**
	 * Datamodel
	 *
	 * @return datamodel
	 */
	public DataModel getModel()
	{
		return iModel;
	}

	public void setModel(DataModel pModel)
	{
		iModel = pModel;
	}
}
