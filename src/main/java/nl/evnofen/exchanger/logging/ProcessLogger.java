/*
 * Logs progress lines at INFO level through a wrapped Log4j logger, tagging each one START,
 * COMPLETED or SKIPPED. The one-argument forms use no indent.
 */
package nl.evnofen.exchanger.logging;

import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public class ProcessLogger {
	
	private Logger logger;
	
	public ProcessLogger(Logger logger) {
		this.logger = logger;
	}
	
	public void start(String message) {
		start(message, 0);
	}
	
	public void start(String message, int indents) {
		String prefix = "START    ";
		log(prefix, message, indents);
	}
	
	public void complete(String message) {
		complete(message, 0);
	}
	
	public void complete(String message, int indents) {
		String prefix = "COMPLETED";
		log(prefix, message, indents);
	}
	
	public void skip(String message) {
		skip(message, 0);
	}
	
	public void skip(String message, int indents) {
		String prefix = "SKIPPED";
		log(prefix, message, indents);
	}
	
	private void log(String prefix, String message, int indents) {
		// Tabs go before the bracketed prefix: indent 2, COMPLETED and "x" give "\t\t[COMPLETED]
		// x". A negative indent makes nCopies throw.
		String tabs = Collections.nCopies(indents, "\t").stream().collect(Collectors.joining(""));
		message = String.format("%s[%s] %s", tabs, prefix, message);
		logger.info(message);
	}	

}
