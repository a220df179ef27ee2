/*
 * Turns parsed handshake XML into local effects: received file chunks are written to disk, a
 * finder message becomes an ObelixClient, and LOF headers and entries become LOFXMLEntity and
 * ClientSharedItem objects. Both chunk writers follow the same path. Chunk bytes are written to a
 * ".part" file beside the target, the first chunk truncates that file and later chunks append, and
 * the file is renamed to its final name once the chunk number equals the total. Folder items are
 * placed under the base item's path, but only after isInsideFolder confirms the resolved target
 * stays inside it. The static logger and context are shared by every method.
 */
package com.np.sharable.handsshake;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.np.sharable.Application;
import com.np.sharable.ClientSharedItem;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.logger.LoggerConstants;
import com.np.sharable.ui.old.RemoteViewList;
import com.np.sharable.util.ImageUtilities;
import com.np.sharable.util.ObelixUtil;
import com.np.sharable.util.StringHexUtilities;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XMLPullParser implements LoggerConstants{
	/**
	 * Shared static context handed to DataSource.getInstance and to each ClientSharedItem built
	 * here.
	 */
	private static Context context;
	static Logger logger;

	static {
		// An IOException from Logger.getInstance is swallowed, leaving logger null for every later
		// printLog call.
		try {
			 logger = Logger.getInstance(true);	
		} catch (IOException e) {
		}
	}

	/**
	 * Reads attributes by position, so the sender's attribute order is part of the protocol. Index
	 * 0 is the type: 0 is a chunk of the item itself and 1 is a chunk of a file inside a shared
	 * folder. It returns 50 or 51 for a written chunk, 30 or 31 on failure, and 0 for any other
	 * type.
	 */
	public static int parseAndWriteFileData(XmlPullParser xpp,
			SharedItem fileToDownload) {
		String strType = null;
		int type = 0;
		int result = 0;

		strType = xpp.getAttributeValue(0).trim();

		type = Integer.parseInt(strType);
		ObelixUtil.printLog(logger, "parseAndWriteFileData..type:" + type);
		switch (type) {
		case 0:
			// Chunk of the item itself, written to its own path
			String chunkNo = xpp.getAttributeValue(2).trim();
			String totalChunk = xpp.getAttributeValue(3).trim();
			String size = xpp.getAttributeValue(4).trim();
			String bytesData = xpp.getAttributeValue(5).trim();
			int chunkN = Integer.parseInt(chunkNo);
			int totalC = Integer.parseInt(totalChunk);
			DataOutputStream dos = null;
			String fileUrl = fileToDownload.getFileParent()
					+ fileToDownload.getFileName();
			// Data collects in "<target>.part", so the final name appears only after the last
			// chunk has been written.
			File outFile = new File(fileUrl + ".part");
			try { 
				Date initTime = new Date();
				if(ObelixUtil.getDiskSpace()){
					ObelixUtil.printLog(logger, "Started File Writing for File : "+fileUrl+" and Chunk No : "+chunkN+"\ton : "+initTime.toString());
					// Chunk 1 opens without append, which truncates any leftover .part from an
					// earlier attempt. Later chunks append, so chunks must arrive in order 1, 2, 3
					// and so on.
					if (chunkN == 1) {
						dos = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(outFile)));
					} else {
						dos = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(outFile, true)));
					}
					// In this variant the chunk travels as a hex string attribute and is decoded
					// to bytes before it is written.
					dos.write(StringHexUtilities.fromHexString(bytesData));
					ObelixUtil.printLog(logger, "Finished File Writing for File : "+fileUrl+" and Chunk No : "+chunkN+"\ton : "+new Date().toString()+"\tin : "+ObelixUtil.dateDiff(initTime, new Date()));
					result = 50;
				}else{
					// When getDiskSpace reports false, this returns before anything is opened, so
					// neither the write nor the final rename happens.
					return 30;
				}
			} catch (IOException ioe) {
				ObelixUtil.printLog(logger, "Exception in writing:"+ioe);
				result = 30;
			} finally {
				// Closing in finally releases the file handle even when the write fails. Errors
				// from flush or close are ignored, so result keeps its value.
				if (dos != null) {
					try {
						dos.flush();
						dos.close();
					} catch (IOException ioe) {
					}
				}
			}
			// Completion is detected only by equality. For example, with totalchunks=3 the rename
			// happens after chunk 3 is handled; chunks 1 and 2 leave only the .part file.
			if (chunkN == totalC) {
				File f = new File(fileUrl);
				renameFile(outFile, f);
			}
			return result;
		case 1:
			// Chunk of a file inside the shared folder, placed under its relative parent path
			String fileName = xpp.getAttributeValue(1).trim();
			String parentFolder = xpp.getAttributeValue(2).trim();
			// Parent paths may arrive with backslash separators, which are converted to the local
			// separator before the path is joined.
			parentFolder = parentFolder.replace("\\", File.separator);
			chunkN = Integer.parseInt(xpp.getAttributeValue(4).trim());
			totalC = Integer.parseInt(xpp.getAttributeValue(5).trim());
			
			ObelixUtil.printLog(logger, "totalChunks::"+totalC);
			size = xpp.getAttributeValue(6).trim();
			bytesData = xpp.getAttributeValue(7).trim();
			dos = null;
			fileUrl = fileToDownload.getFileParent() + fileToDownload.getFileName()
					+ parentFolder + fileName;
			// The containment check runs before any file is opened. A parent of "/../../x/" that
			// resolves outside the base item's folder returns 31 with nothing written.
			if (!isInsideFolder(fileToDownload.getFileParent() + fileToDownload.getFileName(), new File(fileUrl))) {
				return 31;
			}
			outFile = new File(fileUrl + ".part");
			try {
				ObelixUtil.printLog(logger, "Before Going to Start Writing File Full Path : "+fileUrl);
				Date initTime = new Date();
				ObelixUtil.printLog(logger, "Started File Writing for File : "+fileUrl+" and Chunk No : "+chunkN+"\ton : "+initTime.toString());
				if(ObelixUtil.getDiskSpace()){
					if (chunkN == 1) {
						dos = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(outFile)));
					} else {
						dos = new DataOutputStream(new BufferedOutputStream(
								new FileOutputStream(outFile, true)));
					}
					dos.write(StringHexUtilities.fromHexString(bytesData));
					ObelixUtil.printLog(logger, "Finished File Writing for File : "+fileUrl+" and Chunk No : "+chunkN+"\ton : "+new Date().toString()+"\tin : "+ObelixUtil.dateDiff(initTime, new Date()));
					result = 51;
				}else
				{
					return 31;
				}
			} catch (IOException e) {
				result = 31;
			} finally {
				if (dos != null) {
					try {
						dos.flush();
						dos.close();
					} catch (IOException e) {
					}
				}
			}
			if (chunkN == totalC) {
				File f = new File(fileUrl);
				renameFile(outFile, f);
			}
			return result;
		}
		return 0;
	}

	/**
	 * Map variant of the chunk writer. Attributes are looked up by name, and the chunk bytes
	 * arrive already raw in dataRead, so no hex decoding is needed. A missing "type" attribute is
	 * treated as type 0.
	 */
	public static int parseAndWriteFileData(Map<String, String> attribValueMap, SharedItem fileToDownload,byte[] dataRead) {
			String strType = null;
			int type = 0;
			int result = 0;

			strType = attribValueMap.get("type");
			if(strType==null)
			{
				type = 0;
			}
			else
			{
				type = Integer.parseInt(strType);
			}
			
			switch (type) {
			case 0:
				// Chunk of the item itself, written to its own path
				String str = attribValueMap.get("chunkno");
				int chunkN;
				// A missing chunkno or totalchunks becomes 0. If both are missing, the chunk is
				// appended rather than truncating, and 0 == 0 then renames the .part file straight
				// away.
				if(str==null)
				{
					chunkN = 0;
				}
				else
				{
					chunkN = Integer.parseInt(str);
				}
				str = attribValueMap.get("totalchunks");
				int totalC;
				if(str==null)
				{
					totalC = 0;
				}
				else
				{
					totalC = Integer.parseInt(str);
				}
				str = attribValueMap.get("md5");
				
				byte []bytesData=dataRead;
				// The disk-space check happens before the stream is opened; on failure it returns
				// 31 and the .part file is untouched.
				if(!ObelixUtil.getDiskSpace())
				{
					return 31;
				}
				
				DataOutputStream dos = null;
				String fileUrl = fileToDownload.getFileParent()
						+ fileToDownload.getFileName();
				File outFile = new File(fileUrl + ".part");
				try { 
					Date initTime = new Date();
					ObelixUtil.printLog(logger, "Started File Writing for File : "+fileUrl+"\tChunk No : "+chunkN+"\tTotal Chunk : "+totalC+"\ton : "+initTime.toString());
						if (chunkN == 1) {
							dos = new DataOutputStream(new BufferedOutputStream(
									new FileOutputStream(outFile)));
						} else {
							dos = new DataOutputStream(new BufferedOutputStream(
									new FileOutputStream(outFile, true)));
						}
						dos.write(bytesData);
						ObelixUtil.printLog(logger, "Finished File Writing for File : "+fileUrl+"\tChunk No : "+chunkN+"\tTotal Chunk : "+totalC+"\ton : "+new Date().toString()+"\tin : "+ObelixUtil.dateDiff(initTime, new Date()));
						result = 50;
				} catch (IOException ioe) {
					result = 30;
				}
				catch (Exception e) {
					ObelixUtil.printLog(logger, ""+e);
					result = 40;
				}
				finally {
					try {
						if (dos != null) {
							dos.close();
						}
					} catch (IOException ioe) {
					}
				}
				if (chunkN == totalC) {
					File f = new File(fileUrl);
					renameFile(outFile, f);
				}
				return result;
			case 1:
				// Chunk of a file inside the shared folder, placed under its relative parent path
				String fileName = attribValueMap.get("name");
				String parentFolder = attribValueMap.get("parent");
				
				str = attribValueMap.get("chunkno");
				if(str==null)
				{
					chunkN = 0;
				}
				else
				{
					chunkN = Integer.parseInt(str);
				}
				
				str = attribValueMap.get("totalchunks");
				if(str==null)
				{
					totalC = 0;
				}
				else
				{
					totalC = Integer.parseInt(str);
				}

				str = attribValueMap.get("md5");
				
				bytesData=dataRead;
				
				DataOutputStream dataOutputStream = null;
				/* Datastructure clearing
				 * Helps in GC run
				 */
				attribValueMap.put("bytes", "");//Memory Clearing
				
				if(!ObelixUtil.getDiskSpace())
				{
					return 31;
				}
				// The base item path is the root that every folder entry must stay under. fileUrl
				// is built as base + relative parent + name, so the parent is expected to carry
				// its own separators.
				String baseFileAddress = fileToDownload.getFileParent() + fileToDownload.getFileName();
				String relativePath = parentFolder.replace('\\', File.separatorChar);
				fileUrl = baseFileAddress + relativePath + fileName;
				// Canonical resolution in isInsideFolder catches ".." segments in either the
				// parent or the name.
				if (!isInsideFolder(baseFileAddress, new File(fileUrl))) {
					return 31;
				}
				ObelixUtil.printLog(logger, "Before Going to Start Writing File Full Path : "+fileUrl);
				outFile = new File(fileUrl + ".part");
				try {
					Date initTime = new Date();
					ObelixUtil.printLog(logger, "Started File Writing for File : "+fileUrl+"\tChunk No : "+chunkN+"\tTotal Chunk : "+totalC+"\ton : "+initTime.toString());
						if (chunkN == 1) {
							dataOutputStream = new DataOutputStream(
									new FileOutputStream(outFile));
						} else {
							dataOutputStream = new DataOutputStream(
									new FileOutputStream(outFile, true));
						}
						dataOutputStream.write(bytesData);
						ObelixUtil.printLog(logger, "Finished File Writing for File : "+fileUrl+"\tChunk No : "+chunkN+"\tTotal Chunk : "+totalC+"\ton : "+new Date().toString()+"\tin : "+ObelixUtil.dateDiff(initTime, new Date()));
						result = 51;
				} catch (IOException ioe) {
					result = 31;
				} finally {
					try {
						if (dataOutputStream != null) {
							dataOutputStream.close();
						}
					} catch (IOException ioe) {
					}
				}
				if (chunkN == totalC) {
					File f = new File(fileUrl);
					renameFile(outFile, f);
				}
				return result;
			}
			return 0;
		}

	/**
	 * Attributes 0 to 3 are required: address, user name, uuid and a hex-encoded image. An absent
	 * one makes trim throw out of this method. Platform name, version and chunk size at indices 4
	 * to 6 are optional.
	 */
	public static ObelixClient parseFinderDocument(XmlPullParser xpp,String hostAddress) {
		ObelixUtil.printLog(logger, "In parseFinderDocument");
		String address = xpp.getAttributeValue(0).trim();
		String userName = xpp.getAttributeValue(1).trim();
		String uuid = xpp.getAttributeValue(2).trim();
		String imageStr = xpp.getAttributeValue(3).trim();
		ObelixUtil.printLog(logger, "Image Data : " + imageStr);
		byte[] imageData = StringHexUtilities.fromHexString(imageStr);
		String platformName = null;
		String platformVersion = null;
		long chunkSize = 0;
		// Any failure reading the optional attributes is swallowed. Fields not yet set keep their
		// defaults of null and 0, and the client is still created.
		try {
			platformName = xpp.getAttributeValue(4).trim();
			platformVersion = xpp.getAttributeValue(5).trim();
			String chunkSizeStr = xpp.getAttributeValue(6).trim();
			
			ObelixUtil.printLog(logger,"platform : "+platformName);
			ObelixUtil.printLog(logger,"version : "+platformVersion);
			ObelixUtil.printLog(logger,"strChunkSize : "+chunkSizeStr);
			if (chunkSizeStr == null) {
				chunkSize = Application.getInstance().MAX_SIZE_CHUNK;
			} else {
				chunkSize = Long.parseLong(chunkSizeStr);
			}
			ObelixUtil.printLog(logger,"chunkSize : "+chunkSize);
		} catch (Exception e) {
		}
		Bitmap bitmap = null;
		// A failed decode or scale is swallowed. The client then gets a null bitmap, or an
		// unscaled one if only the scaling failed.
		try {
			bitmap = ImageUtilities.createBitmapImage(imageData);
			bitmap = Bitmap.createScaledBitmap(bitmap, ImageConstants.IMAGE_WIDTH, ImageConstants.IMAGE_HEIGHT,
				false);
		} catch (Exception exception) {
		}

		ObelixClient client = new ObelixClient(address, hostAddress, uuid, userName, bitmap, platformName, platformVersion,chunkSize);
		return client;
	}
	
	/**
	 * Type 1 reads a request header (address, revisionno, fileid) and type 2 reads a response
	 * header (address, uuid, revisionno). Fields the chosen type does not carry stay "" or 0, and
	 * any other type yields an entity with only hostAddress set.
	 */
	public static LOFXMLEntity parseLOFDocument(XmlPullParser xpp,String hostAddress,int type)
	{
		String address = "";
		String uuid = "";
		int revisionNo = 0;
		int fileId = 0;
		switch(type)
		{
		case 1:
			//<source><param address=""/><param revisionno=""/><param fileid=""/></source>
			address = xpp.getAttributeValue(0).trim();
			revisionNo = Integer.parseInt(xpp.getAttributeValue(1).trim());
			fileId = Integer.parseInt(xpp.getAttributeValue(2).trim());
			Log.i("DEBUG","REQUEST Address "+address+" UUID "+uuid+" REVISION NO "+revisionNo+" FILE ID "+fileId+" **********************************");
			break;
		case 2:
			//<source><param address = "" /> <param uuid = "" /> <param revisionno = "" /></source>
			
			address = xpp.getAttributeValue(0).trim();
			uuid = xpp.getAttributeValue(1).trim();
			revisionNo = Integer.parseInt(xpp.getAttributeValue(2).trim());
			Log.i("DEBUG","RESPONSE Address "+address+" UUID "+uuid+" REVISION NO "+revisionNo+" FILE ID "+fileId+" **********************************");
			break;
		}
		return new LOFXMLEntity(hostAddress, address, uuid, revisionNo, fileId);
	}

	/*
	 *<source>
	 *<param name ="Beautiful Nature.jpg"/>
	 *<param parent="1"/>
	 *<param filetype="1"/> 
	 *<param size="208947"/>
	 *....
	 *</source>
	 *<source>
	 *<param name ="Tree Nature.jpg"/>
	 *<param parent="1"/>
	 *<param filetype="1"/> 
	 *<param size="208947"/>
	 *
	 *....
	 *</source>
	 *
	 */
	public static int parseAndUpdateLOFXML(XmlPullParser xpp,String hostAddress,ObelixClient client) {
		// The response header must be the parser's current element, because addClientLOF then
		// continues from the same parser position to read the entries.
		LOFXMLEntity resEntity = parseLOFDocument(xpp, hostAddress, 2);
		ObelixUtil.printLog(logger, resEntity.toString());
		try {
			ObelixUtil.printLog(logger, "LOF Response Received from : " + client);
			// A null client returns 0 here, inside the try, before any state is changed.
			if (client == null) {
				return 0;
			}
			Map<String, Integer> remoteSharedItems = RemoteViewList.getInstance();
			// The client's UUID is marked 2 in RemoteViewList before insertion and 3 after it. If
			// addClientLOF throws, the exception is swallowed and the entry stays at 2.
			remoteSharedItems.put(client.getUUID(), 2);
			Date initTime = new Date();
			ObelixUtil.printLog(logger, "Parsing and Instertion of LOF Response\tStarted on : "+initTime.toString());
			client.setRevisionNo(resEntity.getRevisionNo());
			DataSource dataSource = DataSource.getInstance(context);
			dataSource.addClientLOF(xpp, client);
			remoteSharedItems.put(client.getUUID(), 3);
		} catch (Exception e) {
		}
		// Returns the client's id whether or not the insertion succeeded.
		return client.getClientId();
	}
	
	/**
	 * Type 1 is a file entry carrying a size and yields fileType true. Type 2 is a folder entry
	 * with no size, so size stays 0 and fileType is false.
	 */
	public static SharedItem parseLOFDocumentElement(XmlPullParser xpp,int clientId, int type)
	{
		String name = "";
		long size = 0L;
		int id = 0;
		int srcFolderId = 0;
		boolean fileType = false;
		switch(type)
		{
		case 1:
			//<source><param name="Shuffle.png" /><param size="78124"/><param id="1"/><param srcfolderId="2" /></source>
			name = xpp.getAttributeValue(0).trim();
			size = Long.parseLong(xpp.getAttributeValue(1).trim());
			id = Integer.parseInt(xpp.getAttributeValue(2).trim());
			srcFolderId = Integer.parseInt(xpp.getAttributeValue(3).trim());
			fileType = true;
			break;
		case 2:
			//<source><param name="Android" /><param id="3" /><param srcfolderId="2" /></source>
			name = xpp.getAttributeValue(0).trim();
			id = Integer.parseInt(xpp.getAttributeValue(1).trim());
			srcFolderId = Integer.parseInt(xpp.getAttributeValue(2).trim());
			fileType = false;
			break;
		}
		return new ClientSharedItem(clientId, id, name, srcFolderId, fileType, size, context);
	}
	
	/**
	 * Moves the finished .part file onto its final name using File.renameTo.
	 */
	public static void renameFile(File localFile, File remoteFile) {
		localFile.renameTo(remoteFile);
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
	 */
	public static boolean isInsideFolder(String baseFolder, File target) {
		try {
			String base = new File(baseFolder).getCanonicalPath();
			String path = target.getCanonicalPath();
			// Appending the separator to the base stops prefix matches on sibling names. For base
			// "/s/Photos", "/s/Photos/a.jpg" passes but "/s/PhotosOld/a.jpg" fails. The base
			// itself also fails, because it lacks the trailing separator.
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			// If either path cannot be resolved, the target counts as outside and callers return
			// 31.
			return false;
		}
	}
}
