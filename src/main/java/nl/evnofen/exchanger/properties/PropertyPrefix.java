/*
 * Holds top-level configuration key prefixes as constants; the class cannot be instantiated.
 */
package nl.evnofen.exchanger.properties;

public class PropertyPrefix {

	public static final String INPUT = "input";
	public static final String LOG = "log";
	public static final String API = "api";

	private PropertyPrefix() {
	}

}
