package com.np.sharable.handsshake;

import com.np.sharable.logger.Logger;
import com.np.sharable.util.ObelixUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * It allows reading of XML message in Pull mode. It uses XMLPullParser library
 * 
 * 
 */
public class XMLPullParserReceiver {

	private static Logger logger;

	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
		}
	}

	/**
	 * This method is used to get XML Pull Parser using bytes read from stream.
	 * This method also contains stream reading logic.
	 * 
	 * @param in
	 *            This is object of InputStream from which data is to be read in
	 *            online mode
	 * @return Xml Pull Parser object
	 * @exception IOException
	 *                if any thing goes wrong while reading data from stream.
	 * @exception XmlPullParserException
	 *                if any thing goes wrong while parsing Xml.
	 */
	public static XmlPullParser getXMLPullParserUsingStream(InputStream in) throws IOException, XmlPullParserException 
	{
		return getXMLPullParserUsingStream(in, null);
	}

	/**
	 * Reads one message, ending at the first zero byte or end of stream. Bytes after the zero in
	 * the same read are dropped. BufferedInputStream may already have taken further bytes from in.
	 */
	public static XmlPullParser getXMLPullParserUsingStream(InputStream in,String identifier) throws IOException, XmlPullParserException {

		int totalBytes = 0;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(in));
		int readBytes = 0;
		byte[] b = new byte[128];
		long initTime = 0L;		
		initTime = new Date().getTime();
		try {
			// A trailing zero byte marks the end of the message
			while ((readBytes = dataInputStream.read(b)) != -1) {
				int end = 0;
				// Finds the first zero byte in this read, if there is one.
				while (end < readBytes && b[end] != 0) {
					end++;
				}
				if (end < readBytes) 
				{
					buf.write(b, 0, end);
					totalBytes += end;
					break;
				}
				buf.write(b, 0, readBytes);
				totalBytes += readBytes;
			}
		} 
		catch (IOException ioe) 
		{
			throw ioe;
		}
		
		// An empty stream or a leading zero byte ends up here. The identifier shows as null when
		// the one-argument form is used.
		if (totalBytes == 0) // If byte array of size 0 is passed
		{
			throw new IOException("Data size too small ("+identifier+").");
		}
		ObelixUtil.printLog(logger, "Reading ends at::"+ObelixUtil.dateDiff(new Date(initTime), new Date()));
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		// The collected bytes are decoded as UTF-8 before parsing.
		xpp.setInput(new StringReader(new String(buf.toByteArray(), "UTF-8")));
		buf.close();
		return xpp;
	}
}
