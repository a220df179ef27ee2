package com.np.sharable.logger;

import android.os.Environment;

import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.UtilitiesConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 *  Logger Class.
 *  
 */

public class Logger implements LoggerConstants,UtilitiesConstants {
	
	private long currentFileSize; 
	private boolean instantiatedLocally;
	private String appName;
	private static Logger logger = null;
	private PrintWriter out;
	
	
	
	/**
     * Default constructor required for the method 
     * execution when a call to the logger
     * instance is made with logging disabled.
     */
	private Logger(){
		instantiatedLocally = false;
	}
	
	
	/**
     * Constructor that instantiates 
     * an application specific Logger class.
     * @param String, application specific identifier
     */
	private Logger(String appName) throws IOException{
		currentFileSize = 0 ;
		this.appName = appName.length()==0?Logger.LOG_FILE_NAME:appName;
		createPrinter();
	}
	
	/**
     * Calls the static getInstance method 
     * on the logger object.
     * @param boolean  
     * @return object
     * @throws IOException
     */
	public static Logger getInstance(boolean on_off)throws IOException{
		return getInstance("",on_off);
	}
	
	
	/**
     * Takes the application Identifier 
     * as parameter and uses it as the filename 
     * for the logging purpose
     * @param String
     * @return object
     */
	public static synchronized Logger getInstance(String appName,boolean on_off){
		try{
			if(!on_off) return new Logger();
			if(logger == null)
				logger = new Logger(appName);
		}catch(Exception ex){
		}
		return logger;
	}
	
	
	/**
     * Creates a new log file. If a log file with the
     * application name already exists, older files are
     * shifted to name-1.log, name-2.log ... so that a
     * maximum of three files is kept.
     * @throws IOException
     */
	private synchronized void createPrinter()throws IOException{
		String state = Environment.getExternalStorageState();		
		if (Environment.MEDIA_MOUNTED.equals(state) &&
			!Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			String fileName = appName; 
			if(out!=null){
				out.close();
				out = null;
			}
			boolean isDirExist = true;
			File dirName = new File(Environment.getExternalStorageDirectory().getPath()+Logger.LOG_DIR);
			if(!dirName.exists()){
				if (!dirName.mkdir()){
					throw new IOException("not Created.");
				}
			}
			if(isDirExist){
				fileName = dirName + File.separator + fileName; 
			}
			File file = new File(fileName+LOG_FILE_EXT);
			if(file.exists()){
				String tempFileName1="";
				int i=0;
				for(i=Logger.LOG_FILES_TO_KEEP-1;i>0;i--){
					tempFileName1 = fileName+"-"+i+LOG_FILE_EXT;
					String tempFileName2 = fileName+"-"+(i+1)+LOG_FILE_EXT;
					File tempFile1 = new File(tempFileName1);
					File tempFile2 = new File(tempFileName2);
					if(tempFile1.exists()){
						boolean isFileExist = false;
						if(tempFile2.exists()){
							isFileExist = true;
							if(tempFile2.delete()){
								isFileExist =false;
							}
						}
						if(!isFileExist){
							tempFile1.renameTo(tempFile2);	
						}
						
					}
				}
				File file1 = new File(tempFileName1);
				file.renameTo(file1);
			}
			out = new PrintWriter(new BufferedWriter(new FileWriter(fileName+LOG_FILE_EXT)),true);
		}
	}
	
	
	/**
     * Simple method to know if the file can
     * be written to, that is, if its size
     * is exceeding 5MB or not.
     * @param int
     * @return boolean
     */
	private boolean isWritable(int length){
		if((currentFileSize + length) < Logger.LOG_FILE_SIZE){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
     * Writes the log into the file 
     * after checking for 5MB size part
     * @param String
     */
	private synchronized void writeLog(String args){
		try{
			if(!isWritable(args.length())){
				try{
					createPrinter();
				}catch(IOException ioex){
				}
				currentFileSize = args.length();
			}else{
				currentFileSize+=args.length();
			}
			out.println(args);
		}catch(Exception ex){
		}
	}
	
	
	/**
     * Writes the log into the file with
     * the called class and method info.
     * @param args
     */
	public synchronized void println(String args){
		try{
			writeLog((getCalledClassAndMethod(Logger.NO_LOG))+args);
		}catch(Exception ex){
		}
	}
	
	
	/**
     * Writes the log into the file
     * depending on the log level set
     * with called class and method info.
     * @param int
     * @param String
     */
	public synchronized void println(int level,String args){
		writeLog((getCalledClassAndMethod(level))+args);
	}
	
	
	/**
     * Gets the called method
     * and class, according to log level
     * @param int
     * @return information string,either class,method or both.
     */
	private String getCalledClassAndMethod(int level){
		String tmpString ="";
		try {
			throw new Exception("Who called me?");
		} catch (Exception ex) {
			switch (level) {
				case LOG_LEVEL_THREE: 				tmpString = ObelixUtil.getCallerInfo(1);
									  				break;
				case LOG_LEVEL_FOUR :
									  				tmpString = ObelixUtil.getCallerInfo(2);
									  				break;
				case LOG_LEVEL_FIVE:
													tmpString = ObelixUtil.getCallerInfo(3);
													break;
			}
		}
		return tmpString;
	}
	
}
