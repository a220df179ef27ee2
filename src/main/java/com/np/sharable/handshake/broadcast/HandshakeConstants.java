/*
 * Timing intervals, in milliseconds, for the handshake broadcast loops.
 */
package com.np.sharable.handshake.broadcast;

public interface HandshakeConstants {
	public static long DATAGRAM_RESEND = 15000;
	public static long DATAGRAM_ISALIVE = 60000;
}
