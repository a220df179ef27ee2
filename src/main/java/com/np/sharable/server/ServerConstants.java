package com.np.sharable.server;

/** This interface holds constants for Server only **/
public interface ServerConstants {
	
	/** Specify Port on which server is running **/
	public static final int SERVER_PORT = 32187;
	
	/** Specify Port on which Client will send Braodcast messages **/
	public static final int BROADCAST_PORT = 32186;
	
	/** BACKLOG count mention the pending connections in queue **/
	public static final int BACKLOG =200;
}
