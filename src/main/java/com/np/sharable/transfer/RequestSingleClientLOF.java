/*
 * Opens a TCP connection to the current client's address on port 32187, sends the prepared
 * character request, then reads the reply as an XML pull stream. When the reply's first start tag
 * is res_lof, it broadcasts an intent carrying the client and closes the socket, which ends the
 * receive loop. Callers set the client, request data, file id and context before run() executes,
 * because run() and the parser read these fields directly. getInstance returns one shared
 * instance, so a later request reuses the same fields and socket.
 */
package com.np.sharable.transfer;

import android.content.Context;
import android.content.Intent;

import com.np.sharable.ObelixClient;
import com.np.sharable.handsshake.XMLPullParserReceiver;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.util.ObelixUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RequestSingleClientLOF implements Runnable
{
	private Logger logger = null;
	private volatile ObelixClient client  		= null;
	private volatile int statusClientLOF 		= 0;
	private Socket 			 socket				= null;

	private InputStream 	 is					= null;
	private OutputStream 	 os					= null;
	
	/**
	 * done and connected together gate the receive loop in run(); closeSocketChannel resets both
	 * to false.
	 */
	private boolean 		 done 				= false;
	private boolean 		 connected 			= false;

	private Context context;
	
	private Timer timer;
	private long requestSentTime;
	Date startTime;
	private volatile int fileId;
	private String remoteAddress;
	private char[] requestdata;

	/**
	 * The holder class is initialized on the first getInstance call, so the shared instance is
	 * created lazily and once by the JVM's class initialization.
	 */
	private static class RequestSingleClientLOFHolder
	{
		private static final RequestSingleClientLOF INSTANCE = new RequestSingleClientLOF();
	}
	
	public static RequestSingleClientLOF getInstance()
	{
		return RequestSingleClientLOFHolder.INSTANCE;
	}

	public RequestSingleClientLOF()
	{
		// logger
		try 
		{
			// If this throws, logger stays null and is still passed to every printLog call.
			logger = Logger.getInstance(true);
		} catch (IOException e) { }
	}

	@Override
	public void run() 
	{
		// Drops any socket left from an earlier request and clears both loop flags, so a reused
		// instance starts from a fresh state.
		closeSocketChannel();

		remoteAddress = client.getAddress();

		try
		{
			startTime = new Date();
			ObelixUtil.printLog(logger, new StringBuilder().append("LOF Request for child of folder Id: ").append(fileId).append("\t to Address : ").append(remoteAddress).append("\tInitiated on : ").append(startTime).toString());
			
			socket = new Socket();
			socket.setTcpNoDelay(true);			
			// Waits at most SOCKET_TIMEOUT (20000 ms) for the connection before throwing.
			socket.connect(new InetSocketAddress(remoteAddress, 32187), FileTransferConstants.SOCKET_TIMEOUT);

			ObelixUtil.printLog(logger, new StringBuilder().append("LOF Request for child of folder Id: ").append(fileId).append("\t to Address : ").append(remoteAddress).append("\tSent on : ").append(new Date()).append("\tin : ").append(ObelixUtil.dateDiff(startTime, new Date())).toString());

			//sending data to be transmitted
			ServerUtilities.sendDataToServer(socket.getOutputStream(), requestdata);
			requestSentTime = System.currentTimeMillis();
			statusClientLOF = 1;

			is = socket.getInputStream();										
			
			connected = true;			
		} 
		catch (UnknownHostException uhe) 
		{	
			ObelixUtil.printLog(logger, new StringBuilder().append(getClass().toString()).append(uhe).toString());			
		}
		catch (IOException ioe) 
		{
			ObelixUtil.printLog(logger, new StringBuilder().append(getClass().toString()).append(ioe).toString());
		}
		catch (Exception e) 
		{
			ObelixUtil.printLog(logger, new StringBuilder().append(getClass().toString()).append(e).toString());
		}

		// Any exception during connect or send leaves connected false, so run() only logs and
		// returns without reading.
		if ((!connected))
		{			
			ObelixUtil.printLog(logger, "Selected Client no Longer Available");			
		}
		else
		{
			// Each pass builds a new parser over the same stream; the loop ends when
			// closeSocketChannel nulls the socket after res_lof, or when any exception sets done.
			while ((connected) && (!done) && (socket != null))
			{
				try
				{
					startReceiving();
				}
				catch (SocketException se)
				{
					ObelixUtil.printLog(logger, new StringBuilder().append(getClass().getName()).append(" : ").append("Client Disconneted : SocketException : ").append(se.toString()).toString());
					
					done = true;	
				}
				catch (NullPointerException e)
				{
					ObelixUtil.printLog(logger, "NullPointerException ");
					done = true;
				}
				catch (StreamCorruptedException e)
				{
					ObelixUtil.printLog(logger, "StreamCorruptedException ");
					done = true;
				}
				catch (XmlPullParserException xmlse)
				{
					ObelixUtil.printLog(logger, new StringBuilder().append(getClass().getName()).append(" : ").append("XmlPullParserException : ").append(xmlse.toString()).toString());
					done = true;
				}
				catch (IOException ioe)
				{
					ObelixUtil.printLog(logger, new StringBuilder().append(getClass().getName()).append(" : ").append("IOException : ").append(ioe.toString()).toString());
					
					done = true;								
				}
				catch (Exception e)
				{
					ObelixUtil.printLog(logger, new StringBuilder().append(getClass().getName()).append(" : ").append("Exception : ").append(e.toString()).toString());
					
					done = true;
				}
			}
		}
	}

	private void startReceiving() throws IOException, XmlPullParserException
	{
		ObelixUtil.printLog(logger, "In LOF Start Recieving.."+ObelixUtil.dateDiff(startTime, new Date()));

		// A null parser makes this pass return without reading, and the loop in run() then calls
		// it again.
		XmlPullParser xpp = XMLPullParserReceiver.getXMLPullParserUsingStream(is);

		if (xpp!=null)
		{
			int eventType = xpp.getEventType();
			ObelixUtil.printLog(logger,"Event.."+eventType+"....End Doc1");
			
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				ObelixUtil.printLog(logger,"Time.."+ObelixUtil.dateDiff(startTime, new Date()));
				switch (eventType)
				{	
				    case XmlPullParser.START_TAG:
				    	
				    	String tagName = xpp.getName();
				
				    	// Only res_lof triggers the broadcast; any other tag name is ignored.
				    	if ("res_lof".equals(tagName)) 
						{
				    		Date strt = new Date();
				    		ObelixUtil.printLog(logger, new StringBuilder().append("Lof Response recieved at:").append(strt.getTime()).toString());
				    		ObelixUtil.printLog(logger, new StringBuilder().append("Time taken in getting the response..").append(ObelixUtil.dateDiff(startTime, strt)).toString());
							Intent intent = new Intent("com.np.obelix.service.lof");
							intent.putExtra("client", client);
							context.sendBroadcast(intent);	
							ObelixUtil.printLog(logger, new StringBuilder().append("Time takes in Parsing and displaying LOF :").append(ObelixUtil.dateDiff(strt, new Date())).toString());
							// Nulling the socket and clearing connected here is what stops the
							// while loop in run().
							closeSocketChannel();
						}
						// Returns after the first start tag whatever its name, so only one element
						// per call is examined and any remaining content is read by the next pass.
						return;
					default:						
						break;
				}

				eventType = xpp.next();
			} //end while
		}
	}

	public void closeSocketChannel()
	{
		ObelixUtil.printLog(logger, "In Socket close..");

		if (socket != null)
		{
			try
			{
				socket.close();				
			}
			catch (IOException ioe)
			{
				
			}
			finally
			{
				socket = null;
			}
		}

		done 		= false;
		connected 	= false;
	}
	
	public void setClient(ObelixClient client)
	{
		// The socket is closed only when a different non-null client replaces the current one;
		// setting an equal client keeps the existing connection.
		if (this.client != null)
		{
			if (!this.client.equals(client))
			{
				ObelixUtil.printLog(logger, "In Set client..");
				closeSocketChannel();
			}
		}
		
		this.client = client;		
	}

	public void setRequestData(char[] data) 
	{
		this.requestdata = data;
		
	}
	
	public void setFileId(int id)
	{
		this.fileId = id;
	}
	
	public void setContext(Context context) 
	{
		this.context = context; 
	}
}
