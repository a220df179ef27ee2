package com.np.sharable.api.usagemetrics;

/**
 * An interface for defining usage record data.
 *
 *
 */
public interface UsageRecord {
	
	/**
	 * Returns number of usage metrics data in the record.
	 *
	 * @return an integer corresponding to number of records
	 */
	public int getUsageRecordCount();
	
	/**
	 * Returns a JSON string of the usage record.
	 *
	 * @return a JSON string
	 */
	public String getJSONResponse();
	
	/**
	 * Returns a string array of the usage record.
	 *
	 * @return a string array
	 */
	public String[] getJSONResponses();
	
}
