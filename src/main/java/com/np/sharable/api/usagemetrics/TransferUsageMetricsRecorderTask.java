package com.np.sharable.api.usagemetrics;

import android.os.Environment;

import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileLock;

/**
 * An implementation class for synchronizing the transfer usage metrics data to the remote server.
 *
 *
 */
public class TransferUsageMetricsRecorderTask 
	implements UsageMetricsRecorderTask {

	// Usage record implementation
	private UsageRecord transferUsageRecord;

	// Flag indicating whether to use the header information for identifying whether the send request is success
	private boolean isUsingHeader = true;

	// Logger interface
	private Logger logger;
	
	/**
	 * Constructor.
	 *
	 * @param transferUsageRecord
	 */
	public TransferUsageMetricsRecorderTask(UsageRecord transferUsageRecord) {
		this.transferUsageRecord = transferUsageRecord;
		try {
			logger = Logger.getInstance(true);
		}
		catch(IOException e) {
			;
		}
	}
	
	/**	
	 * Sends usage metrics data in the background.
	 * 
	 * {@inheritDoc}
	 */
	public void run() {
		
		uploadPreviousRecords();

		int recordCount = transferUsageRecord.getUsageRecordCount();
		if(recordCount == 1) {
			String dataToSend = transferUsageRecord.getJSONResponse();
			sendDataToUsageMetricsRecorder(dataToSend, true);
		}
		else if(recordCount > 1) {
			String[] datasToSend = transferUsageRecord.getJSONResponses();
			for(String dataToSend : datasToSend) {
				sendDataToUsageMetricsRecorder(dataToSend, true);
			}
		}
		
	}

	/**
	 * Sends the given string data to remote server.
	 *
	 * @param dataToSend
	 * @param isBackupRequired
	 * @return boolean indicating whether send success
	 */
	private boolean sendDataToUsageMetricsRecorder(String dataToSend, boolean isBackupRequired) {
		
		boolean isDone = false;
		try {
			String urlFull = UsageMetricsRecorderConstants.HOST_ADDRESS + dataToSend;

			ObelixUtil.printLog(logger, urlFull);
			
			URL url = new URL(urlFull);
			if(isUsingHeader)  updateByHeader(url);
			isBackupRequired = false;
			isDone = true;
		}
		catch(MalformedURLException ex) {
			ObelixUtil.printLog(logger, getClass().getName() + " : " + ex);
		}
		catch(IOException ex) {
			ObelixUtil.printLog(logger, getClass().getName() + " : " + ex);
		}
		
		if(isBackupRequired) {
			ObelixUtil.printLog(logger, getClass().getName() + " : Started create backup.");
			createBackup(dataToSend);
			ObelixUtil.printLog(logger, getClass().getName() + " : Finished create backup.");
		}
		
		return isDone;
		
	}

	/**
	 * Creates the backup file in the device file system.
	 *
	 * @param dataToSend
	 */
	private static synchronized void createBackup(String dataToSend) {

		String appDataDir = Environment.getExternalStorageDirectory().getPath();
		String transferUsageRecordFilePath = appDataDir + File.separator + UsageMetricsRecorderConstants.TRANSFER_USAGE_RECORD_FILE_NAME;
		File transferUsageRecordFile = new File(transferUsageRecordFilePath);

		PrintWriter out = null;
		try {
			// create a writer 
			out = new PrintWriter(new BufferedWriter(
					new FileWriter(transferUsageRecordFile, true)), true);

			// write the data to file 
			out.println(dataToSend); 
			
		} 
		catch (IOException e) { 
			;
		} 
		finally { 
			if(out != null) out.close(); 
		}
		
	}
	
	/**
	 * Sends all the usage metrics data stored in the backup file to remote server.
	 * Stops at the first record that fails to send.
	 *
	 */
	private void uploadPreviousRecords() {

		String appDataDir = Environment.getExternalStorageDirectory().getPath();
		String transferUsageRecordFilePath = appDataDir + File.separator + UsageMetricsRecorderConstants.TRANSFER_USAGE_RECORD_FILE_NAME;
		File transferUsageRecordFile = new File(transferUsageRecordFilePath);

		if(transferUsageRecordFile.exists()) {
			FileInputStream fis = null;
			BufferedReader br = null;
			boolean isAllDone = true;
			try {
				fis = new FileInputStream(transferUsageRecordFile);

				FileLock fileLock = fis.getChannel().tryLock(0, Long.MAX_VALUE, true);
				if(fileLock != null) {
					br = new BufferedReader(new InputStreamReader(fis));
					String oneLine; 
					while ((oneLine = br.readLine()) != null) {
						boolean isDone = sendDataToUsageMetricsRecorder(oneLine, false);
						if(isDone == false) {
							isAllDone = false;
							break;
						}
					}

					fileLock.release();
				}
			} 
			catch (IOException e) {
				isAllDone = false;
			} 
			finally {
				if(br != null) {
					try { br.close(); } catch (IOException e) {  }
				}
				if(fis != null) {
					try { fis.close(); } catch (IOException e) {  }
				}

			}

			if(isAllDone) {
				transferUsageRecordFile.delete();
			}
		}

	}

	/**
	 * Sends the given string data to remote server by using the response header.
	 *
	 * @param url
	 * @throws IOException
	 */
	private void updateByHeader(URL url) throws IOException {
		
		URLConnection conn = url.openConnection();
		conn.setConnectTimeout(15000);
		
        int count = 0;
        for (int i=0; ; i++) {
        	String headerName = conn.getHeaderFieldKey(i);
        	String headerValue = conn.getHeaderField(i);
        	
            if (headerName == null && headerValue == null) {
                // No more headers
                break;
            }
            count++;
            
            if (headerName == null && !"HTTP/1.1 200 OK".equals(headerValue)) {
            	// The status line reports a failed request
            	throw new MalformedURLException(headerValue);
            }
            
            ObelixUtil.printLog(logger, headerName + " : " + headerValue);
            
            if("Content-Length".equals(headerName)) {
            	@SuppressWarnings("unused")
				int contentLength = Integer.parseInt(headerValue);
            }
        }
        
        if(count == 0) {   // There was a connect error
            throw new MalformedURLException("Failed to connect");
        }
		
	}	
	
}
