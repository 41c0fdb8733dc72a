package nl.evnofen.exchanger.properties;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;

public class PropertiesConfigurationReader {

	private Configuration configuration;
	
	public void read(String configurationPath) {
		
		// Missing keys throw instead of returning null, comma-separated values become lists, and
		// include directives are rejected.
		FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
				  new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
				  .configure(new Parameters()
				       .properties()
				       .setFileName(configurationPath)
				       .setThrowExceptionOnMissing(true)
				       .setListDelimiterHandler(new DefaultListDelimiterHandler(','))
				       .setIncludesAllowed(false));
		try {
			this.configuration = builder.getConfiguration();	
		} catch (ConfigurationException e) {
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * Copies the keys equal to prefix or starting with prefix + "." and keeps their full names, so
	 * "log.output.directory" stays as it is. The plain copy does not throw on missing keys. read
	 * must be called first.
	 */
	public Configuration get(String prefix) {
		
		Configuration configurationForPrefix = new PropertiesConfiguration();
		configuration.getKeys(prefix).forEachRemaining(k -> configurationForPrefix.addProperty(k, configuration.getProperty(k)));	
		return configurationForPrefix;
	}
	
}
