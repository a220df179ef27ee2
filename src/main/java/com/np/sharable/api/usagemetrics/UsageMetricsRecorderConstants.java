package com.np.sharable.api.usagemetrics;

/**
 * An interface used to define various constants for the purpose of usage metrics recording.
 *
 *
 */
public interface UsageMetricsRecorderConstants {
	
	// Host address for recording usage metrics; the setting sharable.metrics.host points it elsewhere
	public static final String HOST_ADDRESS = System.getProperty("sharable.metrics.host", "http://203.0.113.10/SharableWebServices/wsIndex.php");

	// Transfer usage record file name
	public final static String TRANSFER_USAGE_RECORD_FILE_NAME = "transUsage.dat";
	
}
