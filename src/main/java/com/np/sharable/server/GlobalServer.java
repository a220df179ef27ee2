package com.np.sharable.server;

import android.content.Context;

import com.np.sharable.logger.LoggerConstants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This server is responsible for reading and writing messages between client
 * and server
 * 
 *
 */
class GlobalServer implements Runnable, LoggerConstants, ServerConstants
{
	/** Context object **/
	private Context context;
	
	/** Field which indicates the run status of the socket server **/
	private boolean done = false;
	
	/** Field which is set when the thread is running correctly **/
	public static boolean threadStatus = false;
	
	/** Port on which the server would be started **/
	private int serverPort;
	
	ServerSocket serverSocket;

	/**
	 * Default constructor, which will use SERVER_PORT for the socket server
	 * 
	 * @param context
	 * @throws IOException
	 */
	public GlobalServer(Context context) throws IOException
	{
		// No socket is opened here; nothing is bound until init() runs on the server thread.
		this(context, SERVER_PORT); 	
	}
	
	/**
	 * Constructor for the socket server on given port
	 * 
	 * @param context
	 * @throws IOException 
	 */
	public GlobalServer(Context context, int port) throws IOException
	{
		this.context = context;
		this.serverPort = port;
	}
	
	/**
	 * This method initializes server
	 * 
	 * @throws IOException
	 */
	public void init() throws IOException 
	{		
		serverSocket = new ServerSocket();
		// Binding separately from construction allows BACKLOG (200) pending connections to queue
		// while the loop hands off accepted ones.
		serverSocket.bind(new InetSocketAddress(serverPort), BACKLOG);
	}

	public void run() {
		
		try {
			init();
		} catch (IOException e1) {
			e1.printStackTrace();
			// If binding fails, the thread ends without accepting anything.
			return;
			
		}
		
		Socket socketClient = null;
		
		while(!done) {
			try {
				socketClient = serverSocket.accept();
				
				if(socketClient != null) {
					// Each client is served on its own ServerService thread, so the loop goes
					// straight back to accept().
					new ServerService(socketClient, context).start();
				}
				
			} catch (IOException ioe) {
				
				try {
					socketClient.close();
				} catch (IOException e) {					
				} catch (Exception e) {					
				} finally {
					// Any accept failure, including one caused by closing serverSocket from
					// another thread, ends the loop.
					done = true;
				}
			}
			// threadStatus becomes true only after the first accept returns or fails, not when the
			// thread starts.
			threadStatus = true;
		}
	}

	@Override
	protected void finalize() throws Throwable {

		try {
			threadStatus = false;
			serverSocket.close();
		} finally {
			super.finalize();
		}		
	}
	
	public void closeServerSocket()
	{
		done = false;
		threadStatus = false;
		try {
			serverSocket.close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
