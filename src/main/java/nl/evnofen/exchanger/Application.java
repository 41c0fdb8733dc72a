/*
 * Runs the exchange as a command-line batch: it parses the arguments, reads a properties
 * configuration, prepares logging, and then passes each configured input file through InputMapper
 * and ApiEndpoint. The log section is rewritten by createArchiveDirectory before configureLog4j
 * and DataLogger receive it, so the directory they see carries this run's timestamp. For each
 * file, DataLogger switches into a subdirectory named after the file and switches back afterwards.
 * Any failure ends the run and is logged as an error instead of being thrown from main.
 */
package nl.evnofen.exchanger;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.api.ApiEndpoint;
import nl.evnofen.exchanger.cmd.CommandLineProcessor;
import nl.evnofen.exchanger.input.InputFilePathExtractor;
import nl.evnofen.exchanger.input.InputMapper;
import nl.evnofen.exchanger.logging.DataLogger;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.properties.PropertiesConfigurationReader;
import nl.evnofen.exchanger.properties.PropertyPrefix;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class Application {
	
	/**
	 * Assigned only after log4j has been configured, so this logger is created under the new
	 * configuration. It stays null if setup fails before that point.
	 */
	private static Logger LOGGER;
	
	private static ProcessLogger PROCESS_LOGGER;
	
	public static void main(String[] args) {
		try {
			CommandLineProcessor cmdProcessor = new CommandLineProcessor();
			CommandLine cmd = cmdProcessor.parseArguments(args);
			// Help is answered before any configuration is read, so it works without a config
			// option.
			if(cmd.hasOption("help")){
				cmdProcessor.printHelp();
				return;
			}
			PropertiesConfigurationReader configurationReader = new PropertiesConfigurationReader();
			configurationReader.read(cmd.getOptionValue("config"));
			
			// set up logging / archiving
			Configuration logConfiguration = configurationReader.get(PropertyPrefix.LOG);
			// Must run before configureLog4j, because it replaces log.output.directory in this
			// configuration with the timestamped path that configureLog4j then exports.
			createArchiveDirectory(logConfiguration);
			configureLog4j(logConfiguration);
			
			LOGGER = LogManager.getLogger(Application.class);
			PROCESS_LOGGER = ProcessLogManager.getLogger(LOGGER);
			
			DataLogger.configure(logConfiguration);
			DataLogger dataLogger = DataLogger.getInstance();
			
			Configuration inputConfiguration = configurationReader.get(PropertyPrefix.INPUT);			
			InputMapper inputMapper = new InputMapper(inputConfiguration);
			
			Configuration apiConfiguration = configurationReader.get(PropertyPrefix.API);
			ApiEndpoint apiEndpoint = new ApiEndpoint(apiConfiguration);
			
			String[] inputFilePaths = InputFilePathExtractor.extract(inputConfiguration);

			for(String inputFilePath : inputFilePaths){
				String message = String.format("processing %s", inputFilePath);
				PROCESS_LOGGER.start(message);
				// Data written while this file is processed goes below a subdirectory named after
				// the file's base name; for example, data/orders.xml gives orders.
				dataLogger.sub(FilenameUtils.getBaseName(inputFilePath));
				try{
					XdmNode data = inputMapper.map(inputFilePath);
					apiEndpoint.call(data);	
				}catch (Exception e){
					// Rethrowing leaves the loop, so one failing file stops all remaining files;
					// the outer catch logs the error.
					throw new RuntimeException(e);
				} finally {
					// Runs on success and failure alike, so the input file is moved and the data
					// logger returns to its parent directory before any error propagates.
					dataLogger.moveFile(inputFilePath);
					dataLogger.parent();
				}
				PROCESS_LOGGER.complete(message);
			}			
		} catch (Exception e) {
			// the logger is not yet set when the failure happens before logging is configured
			if (LOGGER == null) {
				LOGGER = LogManager.getLogger(Application.class);
			}
			LOGGER.error("Exception",e);
		}
	}
	
	/**
	 * Sets the log4j properties and configures the log4j logger.
	 * 
	 * Property log.output.directory of the Apache configuration is passed on as a system property,
	 * so the log4j configuration file can refer to it. Property log.configuration optionally points
	 * to the log4j2 configuration file; without it the current configuration is reloaded.
	 * 
	 * @param logConfiguration the log section of the Apache configuration
	 */
	public static void configureLog4j(Configuration logConfiguration) {
		String logDirectoryKey = "log.output.directory";
		String logDirectoryValue = logConfiguration.getString(logDirectoryKey);		
		// The key must be present, because System.setProperty rejects a null value.
		System.setProperty(logDirectoryKey, logDirectoryValue);
			
		String logConfigurationKey = "log.configuration";
		String logConfigurationValue = logConfiguration.getString(logConfigurationKey);
		// The cast relies on log4j-core being the active log4j implementation.
		LoggerContext logContext = (LoggerContext)LogManager.getContext(false);
		if(logConfigurationValue!=null) {
			logContext.setConfigLocation(new File(logConfigurationValue).toURI());			
		} else {
			logContext.reconfigure();
		}
	}
	
	/**
	 * Rewrites log.output.directory as an absolute path with a subdirectory named after the
	 * current local time in yyyy-MM-dd'T'HH-mm-ss form. For example, logs run from /work becomes
	 * /work/logs/ followed by that timestamp. No directory is created on disk here.
	 */
	private static void createArchiveDirectory(Configuration outputConfiguration) {
		// append timestamp to output directory
		String outputKey = "log.output.directory";
		String outputValue = outputConfiguration.getString(outputKey);
		File outputDirectoryFile = new File(outputValue);
		
		LocalDateTime dateTime = LocalDateTime.now();
		String archiveDirectory = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss"));
		String outputDirectory = String.format("%s/%s", outputDirectoryFile.getAbsolutePath(),archiveDirectory);
		outputConfiguration.setProperty(outputKey, outputDirectory);
	}
}
