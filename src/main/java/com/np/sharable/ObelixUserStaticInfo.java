/*
 * Builds the XML-style text documents exchanged for list-of-files (LOF) and finder messages,
 * filling them from the user profile that DataSource returns. One shared instance comes from
 * getInstance, which also replaces the Context that every later DataSource lookup uses, so it must
 * be called before any other method. Default LOF requests (revision 0) are cached per adapter in
 * userData, and finder requests and responses are cached per base address in userFinderData.
 * Nothing in this class removes cache entries, so profile changes made after an entry is built do
 * not reach it.
 */
package com.np.sharable;

import android.content.Context;
import android.util.Log;

import com.np.sharable.bean.ProfileBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.util.Hashtable;

public class ObelixUserStaticInfo implements LoggerConstants, UIConstants
{

    /**
     * The paired modes give the same output apart from the tag name: REQUEST and REQUEST_DEFAULT
     * both open req_lof, and RESPONSE and RESPONSE_DEFAULT both open res_lof; createFinderDocument
     * only recognises REQUEST and RESPONSE.
     */
    private static final int REQUEST             = 1;
    private static final int REQUEST_DEFAULT     = 2;
    private static final int RESPONSE            = 3;
    private static final int RESPONSE_DEFAULT    = 4;
	private static ObelixUserStaticInfo userStaticInfo = null;
	private Logger logger;
	/**
	 * Static and overwritten on every getInstance call, so all DataSource lookups use the Context
	 * from the most recent caller.
	 */
	static Context myContext;
	/**
	 * Keys have the form "req_lof_" plus the adapter name; values are the cached default request
	 * documents.
	 */
	private Hashtable<String, char[]> userData = null;
	public Hashtable<String, String>  userFinderData = null;

	private ObelixUserStaticInfo()
	{
		userData = new Hashtable<String, char[]>();
	    userFinderData = new Hashtable<String, String>();
		try
		{
			logger = Logger.getInstance(true);
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Lazy singleton; the static synchronized lock stops two callers from each creating an
	 * instance.
	 */
	synchronized public static ObelixUserStaticInfo getInstance(Context context)
	{
		if (userStaticInfo == null)
		{
			userStaticInfo = new ObelixUserStaticInfo();
		}
		myContext = context;
		return userStaticInfo;
	}

	/**
	 * Revision 0 returns the cached default request for the client's adapter, so a client on
	 * adapter A gets the entry under "req_lof_A". Any other revision builds a new document each
	 * time, because the revisionno attribute differs per call.
	 */
	public synchronized char[] getListOfFilesRequest(ObelixClient client)
	{
		ObelixUtil.printLog(logger, "In getListOfFilesRequest");
		ObelixUtil.printLog(logger,"Client LOF Revision No.:: "+client.getRevisionNo());
		
		char[] document = null;
		if (client.getRevisionNo() == 0)
		{
			// the default request document is cached per adapter
			String key = "req_lof" + "_" + client.getFromAdapter();
			Log.d("test"," getListOfFilesRequest key :: "+key);
			
			if (!userData.containsKey(key))
			{
				userData.put(key, createListOfFilesDocument(REQUEST_DEFAULT,client.getFromAdapter(), 0));
			}
			ObelixUtil.printLog(logger, new String(userData.get(key)));
			document = userData.get(key);
			
		} else
		{
			document = createListOfFilesDocument(REQUEST, client.getFromAdapter(),client.getRevisionNo());
		}
		return document;
	}

	/**
	 * The return type depends on the branch: a char[] placeholder when revisionNo equals the
	 * profile's LOF_REVISION_NO, otherwise the byte[] stored by DataSource for baseAddress.
	 * Callers must check which type they received.
	 */
	public synchronized Object getListOfFilesResponse(String baseAddress, int revisionNo)
	{
		ObelixUtil.printLog(logger, "DataSource.getInstance(myContext).getUserProfile().getLOF_REVISION_NO()" + ".."
				+ DataSource.getInstance(myContext).getUserProfile().LOF_REVISION_NO);
		ObelixUtil.printLog(logger, "baseAddress" + ".." + baseAddress + ".." + "revisionNo" + revisionNo);
		Object document = null;
		if (revisionNo == DataSource.getInstance(myContext).getUserProfile().LOF_REVISION_NO)
		{
			document = createListOfFilesDocument(RESPONSE_DEFAULT,baseAddress, revisionNo);
			
			String resposeString = new String((char[]) document);
			ObelixUtil.printLog(logger, "Response 1" + resposeString);
			
		} else
		{
			byte[] response = DataSource.getInstance(myContext).getLOFResponseDocument(baseAddress);
			ObelixUtil.printLog(logger, "Response 2"+ new String(response));
			document = DataSource.getInstance(myContext).getLOFResponseDocument(baseAddress);
		}

		return document;
	}
	
	/**
	 * Always returns a char[] res_lof document whose children come from DataSource.getChildData. A
	 * requestFileId of 0, or a revision that differs from the profile's, switches to the Public
	 * base directory: revisionNo 3 against profile revision 5 with requestFileId 12 lists Public
	 * rather than 12.
	 */
	public synchronized Object getListOfFilesResponse(String baseAddress, int revisionNo, int requestFileId)
	{
		ObelixUtil.printLog(logger, "DataSource.getInstance(myContext).getUserProfile().getLOF_REVISION_NO()" + ".."+ DataSource.getInstance(myContext).getUserProfile().LOF_REVISION_NO);
		ObelixUtil.printLog(logger, "baseAddress" + ".." + baseAddress + ".." + "revisionNo" + revisionNo);
		ObelixUtil.printLog(logger, "Requested File ID.."+requestFileId);
		
		String _requestFileId;
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("<res_lof");
		sBuilder.append(" ip=\"");
		sBuilder.append(baseAddress);
		ProfileBean pBean 	= DataSource.getInstance(myContext).getUserProfile(); 
		sBuilder.append("\" uuid=\"");
		sBuilder.append(pBean.UUID);
		sBuilder.append("\" revisionno=\"");
		sBuilder.append(pBean.LOF_REVISION_NO);
		sBuilder.append("\" fileid=\"");
		
		// fall back to the public directory when no file is requested or the revision is outdated
		if(requestFileId == 0 || !(revisionNo == DataSource.getInstance(myContext).getUserProfile().LOF_REVISION_NO))
		{
			int publicId = DataSource.getInstance(myContext).getBaseDirectoryId("Public",0);
			ObelixUtil.printLog(logger, "publicid.."+publicId);
			_requestFileId = String.valueOf(publicId);
			sBuilder.append(_requestFileId);
			sBuilder.append("\">");
			// getChildData returns the builder to keep using, and the closing tag is appended to
			// that returned builder.
			sBuilder = DataSource.getInstance(myContext).getChildData(sBuilder,publicId);
		}
		else
		{
			_requestFileId = String.valueOf(requestFileId);
			sBuilder.append(_requestFileId);
			sBuilder.append("\">");
			sBuilder = DataSource.getInstance(myContext).getChildData(sBuilder,requestFileId);
		}
		
		sBuilder.append("</res_lof>");
		
		Log.d("DEBUG","Response XML "+sBuilder.toString());
		return sBuilder.toString().toCharArray();
					
	}

	/**
	 * Request modes write the revisionNo argument and a fixed fileid of 0 in a self-closing tag,
	 * for example mode REQUEST, address x, revision 4 gives <req_lof ip="x" revisionno="4"
	 * fileid="0" />. Response modes ignore revisionNo and take UUID and LOF_REVISION_NO from the
	 * profile, adding a single nil file entry.
	 */
	private char[] createListOfFilesDocument(int mode, String baseAddress, int revisionNo)
	{

		StringBuilder sBuilder = new StringBuilder();
		switch (mode)
		{

		case REQUEST:
		case REQUEST_DEFAULT:
			sBuilder.append("<req_lof");
			break;
		case RESPONSE:
		case RESPONSE_DEFAULT:
			sBuilder.append("<res_lof");
			break;
		}

		sBuilder.append(" ip=\"");
		sBuilder.append(baseAddress);
		switch (mode)
		{
		case REQUEST:
		case REQUEST_DEFAULT:
			sBuilder.append("\" revisionno=\"");
			sBuilder.append(revisionNo);
			sBuilder.append("\" fileid=\"");
			sBuilder.append(0);
			sBuilder.append("\" />");
			break;

		case RESPONSE:
		case RESPONSE_DEFAULT:
			ProfileBean pbean = DataSource.getInstance(myContext).getUserProfile();
			sBuilder.append("\" uuid=\"");
			sBuilder.append(pbean.UUID);
			sBuilder.append("\" revisionno=\"");
			sBuilder.append(pbean.LOF_REVISION_NO);
			sBuilder.append("\">");
			sBuilder.append("<file name=\"nil\" size=\"0\" folderid=\"nil\" basefolderid=\"nil\" />");
			sBuilder.append("</res_lof>");
			break;
		}

	
		ObelixUtil.printLog(logger, sBuilder.toString());

		return sBuilder.toString().toCharArray();
	}

	/**
	 * Built once per baseAddress from the profile at that moment, then served from userFinderData
	 * on later calls.
	 */
	public synchronized String getFinderRequest(String baseAddress)
	{
		String key = "req_finder" + "_" + baseAddress;
		if (!userFinderData.containsKey(key))
		{
			userFinderData.put(key, createFinderDocument(REQUEST, baseAddress));
		}
		return userFinderData.get(key);
	}

	/**
	 * Cached under a "res_finder_" key, so it never collides with the request entry for the same
	 * address.
	 */
	public synchronized String getFinderResponse(String baseAddress)
	{
		String key = "res_finder" + "_" + baseAddress;
		if (!userFinderData.containsKey(key))
		{
			userFinderData.put(key, createFinderDocument(RESPONSE, baseAddress));
		}
		return userFinderData.get(key);
	}

	/**
	 * Only the profile name passes through getXMLSafeString; the address, UUID and the other
	 * values are inserted unchanged. Platform, version and chunk size come from Application, and
	 * the rest comes from the profile.
	 */
	private String createFinderDocument(int mode, String baseAddress)
	{
		StringBuilder sBuilder = new StringBuilder();
		switch (mode)
		{
		case REQUEST:
			sBuilder.append("<req_finder");
			break;

		case RESPONSE:
			sBuilder.append("<res_finder");
			break;
		}
		ProfileBean pBean = DataSource.getInstance(myContext).getUserProfile();
		Log.i("obelix","Imagebyte.."+pBean);
		
		byte[] profileImageBytes = pBean.IMAGE;
		ObelixUtil.printLog(logger,"Image Bytes : "+ profileImageBytes);
		
		Application config = Application.getInstance();

		sBuilder.append(" ip=\"");
		sBuilder.append(baseAddress);
		sBuilder.append("\" name=\"");
		sBuilder.append(ObelixUtil.getXMLSafeString(pBean.NAME));
		sBuilder.append("\" uuid=\"");
		sBuilder.append(pBean.UUID);
		sBuilder.append("\" iconno=\"");
		sBuilder.append(pBean.imageNo);
		sBuilder.append("\" icon=\"");
		// icon data is sent empty
		sBuilder.append("");
		sBuilder.append("\" platform=\"");
		sBuilder.append(config.PLATFORM);
		sBuilder.append("\" platformname=\"");
		sBuilder.append(pBean.platefrom);
		sBuilder.append("\" version=\"");
		sBuilder.append(config.VERSION);
		sBuilder.append("\" chunksize=\"");
		sBuilder.append(config.MAX_SIZE_CHUNK);
		sBuilder.append("\" profilerevisionno=\"");
		sBuilder.append(pBean.PROFILE_REVISION_NO);
		sBuilder.append("\" />");
		ObelixUtil.printLog(logger, "req_lof" + sBuilder.toString());
		return sBuilder.toString();
	}

}
