/*
 * Static logging helpers over log4j. Each method turns an integer logger index into a logger name,
 * fetches that named log4j Logger and logs at a fixed level. debug and error with only a message
 * are shortcuts for index LOG_ISIS.
 */
package isis.common;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class debugJb {
	
	public static final int LOG_ISIS = 1;
	
	public static void debug(String msg) {
		debugJb.logDebug(LOG_ISIS,msg);
	}
	public static void error(String msg) {
		debugJb.logError(LOG_ISIS,msg);
	}

	public static Logger getLogger(String loggerName) {
		return Logger.getLogger(loggerName);
	}

	/**
	 * Every index, including unknown ones, resolves to "LOGISIS", so all calls share one log4j
	 * logger.
	 */
	private static String getLoggerName(int loggerIdx) {
		String loggerName = "LOGISIS";
		switch (loggerIdx) {
			case LOG_ISIS : loggerName = "LOGISIS";
				 			break;
			default : loggerName = "LOGISIS";
		}
		return loggerName;
	}

	public static void logDebug(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		Logger log = getLogger(loggerName);
		log.log(Level.DEBUG, msg);
	}
	
	public static void logInfo(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		Logger log = getLogger(loggerName);
		log.log(Level.INFO, msg);
	}
	
	public static void logWarning(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		Logger log = getLogger(loggerName);
		log.log(Level.WARN, msg);
	}
	
	public static void logError(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		Logger log = getLogger(loggerName);
		log.log(Level.ERROR, msg);
	}

	/**
	 * Logs at ERROR with the exception's message as text and the Throwable attached, so its stack
	 * trace is printed too.
	 */
	public static void error(int logger, Throwable e) {
		String loggerName = getLoggerName(logger);
		Logger log = getLogger(loggerName);
		log.error(e.getMessage(), e);
	}

}
