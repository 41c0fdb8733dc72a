/*
 * Registers command-line options with Apache Commons CLI and parses argument arrays against them.
 * One Options instance backs parsing, help output and options added later through addOption, so
 * extra options must be added before parseArguments to be recognized.
 */
package nl.evnofen.exchanger.cmd;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * set up command line options and process argument values.
 */
public class CommandLineProcessor
{
    private Options options = new Options();
    private CommandLineParser parser = null;

    public CommandLineProcessor()
    {
        // "config" takes a value and "help" is a flag; neither is required, so leaving either out
        // is not a parse error.
        options.addOption("config", true, "Path to configuration properties file");
        options.addOption("help", false, "Display this help info");

        parser = new DefaultParser();
    }

    public CommandLine parseArguments(String[] arguments)
    {
        CommandLine commandLine = null;

		try
		{
			commandLine = parser.parse(options, arguments);
		}
		catch (ParseException e)
		{
			// Parse failures, such as an unknown option or a missing value for config, come out as
			// unchecked exceptions wrapping the ParseException.
			throw new RuntimeException(e);
		}

        return commandLine;
    }

    public void printHelp()
    {
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("java -jar data-exchanger-<version>.jar", options);
    }

	public void addOption(String pOpt, boolean pHasArg, String pDescription)
	{
		options.addOption(pOpt, pHasArg, pDescription);
	}
}
