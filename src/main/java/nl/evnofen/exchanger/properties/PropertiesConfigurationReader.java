/*
 * Loads one properties file into a Configuration and hands out prefix-filtered copies of it. read
 * must run before get, because get uses the configuration field that read fills.
 */
package nl.evnofen.exchanger.properties;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.configuration2.convert.DefaultListDelimiterHandler;
import org.apache.commons.configuration2.ex.ConfigurationException;

/**
 * access to application configuration.
 */
public class PropertiesConfigurationReader {

	private Configuration configuration;

	public void read(String configurationPath) {
        // Getters throw for absent keys instead of returning null, comma-separated values are
        // split into lists, and include directives are not followed.
        FileBasedConfigurationBuilder<PropertiesConfiguration> builder =
                new FileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
                        .configure(new Parameters().properties()
                                .setFileName(configurationPath)
                                .setThrowExceptionOnMissing(true)
                                .setListDelimiterHandler(new DefaultListDelimiterHandler(','))
                                .setIncludesAllowed(false));

        try {
            configuration = builder.getConfiguration();
        } catch (ConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * getKeys(prefix) matches the prefix itself and keys below it; for example, "input" yields
	 * input.csv and input.encoding. Keys keep their full names, so callers still ask for
	 * "input.csv". The copy is a fresh PropertiesConfiguration and does not carry over the
	 * throw-on-missing setting.
	 */
	public Configuration get(String prefix) {
        Configuration configurationForPrefix = new PropertiesConfiguration();
        configuration.getKeys(prefix).forEachRemaining(k -> configurationForPrefix.addProperty(k, configuration.getProperty(k)));

        return configurationForPrefix;
    }
}
