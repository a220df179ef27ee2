package com.np.sharable.logger;

/**
 * LoggerConstants interface 
 * having all logger Constants
 */

public interface LoggerConstants {
	/**
	 * Name of the Log file
	 */
	public final static String LOG_FILE_NAME = "Obelix"; 
	/**
	 * Log file extension
	 */
	public final static String LOG_FILE_EXT = ".log";
	/**
	 * Size of the log file in bytes. 
	 */
	public final static long LOG_FILE_SIZE = 1024*1024*5;
	/**
	 * Number of log files to preserve.
	 */
	public final static int LOG_FILES_TO_KEEP = 3;
	
	public final static String LOG_DIR="/logs";
	/*
	 * Below information is used for knowing the methods which called our methods. 
	 */
	//Logging level for called class and method name.
	public final static int LOG_LEVEL_ONE =1;
	//Logging level for called Method only.
	public final static int LOG_LEVEL_TWO = 2;
	//Logging level for who called me.
	public final static int LOG_LEVEL_THREE = 3;
	// one more level along with level three, totally both levels are equal.
	public final static int LOG_LEVEL_FOUR = 4;
	//one more level along with level three and level four, totally three levels are equal.
	public final static int LOG_LEVEL_FIVE = 5;
	
	//Logging doesn't required its used by println method without level.
	public final static int NO_LOG = 0;
	/**
	 * Logging status of the application.
	 */
	public final static boolean LOGGING_STATUS = true;
}
