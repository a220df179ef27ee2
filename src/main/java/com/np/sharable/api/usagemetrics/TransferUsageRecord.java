/*
 * Builds usage-metrics request strings for a file transfer, one per metrics item, each made of
 * "?requestData=" followed by a JSON body. Construction only stores values. getJSONResponse and
 * getJSONResponses read the user profile from DataSource and fill in the receiver platform from
 * ClientListModel when none was given. They then pass these to getJSON, for the first item or for
 * every item. A platform found by that lookup is kept in the field, so later calls reuse it.
 */
package com.np.sharable.api.usagemetrics;

import android.content.Context;

import com.np.sharable.Application;
import com.np.sharable.ClientListModel;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.ObelixUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An implementation class for defining transfer usage record.
 *
 *
 */
public class TransferUsageRecord implements UsageRecord {
	
	// Metrics items
	private TransferMetricsItem[] metricsItems;
	
	// Platform and OS version
	private String recvOSNameAndVersion;

	// Receiver UUID
	private String recvUUID;
	
	// Clock time stamp
	private Date clockStamp;
	
	// Application context
	Context context;

	// Transfer type
	private int transferType;

	/**
	 * Constructor.
	 *
	 * @param context
	 * @param transferType
	 * @param metricsItem
	 * @param recvUUID
	 * @param recvOSNameAndVersion
	 * @param clockStamp
	 */
	public TransferUsageRecord(Context context, int transferType,
			TransferMetricsItem metricsItem, String recvUUID,
			String recvOSNameAndVersion,
			Date clockStamp) {
		// A null item becomes an empty array, so getUsageRecordCount gives 0 and both JSON methods
		// return empty results instead of building anything.
		this(context, transferType, (metricsItem != null ? new TransferMetricsItem[]{metricsItem} : new TransferMetricsItem[0]), recvUUID, recvOSNameAndVersion, clockStamp);
	}	
	
	/**
	 * Constructor.
	 *
	 * @param context
	 * @param transferType
	 * @param metricsItems
	 * @param recvUUID
	 * @param recvOSNameAndVersion
	 * @param clockStamp
	 */
	public TransferUsageRecord(Context context, int transferType,
			TransferMetricsItem[] metricsItems, String recvUUID,
			String recvOSNameAndVersion,
			Date clockStamp) {
		
		this.context = context;
		this.transferType = transferType;
		
		// The array is stored as given; a null array is allowed and is treated like an empty one
		// by the methods below.
		this.metricsItems = metricsItems;

		this.recvUUID = recvUUID;
		this.recvOSNameAndVersion = recvOSNameAndVersion;
		
		this.clockStamp = clockStamp;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public int getUsageRecordCount() {
		// A null array counts as 0 records, the same as an empty one.
		return (metricsItems == null ? 0 : metricsItems.length);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getJSONResponse() {

		String json = "";
		
		// With no items the empty string is returned; with several items only the first one is
		// turned into JSON here.
		if((metricsItems != null) && (metricsItems.length != 0)) {

			Application application = Application.getInstance();
			ProfileBean user = DataSource.getInstance(context).getUserProfile(); 

			// The looked-up platform is written into the field because getJSON reads the field,
			// not a local value.
			if(recvOSNameAndVersion == null)  recvOSNameAndVersion = ClientListModel.getInstance(context).getClientPlatformName(recvUUID);

	    	TransferMetricsItem metricsItem = metricsItems[0];
			json = getJSON(user, application.VERSION, metricsItem);
		}

		return json;
	}

	/**
	 * {@inheritDoc}
	 */	
	public String[] getJSONResponses() {

		if((metricsItems != null) && (metricsItems.length != 0)) {

			List<String> jsonResponses = new ArrayList<String>(); 

			Application application = Application.getInstance();
			ProfileBean user = DataSource.getInstance(context).getUserProfile(); 

			if(recvOSNameAndVersion == null)  recvOSNameAndVersion = ClientListModel.getInstance(context).getClientPlatformName(recvUUID);

	        for(TransferMetricsItem metricsItem : metricsItems) {
	        	jsonResponses.add(getJSON(user, application.VERSION, metricsItem));
	        }

			// Yields one string per metrics item, in the same order as the array.
			return jsonResponses.toArray(new String[0]);
		}

		return new String[0];

	}
	
	/**
	 * Returns JSON string that contains the transfer usage data.
	 *
	 * @param user
	 * @param appVersion
	 * @param metricsItem
	 * @return a JSON string
	 */
	public String getJSON(ProfileBean user, String appVersion, TransferMetricsItem metricsItem) {

		// Only the two platform strings and the time stamp are URL-encoded; every other value is
		// appended as its plain string form.
		StringBuilder commandString = new StringBuilder();

		commandString.append("?requestData={\"reqid\":\"");
		// The request id is the same constant for every record.
		commandString.append("12345678912345678");
		commandString.append("\",\"service_name\":\"shrusgtrk\",\"data\":{\"action\":\"save\",\"uuid\":\"");
		commandString.append(user.UUID);
		
		commandString.append("\",\"platform\":\"");
		try {
			commandString.append(URLEncoder.encode(user.platefrom, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			;
		}

		commandString.append("\",\"transfer_type\":\"");
        // Only types 20 and 21 map to a name; any other value, for example 22, leaves the field as
        // "transfer_type":"".
        switch(transferType) {
            case 20:   // pull transfer
                commandString.append("Pull");
                break;
            case 21:   // push transfer
                commandString.append("Push");
                break;
        }  
        
        commandString.append("\",\"file_count\":\"");
        commandString.append(metricsItem.getFileCount());
        commandString.append("\",\"size\":\"");
        commandString.append(metricsItem.getTotalSize());
        
        commandString.append("\",\"file_type\":\"");
        commandString.append(metricsItem.getFileExt());
        commandString.append("\",\"app_version\":\"");
        commandString.append(appVersion);
        commandString.append("\",\"lof_rev_num\":\"");
        commandString.append(user.LOF_REVISION_NO);
        commandString.append("\",\"rec_uuid\":\"");
        commandString.append(recvUUID);
        commandString.append("\",\"rec_platform\":\"");
		try {
			// URLEncoder.encode throws NullPointerException on a null string. So when no platform
			// was given or found, the general catch swallows it and rec_platform stays empty.
			commandString.append(URLEncoder.encode(recvOSNameAndVersion, "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			;
		}
		catch (Exception e) {
			;
		}
		
		commandString.append("\",\"is_purchased\":\"");
		// Trial builds are reported as not purchased ("N"), all others as "Y".
		if(ObelixUtil.isTrialBuild(context))  commandString.append("N");
		else  commandString.append("Y");
		
		commandString.append("\",\"transfer_time_stamp\":\"");
		// Uses a 24-hour clock in the device's default time zone. A time of 2:05:09 PM gives
		// "14:05:09", and after encoding the space becomes "+" and each colon "%3A".
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			commandString.append(URLEncoder.encode(df.format(clockStamp), "UTF-8"));
		} 
		catch (UnsupportedEncodingException e) {
			;
		}
        
        // Closes the "data" object and then the outer request object.
        commandString.append("\"}}");

		return commandString.toString();

	}
	
}
