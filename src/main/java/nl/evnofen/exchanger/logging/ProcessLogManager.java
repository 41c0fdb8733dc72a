/*
 * Wraps Log4j loggers in ProcessLogger objects, either looking a logger up by class or taking one
 * that is already built.
 */
package nl.evnofen.exchanger.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessLogManager {
	
	private ProcessLogManager() {
	}

	public static ProcessLogger getLogger(Class<?> clazz) {
		Logger logger = LogManager.getLogger(clazz);
		return getLogger(logger);
	}
	
	public static ProcessLogger getLogger(Logger logger) {
		return new ProcessLogger(logger);
	}

}
