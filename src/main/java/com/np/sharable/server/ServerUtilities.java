/*
 * Writes character or byte payloads to an output stream, encoding chars as UTF-8, either followed
 * by one zero terminator or, for non-empty payloads only, written as they are; any other payload
 * type writes nothing.
 */
package com.np.sharable.server;

import com.np.sharable.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class ServerUtilities {

	private static Logger logger;
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	public static void sendDataToServer(OutputStream os, Object xmlData)
			throws IOException {
		if (xmlData instanceof char[]) {
			// The writer wraps os anew on each call and is flushed rather than closed, since
			// closing it would also close os; for char data the terminator is the character 0,
			// which UTF-8 encodes as a single zero byte.
			OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
			osw.write((char[]) xmlData);
			osw.write(0);
			osw.flush();
		} else if (xmlData instanceof byte[]) {
			os.write((byte[]) xmlData);
			os.write(0);
			os.flush();
		}
	}

	public static void sendDataToServerWithoutAppending(OutputStream os,
			Object plainData, String remoteAddress) throws IOException {
		if (plainData instanceof char[]) {
			if (((char[]) plainData).length > 0) {
				OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
				osw.write((char[]) plainData);
				osw.flush();
			}
		} else if (plainData instanceof byte[]) {
			if (((byte[]) plainData).length > 0) {
				os.write((byte[]) plainData);
				os.flush();
			}
		}
	}

}
