/*
 * Offers the same helper calls as the log4j variant, but its levels come from java.util.logging
 * and each logging call is handed to BasicFuncs.log with the level and the resolved logger name.
 */
package isis.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class debugWf {
	
	public static final int LOG_ISIS = 1;

	public static void debug(String msg) {
		debugWf.logDebug(LOG_ISIS,msg);
	}
	public static void error(String msg) {
		debugWf.logError(LOG_ISIS,msg);
	}

	/**
	 * Returns the JDK logger for the name; the log methods below do not use it and go through
	 * BasicFuncs instead.
	 */
	public static Logger getLogger(String loggerName) {
		return Logger.getLogger(loggerName);
	}

	private static String getLoggerName(int loggerIdx) {
		String loggerName = "LOGISIS";
		switch (loggerIdx) {
			case LOG_ISIS : loggerName = "LOGISIS";
				 			break;
			default : loggerName = "LOGISIS";
		}
		return loggerName;
	}

	/**
	 * Debug maps to FINE, warning to WARNING, error to SEVERE and info to INFO.
	 */
	public static void logDebug(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		BasicFuncs.log(Level.FINE, loggerName, msg);
	}
	
	public static void logWarning(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		BasicFuncs.log(Level.WARNING, loggerName, msg);
	}
	
	public static void logError(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		BasicFuncs.log(Level.SEVERE, loggerName, msg);
	}

	public static void logInfo(int logger, String msg) {
		String loggerName = getLoggerName(logger);
		BasicFuncs.log(Level.INFO, loggerName, msg);
	}
}
