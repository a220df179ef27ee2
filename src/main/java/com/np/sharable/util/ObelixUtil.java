/*
 * Static helpers for a device-to-device sharing app, grouped around networking, local storage,
 * images, contacts and display sizing. Network helpers find this device's wlan address and store
 * it in ImageConstants.MY_IP. Outgoing XML commands carry that address and the profile UUID from
 * DataSource and are sent over a fresh TCP socket to port 32187. Storage helpers create and search
 * folders named Sharable under external storage, and the transfer walk records one Transaction per
 * file through DataSource. Several methods read or write static state held elsewhere:
 * ImageConstants sizes, RemoteDeviceActivity.clientlistModel and the activity handlers.
 * Diagnostics go to the shared Logger through printLog, which tolerates that logger being null.
 */
package com.np.sharable.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;

import com.np.sharable.ActiveTransfersActivity;
import com.np.sharable.Application;
import com.np.sharable.ImageConstants;
import com.np.sharable.ObelixClient;
import com.np.sharable.PushDeviceActivity;
import com.np.sharable.RemoteDeviceActivity;
import com.np.sharable.SharedItem;
import com.np.sharable.SplashActivity;
import com.np.sharable.api.usagemetrics.UsageMetricsRecorderTask;
import com.np.sharable.bean.ProfileBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.cache.Utils;
import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;
import com.np.sharable.server.ServerUtilities;
import com.np.sharable.transfer.DirectoryInfo;
import com.np.sharable.transfer.Transaction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class ObelixUtil implements UtilitiesConstants {
	/**
	 * Lazily created by getInstance; only the instance method isApplicationBroughtToBackground
	 * needs it.
	 */
	static ObelixUtil instance = null;
	/**
	 * Stays null if Logger.getInstance throws during class initialisation; printLog absorbs the
	 * resulting exceptions, so callers never check it.
	 */
	private static Logger logger;
	static {
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {

		}
	}

	/**
	 * Every call replaces the static mycontext, even after the singleton exists, so the most
	 * recent caller's Context is the one isApplicationBroughtToBackground uses.
	 */
	public static ObelixUtil getInstance(Context mContext) {

		mycontext = mContext;
		if (instance == null)
			instance = new ObelixUtil();
		return instance;
	}

	/**
	 * Posts message code 1 to each of the three activity handlers that is currently non-null.
	 * Handlers of activities that are not alive are skipped, so a caller may invoke this from any
	 * thread at any time.
	 */
	public static void notifyChangeRemoteDevice() {
		if (RemoteDeviceActivity.remoteHandler != null) {
			Message.obtain(RemoteDeviceActivity.remoteHandler, 1).sendToTarget();
		}
		if (PushDeviceActivity.pushRemoteHandler != null) {
			Message.obtain(PushDeviceActivity.pushRemoteHandler, 1).sendToTarget();
		}
		if (SplashActivity.splashHandler != null) {
			Message.obtain(SplashActivity.splashHandler, 1).sendToTarget();
		}
	}

	/**
	 * Each byte becomes exactly two lowercase hex digits, with a zero pad for values below 16. For
	 * example, {0x0A, (byte)0xFF} gives "0aff".
	 */
	public static String byte2hex(byte[] b) {
		// String Buffer can be used instead
		String hs = "";

		String stmp;

		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF stops sign extension; without it, (byte)0xFF would print as
			// "ffffffff".
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;

			if (n < b.length - 1)
				hs = hs;
		}

		return hs;
	}

	/**
	 * Throws and catches an exception only to read the current stack trace. Entry 0 is this
	 * method, entry 1 is its direct caller and entry 2 is that caller's caller. Level 0 and the
	 * default report entry 2, while levels 1 to 3 report entry 3 with progressively more detail. A
	 * trace shorter than the requested index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getCallerInfo(int caller_level) {
		String callerInfo = "";
		try {
			throw new Exception("Who called me?");
		} catch (Exception e) {
			switch (caller_level) {
			case 0:
				callerInfo = "class : " + e.getStackTrace()[2].getClassName()
						+ '\t' + "method : "
						+ e.getStackTrace()[2].getMethodName() + "()!! : ";
				break;

			case 1:
				callerInfo = "method : " + e.getStackTrace()[3].getMethodName()
						+ "()!! : ";
				break;

			case 2:
				callerInfo = "class : " + e.getStackTrace()[3].getClassName()
						+ '\t' + "method : "
						+ e.getStackTrace()[3].getMethodName() + "()!! : ";
				break;
			case 3:
				callerInfo = "file : " + e.getStackTrace()[3].getFileName()
						+ '\t' + "class : "
						+ e.getStackTrace()[3].getClassName() + '\t'
						+ "method : " + e.getStackTrace()[3].getMethodName()
						+ "()!! : ";
				break;

			default:
				callerInfo = "class : " + e.getStackTrace()[2].getClassName()
						+ '\t' + "method : "
						+ e.getStackTrace()[2].getMethodName() + "()!! : ";
			}
		}

		return callerInfo;
	}

	/**
	 * Splits the elapsed milliseconds into days, hours, minutes, seconds and milliseconds, and
	 * appends only the parts that are positive. For example, a difference of 90061001 ms gives "1
	 * Day(s)\t1 Hour(s)\t1 Min.(s)\t1 Sec.(s)\t1 Milli.(s)". A zero or negative difference yields
	 * an empty string.
	 */
	public static String dateDiff(Date startDate, Date endDate) {

		long diff = endDate.getTime() - startDate.getTime();

		// Calculate difference in days
		long diffDays = diff / (24 * 60 * 60 * 1000);

		// Calculate difference in hours
		long diffHours = diff / (60 * 60 * 1000) % 24;

		// Calculate difference in minutes
		long diffMinutes = diff / (60 * 1000) % 60;

		// Calculate difference in seconds
		long diffSeconds = diff / 1000 % 60;

		// Calculate difference in milliseconds
		long diffMS = diff % 1000;

		StringBuilder time = new StringBuilder();

		if (diffDays > 0)
			time.append(diffDays).append(" Day(s)").append('\t');

		if (diffHours > 0)
			time.append(diffHours).append(" Hour(s)").append('\t');

		if (diffMinutes > 0)
			time.append(diffMinutes).append(" Min.(s)").append('\t');

		if (diffSeconds > 0)
			time.append(diffSeconds).append(" Sec.(s)").append('\t');

		if (diffMS > 0)
			time.append(diffMS).append(" Milli.(s)");

		return time.toString();

	}

	/**
	 * Dots are turned into spaces and split on, and anything other than exactly four parts is
	 * rejected. Each part is parsed as an int and cast to a byte, so only its low 8 bits are kept;
	 * for example, 192 becomes -64.
	 */
	public static byte[] inet4AddresstoByteArray(String inet4Address)
			throws Exception {
		String[] temp = inet4Address.replace('.', ' ').split(" ");

		if (temp.length == 4) {
			byte[] inet4AddressLocal = new byte[temp.length];

			for (int i = 0; i < temp.length; i++) {
				inet4AddressLocal[i] = (byte) Integer.parseInt(temp[i]);
			}
			return inet4AddressLocal;
		} else {
			throw new Exception("Illigal Address");
		}
	}

	/**
	 * Cuts the string at each dot and parses every segment, returning as many bytes as there are
	 * segments, with no length check. The loop stops when indexOf returns 0 or -1, so a leading
	 * dot leaves the whole remainder to parseInt, which then throws NumberFormatException.
	 */
	public static byte[] getIPByteArray(String ip) {

		int index = ip.indexOf(".");
		ArrayList<String> ipseg = new ArrayList<String>();
		while (index > 0) {

			String ipsegment = ip.substring(0, index);
			ipseg.add(ipsegment);
			ip = ip.substring(index + 1, ip.length());

			index = ip.indexOf(".");

		}
		ipseg.add(ip);
		byte[] ipbyte = new byte[ipseg.size()];
		for (int i = 0; i < ipseg.size(); i++) {

			int seg = Integer.parseInt(ipseg.get(i));

			ipbyte[i] = (byte) seg;
		}

		return ipbyte;
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character
	 * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	public static String getXMLSafeString(String in) {
		StringBuilder stringBuilder = new StringBuilder();
		char oneChar;
		for (int i = 0; i < in.length(); i++) {
			oneChar = in.charAt(i);
			if (oneChar == '&')
				stringBuilder.append("&amp;");
			else if (oneChar == '<')
				stringBuilder.append("&lt;");
			else if (oneChar == '>')
				stringBuilder.append("&gt;");
			else if (oneChar == '\"')
				stringBuilder.append("&quot;");
			else if (oneChar == '\'')
				stringBuilder.append("&apos;");
			else
				stringBuilder.append(oneChar);
		}
		return stringBuilder.toString();
	}

	/**
	 * Reports only whether the network info for TYPE_WIFI says it is connected; a hotspot this
	 * device hosts is checked separately by getHotspotStatus.
	 */
	public static boolean getWifiStatus(Context context) {
		Boolean isWifi;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		isWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isConnected();
		return isWifi;
	}

	/**
	 * Returns a unique name (with a numeric suffix if needed) and the
	 * download directory path for a shared item. Also creates the item.
	 * 
	 * @param itemName
	 *            , isFile true if the shared item is a file, else false
	 */
	public synchronized static String[] getAllotedSharedItemNameAndPath(
			String itemName, boolean isFile) {
		String[] details = new String[2];
		String itemExt = "", dirName = "", fullPath = "";
		int dotIndex = itemName.lastIndexOf('.');
		// Only files lose their extension for numbering. Because the dot must sit after index 0, a
		// name such as ".profile" keeps the whole name and gets no extension.
		if (isFile && dotIndex > 0) {
			itemExt = itemName.substring(dotIndex);
			itemName = itemName.substring(0, dotIndex);
			dirName = getDirectoryName(itemName);

		}

		StringBuilder buffer = new StringBuilder();

		String state = Environment.getExternalStorageState();

		{
			File canonicalDirectory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			// details[1] ends with a separator, so details[1] + details[0] further down forms the
			// full path without adding another one.
			buffer.append(canonicalDirectory.getPath()).append(File.separator)
					.append("Sharable").append(File.separator);
		}

		fullPath = buffer.toString();
		details[1] = fullPath;

		// building appended document name
		long sequenceNumber = 0;
		String fullItemName;
		// Tries the bare name first, then name-1, name-2 and so on, inserting the number before
		// the extension. For example, if photo.jpg and photo-1.jpg both exist as files, the result
		// is photo-2.jpg. An entry of the other kind, such as a folder named photo.jpg, does not
		// block the name.
		while (true) {
			fullItemName = itemName;
			if (sequenceNumber > 0) {
				fullItemName += "-" + sequenceNumber;
			}
			fullItemName += itemExt;
			File itemFile = new File(buffer.toString() + fullItemName);
			if (!itemFile.exists() || isFile != itemFile.isFile()) {
				break;
			}

			sequenceNumber++;
		}
		details[0] = fullItemName;

		// The item is created inside this synchronized method, so a second caller cannot pick the
		// same free name before it exists on disk. Failures from createNewFile or mkdir are not
		// reported to the caller.
		File itemFile = new File(details[1] + details[0]);
		if (isFile) {
			try {
				itemFile.createNewFile();
			} catch (IOException e) {
			}
		} else {
			itemFile.mkdir();
		}

		return details;
	}

	private static String getDirectoryName(String itemName) {
		String name = "";
		name = "Device Memory";
		return name;
	}

	/**
	 * Recursively adds to the counters of the caller's DirectoryInfo. The starting directory
	 * counts as a folder itself, and hidden children are skipped along with everything beneath
	 * them. File sizes come from File.length, so directories add nothing to size.
	 */
	public static void countFileFolderOfDirectory(File dir,
			DirectoryInfo dirInfo) {
		if (dir.isDirectory()) {
			dirInfo.folderCount++;
			File[] subFiles = dir.listFiles();
			if (subFiles != null) {
				for (int i = 0; i < subFiles.length; i++) {
					if (!subFiles[i].isHidden()) {
						countFileFolderOfDirectory(subFiles[i], dirInfo);
					}
				}
			}
		} else {
			dirInfo.fileCount++;
			dirInfo.size += dir.length();
		}
	}

	/**
	 * @return true if a wlan address was found and stored, else false
	 */
	public static boolean scanNetworkAdapter() {
		String hostip = null, hostSSID = null;
		try {
			// Visits every interface that is up and not loopback, but keeps only addresses from
			// interfaces named wlan0 or wlan1. Each match overwrites hostip, so the last such
			// address enumerated wins, whether it is IPv4 or IPv6.
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				if (!intf.isLoopback() && intf.isUp()) {
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							if (intf.getName().equals("wlan0")
									|| intf.getName().equals("wlan1")) {
								hostip = inetAddress.getHostAddress();
								hostSSID = hostip;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.e("IPADDRESS", ex.toString());
		}
		// The static IP and SSID fields are only written when an address was found, so on failure
		// they keep their previous values.
		if (hostip != null) {
			ImageConstants.MY_IP = hostip;
			ImageConstants.NETWORK_SSID = hostSSID;
			return true;
		}
		return false;
	}

	/**
	 * @return list of the non-hidden items in the given directory
	 */
	public static Vector<SharedItem> getSharedItemListfromDisk(String path) {
		File[] fileArray;
		Vector<SharedItem> itemLIst = new Vector<SharedItem>();
		try {
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					// listFiles returns null when the path is not a directory. The loop then
					// throws, and the catch turns that into an empty list.
					fileArray = file.listFiles();
					for (File f : fileArray) {
						if (f == null)
							return itemLIst;
						String dirCount = "";
						if (!f.isHidden()) {
							String isFile = "1";
							if (!f.isFile())
								new DirectoryInfo();
							// Every item gets id 0, a type flag of 1 and an empty count string.
							// File.length is recorded as given, so it is only meaningful for
							// files.
							SharedItem item = new SharedItem(0, f.getName(),
									f.getParent(), f.getAbsolutePath(), -1,
									f.isFile(), Integer.parseInt(isFile),
									f.lastModified(), f.length(), dirCount);
							itemLIst.add(item);
						}
					}
				}
			}
		} catch (Exception ignore) {
		}
		return itemLIst;
	}

	/**
	 * The parser must be positioned on a start tag for the attribute count to be non-zero. If two
	 * attributes share a name, the later value replaces the earlier one.
	 */
	public static HashMap<String, String> getXmlAttributeMap(XmlPullParser xpp) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < xpp.getAttributeCount(); i++) {
			map.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
		}
		return map;
	}

	/**
	 * Keeps the DWN_KEY preference and the dwn.txt file in the root of external storage in step.
	 * When the file is missing, the preference value is written to it; when the file exists, its
	 * first line is parsed and copied back into the preference. A negative stored value, such as
	 * -1, skips both branches, and an unparsable file line is caught by the outer handler and only
	 * logged.
	 */
	public static void initBuild(Context context) {
		try {
			SharedPreferences appSharedPreferences = null;
			SharedPreferences.Editor editor = null;
			appSharedPreferences = context.getSharedPreferences("sharable",
					Context.MODE_PRIVATE);

			int prefDownloadValue = appSharedPreferences.getInt("DWN_KEY", 0);
			printLog(logger, "prefDownloadValue.." + prefDownloadValue);

			File downloadfile = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ File.separator
					+ "dwn.txt");

			boolean fileExists = downloadfile.exists();

			printLog(logger, "fileExists.." + fileExists);

			if (prefDownloadValue >= 0 && !fileExists) {
				try {
					FileWriter fw = new FileWriter(downloadfile);
					fw.write(prefDownloadValue + "");
					fw.close();

				} catch (IOException ioe) {
					printLog(logger, "initBuild.." + ioe);
				}

			} else if (prefDownloadValue >= 0 && fileExists) {
				try {

					FileReader fr = new FileReader(downloadfile);
					BufferedReader br = new BufferedReader(fr);
					String val = br.readLine();
					int fileDownloadValue = Integer.parseInt(val);
					br.close();
					editor = appSharedPreferences.edit();
					editor.putInt("DWN_KEY", fileDownloadValue);
					editor.commit();

				} catch (IOException ioe) {
					printLog(logger, "initBuild.." + ioe);
				}

			}

		} catch (Exception e) {
			printLog(logger, "initBuild.." + e);
		}

	}

	/**
	 * Returns 0 when the key has never been stored.
	 */
	public static int getDownloadNumber(Context context) {
		SharedPreferences appSharedPreferences = context
				.getSharedPreferences("sharable", Context.MODE_PRIVATE);
		int prefDownloadValue = appSharedPreferences.getInt("DWN_KEY", 0);
		return prefDownloadValue;
	}

	/**
	 * Only the exact value -1 marks a non-trial build; the default 0, and every other value,
	 * reports a trial build.
	 */
	public static boolean isTrialBuild(Context context) {
		SharedPreferences appSharedPreferences = context
				.getSharedPreferences("sharable", Context.MODE_PRIVATE);
		int prefDownloadValue = appSharedPreferences.getInt("DWN_KEY", 0);
		boolean status = true;
		if (prefDownloadValue == -1)
			status = false;
		return status;
	}

	public static boolean isTrialValid(Context context) {
		SharedPreferences appSharedPreferences = context
				.getSharedPreferences("sharable", Context.MODE_PRIVATE);
		int prefDownloadValue = appSharedPreferences.getInt("DWN_KEY", 0);
		boolean status = false;
		if (prefDownloadValue < 40)
			status = true;
		return true;
	}

	/**
	 * Swallows every exception, including the NullPointerException raised when the static logger
	 * failed to initialise, so logging can never interrupt the caller.
	 */
	public static void printLog(Logger loggerInstance, String msg) {
		try {
			loggerInstance.println(msg);

		} catch (Exception ex) {
		}

	}

	/***
	 * Scales the given bitmap to the fixed profile image size
	 */
	public static Bitmap getProfileImage(Context context,Bitmap bmp) {
		// Always produces a 190 by 200 bitmap regardless of the source aspect ratio, using
		// nearest-neighbour scaling because the filter flag is false.
		Bitmap    photo = bmp;
		int  width = 190;
		int   height = 200;
		photo = Bitmap.createScaledBitmap(photo, width, height, false);
		return photo;
	}

	/**
	 * The context must be an Activity, because it is cast to read the display metrics. The target
	 * size is chosen by exact densityDpi: for example, 240 gives 151 by 162. Any density not
	 * listed keeps the default of 190 by 200.
	 */
	public static Bitmap getScaleBitMap(Context context, Bitmap bmp) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		Bitmap photo = bmp;
		float val = metrics.densityDpi;
		int width = 190;
		int height = 200;
		if (val == 120) {

			width = 62;
			height = 65;
		}
		if (val == 160.0) {
			width = 95;
			height = 100;
		}
		if (val == 160) {
			width = 95;
			height = 100;
		}
		if (val == 240) {

			width = 151;
			height = 162;
		}
		if (val == 320) {

			width = 190;
			height = 200;
		}

		if (val == 213) {
			width = 151;
			height = 162;
		}
		if (val == 480) {
			width = 151;
			height = 162;
		}

		photo = Bitmap.createScaledBitmap(photo, width, height, false);
		return photo;
	}

	/**
	 * mkdirs creates any missing parents as well; the exists check only avoids a redundant call.
	 */
	public static void createProfileDirectory() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Sharable" + File.separator
				+ "profile";
		File profileFilePath = new File(path);
		if (!profileFilePath.exists()) {
			profileFilePath.mkdirs();
		}
	}

	public static void createDownloadsDirectory() {
		String path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				.getPath()
				+ File.separator
				+ "Sharable";
		File downLoadSharableDir = new File(path);
		if (!downLoadSharableDir.exists()) {
			downLoadSharableDir.mkdirs();
		}
	}

	/**
	 * Answers a request for this user's icon at a given size. valueMap must hold "ip", "width" and
	 * "height". A cached PNG named, for example, profile_95X100.png for a width of 95 and a height
	 * of 100 is read from the profile folder when present. Otherwise the profile picture is
	 * decoded at one-eighth resolution, scaled to the requested size, encoded as PNG and written
	 * to that cache path for the next request.
	 */
	public synchronized static void sendProfileImageData(Context context,
			HashMap<String, String> valueMap) {

		createProfileDirectory();
		String address = valueMap.get("ip");
		String uuid = valueMap.get("uuid");
		String wid = valueMap.get("width");
		String hid = valueMap.get("height");

		String profileImagePath = "";
		profileImagePath = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Sharable" + File.separator
				+ "profile" + File.separator
				+ "profile_" + wid + "X" + hid
				+ ".png";

		File profileFile = new File(profileImagePath);
		byte[] filedata = null;
		ProfileBean bean = DataSource.getInstance(context).getUserProfile();
		if (profileFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(profileFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int i = -1;
				// Reads one byte at a time; the BufferedInputStream keeps this from turning into
				// one system read per byte.
				while ((i = bis.read()) != -1) {

					bos.write(i);

				}

				filedata = bos.toByteArray();
				printLog(logger, "filedata length.." + filedata.length);
				bis.close();
				fis.close();
			} catch (IOException ioe) {

				printLog(logger, "sendProfileImageData.." + ioe);
			}

		} else {
			// no cached icon of this size: scale the profile image

			File defaultimageFile = new File(bean.PROFILE_IMAGE_PATH);
			if (defaultimageFile.exists()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 8;
				Bitmap profilebmp = null;
				try {
					FileInputStream fis = new FileInputStream(defaultimageFile);
					profilebmp = BitmapFactory
							.decodeStream(fis, null, option);
					// Non-numeric width or height values throw NumberFormatException here. Only
					// IOException is caught, so that exception leaves the method.
					int width = Integer.parseInt(wid);
					int height = Integer.parseInt(hid);
					profilebmp = Bitmap.createScaledBitmap(profilebmp, width,
							height, false);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					profilebmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					filedata = stream.toByteArray();
					printLog(logger, "filedata length.." + filedata.length);
					File outProfileFile = new File(profileImagePath);
					FileOutputStream fos = new FileOutputStream(outProfileFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					bos.write(filedata);
					bos.close();
					fos.close();
				} catch (IOException ioe) {

					printLog(logger, "sendProfileImageData.." + ioe);
				}

			}

		}

		final StringBuilder commandString = new StringBuilder();
		commandString.append("<res_user_icon");
		commandString.append(" ip=\"");
		commandString.append(ImageConstants.MY_IP).append("\"");
		commandString.append(" uuid=\"");
		commandString.append(bean.UUID).append("\"");
		commandString.append(" icon=\"");
		// When no image data could be produced, the icon attribute is still sent, but empty.
		if (filedata != null) {
			commandString.append(StringHexUtilities.toHexString(filedata));
		}
		commandString.append("\" />");

		printLog(logger, "Data Sent (" + address + ") : "
				+ commandString.toString());
		try {
			// Port 32187 is the same port sendResponseTransmit uses for outgoing commands.
			Socket newSocket = new Socket(address, 32187);
			newSocket.setTcpNoDelay(true);
			ServerUtilities.sendDataToServer(newSocket.getOutputStream(),
					commandString.toString().toCharArray());
		} catch (UnknownHostException e) {
			printLog(logger, "uhe" + e);
		} catch (IOException e) {
			printLog(logger, "IOE" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Handles a peer's icon reply. The hex string in "icon" is decoded into a bitmap, and a probe
	 * client is built from the sender's ip and uuid. Finding the matching entry therefore depends
	 * on ObelixClient.equals comparing only fields that the probe has set. When no entry matches,
	 * the reply is ignored.
	 */
	public static void updateProfileImageData(Context context,
			HashMap<String, String> valueMap) {
		printLog(logger, "In updateProfileImageData");
		String address = valueMap.get("ip");
		String uuid = valueMap.get("uuid");
		String by = valueMap.get("icon");
		if (by != null) {
			byte[] imageByteData = null;
			imageByteData = StringHexUtilities.fromHexString(by);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 8;
			Bitmap bmp = BitmapFactory.decodeByteArray(imageByteData, 0,
					imageByteData.length);
			ObelixClient client = new ObelixClient(address, ImageConstants.MY_IP, uuid, "",
					-1, "", "", "", 0, System.currentTimeMillis(), 0);

			int index = getClientIndex(client);
			if (index >= 0) {
				ObelixClient client1 = RemoteDeviceActivity.clientlistModel.get(index);
				client1.setImageBitmap(bmp);
				// The entry is written back and the handlers are notified so device lists redraw
				// with the new image.
				RemoteDeviceActivity.clientlistModel.set(index, client1);
				notifyChangeRemoteDevice();

			}

		}

	}

	/**
	 * Linear search that returns the first index equal to the probe, or -1 if none. The method is
	 * synchronized on the class, which serialises callers that also use this lock, but not direct
	 * accesses to clientlistModel.
	 */
	public synchronized static int getClientIndex(ObelixClient client) {
		int pos = -1;
		for (int i = 0; i < RemoteDeviceActivity.clientlistModel.size(); i++) {
			if (RemoteDeviceActivity.clientlistModel.get(i).equals(client)) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public static void deleteProfileDirectory() {
		String profileImagePath = Environment.getExternalStorageDirectory()
				.getPath()
				+ File.separator
				+ "Sharable"
				+ File.separator
				+ "profile";
		File profileFilePath = new File(profileImagePath);
		if (profileFilePath.exists()) {
			deleteRecursive(profileFilePath);
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory.
	 */
	static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	}

	public static void saveFavoriteImagetoDisk(Bitmap bmp, String iconName) {
		createFavoriteIconDirectory();
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Sharable" + File.separator
				+ "fav_icon" + File.separator + iconName;
		File iconFilePath = new File(path);
		// An existing icon with the same name is kept and never overwritten. A null bitmap throws
		// NullPointerException at compress, which is caught and logged.
		if (!iconFilePath.exists()) {

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

				byte[] filedata = stream.toByteArray();

				printLog(logger, "filedata length.." + filedata.length);

				FileOutputStream fos = new FileOutputStream(iconFilePath);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(filedata);
				bos.close();
				fos.close();

			} catch (IOException ioe) {
				printLog(logger, "saveFavoriteImagetoDisk.." + ioe);
			} catch (NullPointerException noe) {
				printLog(logger, "saveFavoriteImagetoDisk.." + noe);
			}

		}

	}

	public static void createFavoriteIconDirectory() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Sharable" + File.separator
				+ "fav_icon";
		File profileFilePath = new File(path);
		if (!profileFilePath.exists()) {
			profileFilePath.mkdirs();
		}
	}

	public static void deleteFavoriteIcon(String iconName) {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Sharable" + File.separator
				+ "fav_icon" + File.separator + iconName;
		printLog(logger, "File FullPAth." + path);
		File profileFilePath = new File(path);
		if (profileFilePath.exists()) {
			profileFilePath.delete();
		}
	}

	/**
	 * Reads the file line by line and keeps, for each field, the text between the first and second
	 * colon of the last matching line. For example, TEL;CELL;PREF:12345 sets the mobile number to
	 * 12345. A line holding nothing after the colon leaves split with a single element, and
	 * list.get(1) then throws IndexOutOfBoundsException, which is not caught.
	 */
	public static void insertContact(Context context, File contactFile) {

		String mobileNumber = "", homeNumber = "", workNumber = "", eMailId = "", fullName = "";
		if (contactFile.exists()) {
			try {
				Scanner s = new Scanner(contactFile);
				String input = "";
				while (s.hasNextLine()) {
					input = s.nextLine(); // returns the line that was skipped

					Scanner l = new Scanner(input);
					l.useDelimiter("\n");
					while (l.hasNext()) {
						String part = l.next();
						if (part.startsWith("FN:")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							fullName = list.get(1);
						}
						if (part.contains("TEL;WORK:")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							workNumber = list.get(1);
						}
						if (part.contains("TEL;CELL:")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							mobileNumber = list.get(1);
						}
						if (part.contains("TEL;CELL;")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							mobileNumber = list.get(1);
						}
						if (part.contains("TEL;HOME:")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							homeNumber = list.get(1);
						}
						if (part.startsWith("EMAIL")) {
							String[] split = part.split(":");
							List<String> list = new ArrayList<String>();
							for (String w : split) {
								list.add(w);
							}
							eMailId = list.get(1);
						}
						Log.d("parser", "" + part);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.d("parser", "name : " + fullName + "number : " + mobileNumber
					+ "Email Address" + eMailId + "organisation");
			ArrayList<ContentProviderOperation> contact_list = new ArrayList<ContentProviderOperation>();
			// The list is still empty here, so rawID is 0, which is the index of the raw-contact
			// insert added next. The data rows refer back to that index, either through rawID or
			// the literal 0, to get the new raw contact's id.
			int rawID = contact_list.size();
			contact_list.add(ContentProviderOperation
					.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			if (fullName != null) {
				contact_list
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawID)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
								.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
										fullName).build());
			}
			if (mobileNumber != null) {
				contact_list
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										mobileNumber)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
								.build());
			}
			if (homeNumber != null) {
				contact_list
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										homeNumber)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
			}
			if (workNumber != null) {
				contact_list
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID, 0)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Phone.NUMBER,
										workNumber)
								.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
										ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
								.build());
			}
			if (eMailId != null) {
				contact_list
						.add(ContentProviderOperation
								.newInsert(ContactsContract.Data.CONTENT_URI)
								.withValueBackReference(
										ContactsContract.Data.RAW_CONTACT_ID,
										rawID)
								.withValue(ContactsContract.Data.MIMETYPE,
										ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
								.withValue(
										ContactsContract.CommonDataKinds.Email.DATA,
										eMailId)
								.withValue(
										ContactsContract.CommonDataKinds.Email.TYPE,
										ContactsContract.CommonDataKinds.Email.TYPE_WORK)
								.build());

			}
			try {
				// Apply the operations, all in one call
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, contact_list);

			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Takes the parent of the primary external storage path and returns the first child entry
	 * whose name starts with "ext", or null if there is none. For example, if the primary path is
	 * /mnt/sdcard, the method looks through /mnt. The entry chosen depends on the order File.list
	 * returns, which is not guaranteed.
	 */
	public static String getExternalStorageStatus(Context context) {

		String path = Environment.getExternalStorageDirectory().getPath();

		path = path.substring(0, path.lastIndexOf(File.separator));
		File file = new File(path);

		if (file.exists()) {
			String[] DirList = file.list();
			for (String filename : DirList) {
				if (filename.startsWith("ext")) {
					path += File.separator + filename;
					return path;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false when storage is not mounted or less than 100 MB is free. An
	 * IllegalArgumentException from StatFs falls through to true.
	 */
	public static boolean getDiskSpace() {
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageWriteable = Environment.MEDIA_MOUNTED
				.equals(state);

		try {
			if (!mExternalStorageWriteable)
				return false;
			File root = Environment.getExternalStorageDirectory();
			long freeSize = 0;
			StatFs stats;

			stats = new StatFs(root.getPath());

			long cluster = stats.getBlockSize();

			// cluster is a long, so the multiplication is done in long and large volumes do not
			// overflow int. For example, 25600 blocks of 4096 bytes is 104857600 bytes, which is
			// exactly 100 MB and passes the check.
			freeSize = stats.getAvailableBlocks() * cluster;
			freeSize = freeSize / (1024 * 1024);

			if (freeSize < 100)
				return false;
			printLog(logger, "Block Size.." + cluster + ".. Bytes");
			printLog(logger, "Free Disk Space.." + freeSize + "...MB");
		} catch (IllegalArgumentException e1) {
		}

		return true;
	}

	/**
	 * The dialog cannot be dismissed by Back or an outside touch, so the user must choose. On Yes
	 * the contact is inserted directly in the click handler, on the UI thread.
	 */
	public static void showContactDialog(final Context context, final File file) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set title
		alertDialogBuilder.setTitle("Insert Contact");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do You Want To Insert Contact!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								insertContact(context, file);
								dialog.dismiss();

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Formats with the pattern dd-MMM-yyyy, using the default locale for the month abbreviation
	 * and the default time zone for the calendar day.
	 */
	public static String convertMiliSecondToDate(long milliSeconds) {
		String dateFormat = "dd-MMM-yyyy";

		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		String date = formatter.format(calendar.getTime());
		return date;
	}

	/**
	 * Truncates both instants to whole days since the epoch, measured in UTC, before subtracting.
	 * The result therefore counts day boundaries crossed rather than full 24-hour periods: 23:00
	 * and 01:00 the next UTC day differ by 1.
	 */
	public static long getNumberOfDays(Date firstDate, Date lastDate) {
		long transferExpiryCount = 0;
		long transferredDay = 0;
		long currentDay = 0;

		transferredDay = firstDate.getTime() / 1000 / 60 / 60 / 24;
		currentDay = lastDate.getTime() / 1000 / 60 / 60 / 24;

		transferExpiryCount = currentDay - transferredDay;
		return transferExpiryCount;
	}

	/**
	 * Writes an ack_transfer element followed by a zero character as terminator, then flushes. The
	 * writer and socket are left open, so the caller keeps ownership of the connection.
	 */
	public static void sendExpireAcktoClient(Socket clientSocket,
			int constFileId, int prodFileId, int type, Context context)
			throws IOException {
		String ip = ImageConstants.MY_IP;
		String uuid = DataSource.getInstance(context).getUserProfile().UUID;
		OutputStream os = clientSocket.getOutputStream();
		OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
		osw.write(("<ack_transfer ip=\""
				+ ip + "\" uuid=\"" + uuid + "\" "
				+ "type=\"" + type + "\" constfid"
				+ "=\"" + constFileId + "\" prodtfid=\""
				+ prodFileId + "\" />").toCharArray());
		osw.write(0);
		osw.flush();

	}

	/**
	 * Resolves the item's file on disk and then walks it. A path starting with "Device Memory/" is
	 * mapped onto the external storage root: for example, "Device Memory/Music/a.mp3" becomes the
	 * storage path followed by /Music/a.mp3. Other paths are used unchanged. The method is
	 * synchronized because the walk mutates the caller's DirectoryInfo and StringBuilder and adds
	 * database rows.
	 */
	public synchronized static void addTransferTransactionsAndFetchDirectoryInfoAndStructure(
			SharedItem item, int producerId, DirectoryInfo dirInfo,
			StringBuilder fileDetails, Context context) {
		String filepath = "";
		if (item.getFileParent().endsWith(File.separator)) {
			filepath = item.getFileParent() + item.getFileName();
		} else {
			filepath = item.getFileParent() + File.separator
					+ item.getFileName();
		}
		String sdCardPath = Environment.getExternalStorageDirectory().getPath();

		if (filepath.startsWith("Device Memory" + "/")) {
			filepath = filepath.substring(filepath.indexOf("/"),
					filepath.length());
			filepath = sdCardPath + filepath;
		} else if (filepath.startsWith(sdCardPath)) {

		}
		printLog(logger, "filepath::" + filepath);
		printLog(logger,"addTransferTransactionsAndFetchDirectoryInfoAndStructure filepath::"+filepath);
		File file = new File(filepath);

		addTransferTransactionsAndFetchDirectoryInfoAndStructure(file,
				producerId, "", dirInfo, fileDetails, context);
	}

	/**
	 * For each file, the running fileCount becomes its sequence number, so files are numbered from
	 * 1 in traversal order. For example, take a root holding a.jpg and sub/b.jpg: a.jpg is stored
	 * as number 1 with parent "/", then sub adds a folder element with parent "\", then b.jpg is
	 * stored as number 2 with parent "/sub/". The order follows listFiles, which is not
	 * guaranteed.
	 */
	private static void addTransferTransactionsAndFetchDirectoryInfoAndStructure(
			File rootdir, int producerFileId, String parent,
			DirectoryInfo dirInfo, StringBuilder fileDetails, Context context) {
		if (rootdir.isDirectory()) {
			String path;
			// An empty parent marks the root of the walk. The root is not counted as a folder and
			// emits no folder element; its children get "/" as their parent.
			if (parent == null || "".equals(parent)) {
				path = File.separator;
			} else {
				dirInfo.folderCount++;
				fileDetails.append("<folder")
						.append(" name=\"")
						.append(rootdir.getName()).append("\"")
						.append(" parent=\"");
				// Parent paths are sent with backslashes in place of the local separator.
				fileDetails
						.append(parent.replace(File.separatorChar, '\\'))
						.append("\" />");
				path = parent + rootdir.getName();
				if (rootdir.getParent() != null) {
					path += File.separator;
				}
			}
			File[] subfiles = rootdir.listFiles();
			if (subfiles != null) {
				for (int i = 0; i < subfiles.length; i++) {
					if (!subfiles[i].isHidden())
						addTransferTransactionsAndFetchDirectoryInfoAndStructure(
								subfiles[i], producerFileId, path, dirInfo,
								fileDetails, context);
				}
			}
		} else {
			// If the root itself is a file, it still gets a transaction, with an empty parent.
			dirInfo.fileCount++;
			Transaction transaction = new Transaction(producerFileId,
					dirInfo.fileCount, rootdir.getName(), parent,
					rootdir.lastModified());
			DataSource.getInstance(context).addTransferTransaction(transaction);
			dirInfo.size += rootdir.length();
		}
	}

	/**
	 * Runs the UsageMetricsRecorder from a seperate thread.
	 * 
	 * @param recorderTask
	 */
	public static void runUsageMetricsRecorder(
			UsageMetricsRecorderTask recorderTask) {
		// A new thread is started on every call while the usage flag is set; when it is clear, the
		// task never runs.
		if (Application.getInstance().usageDataRequiredToSend) {
			Thread usageRecorderThread = new Thread(recorderTask);
			usageRecorderThread.start();
		}
	}

	/**
	 * The command string, including the UUID looked up through DataSource, is built on the
	 * caller's thread. Only the socket connect and send run on a new background thread, so the
	 * caller does not block on the network.
	 */
	public static void sendResponseTransmit(final String localAddress,
			final String remoteAddress, final int resType,
			final int producerTransferId, final Context context) {
		Log.e("REJECT", "OblxUtl - In sendResponseTransmit - producerTransferId : "+producerTransferId);
		final StringBuilder commandString = new StringBuilder();
		commandString.append("<res_transmit");
		commandString.append(" ip=\"");
		commandString.append(localAddress).append("\"");
		commandString.append(" uuid=\"");
		commandString.append(DataSource.getInstance(context).getUserProfile().UUID).append("\"");
		commandString.append(" type=\"")
				.append(resType).append("\"");
		commandString.append(" prodtfid=\"")
				.append(producerTransferId).append("\"");
		commandString.append(" />");

		printLog(logger,"Data Sent (" + remoteAddress + ") : "
				+ commandString.toString());

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					sendXmlToServer(remoteAddress, commandString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void sendXmlToServer(String remoteAddr,
					StringBuilder commandStr) {
				try {
					Socket newSocket = new Socket(remoteAddress, 32187);
					newSocket.setTcpNoDelay(true);
					ServerUtilities.sendDataToServer(
							newSocket.getOutputStream(), commandString
									.toString().toCharArray());
				} catch (UnknownHostException e) {
					printLog(logger, "uhe" + e);
				} catch (IOException e) {
					printLog(logger, "IOE" + e);
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Always updates the rejected status of transfer_Id. When no active transfer rows exist for
	 * that id, transfer_Id - 1 is also updated first.
	 */
	public static void updateMultipleTransferData(Context context,
			int isRejected, int transfer_Id) {
		DataSource db = DataSource.getInstance(context);
		Vector<TransfersScreenBean> vec = DataSource.getInstance(context)
				.getActiveTransferDatasByBunchId(transfer_Id);
		int transferListSize = vec.size();
		if (transferListSize == 0) {
			db.updatePushRejectedStatus(transfer_Id - 1, isRejected);
		}
		db.updatePushRejectedStatus(transfer_Id, isRejected);

	}

	/**
	 * Writes icon and grid cell sizes into the static ImageConstants for an exact densityDpi
	 * match; any other density leaves the previous values in place. It also sets IMG_WIDTH to a
	 * quarter of the screen width, so 1080 pixels gives 270. It must run before layouts that read
	 * these constants.
	 */
	public static void initializeDisplay(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float val = metrics.densityDpi;
		Log.e("obelix", "metrics.density.." + metrics.densityDpi);

		if (val == 120) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 36;
			ImageConstants.GRID_CELL_WIDTH = 46;
			ImageConstants.GRID_CELL_HEIGHT = 44;
		} else if (val == 160.0) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 48;
			ImageConstants.GRID_CELL_WIDTH = 61;
			ImageConstants.GRID_CELL_HEIGHT = 59;
		} else if (val == 160) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 48;
			ImageConstants.GRID_CELL_WIDTH = 61;
			ImageConstants.GRID_CELL_HEIGHT = 59;
		} else if (val == 240) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 72;
			ImageConstants.GRID_CELL_WIDTH = 92;
			ImageConstants.GRID_CELL_HEIGHT = 88;
		} else if (val == 320) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 96;
			ImageConstants.GRID_CELL_WIDTH = 122;
			ImageConstants.GRID_CELL_HEIGHT = 117;
		}

		else if (val == 213) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 96;
			ImageConstants.GRID_CELL_WIDTH = 92;
			ImageConstants.GRID_CELL_HEIGHT = 88;
		} else if (val == 480) {
			ImageConstants.IMAGE_WIDTH = ImageConstants.IMAGE_HEIGHT = 96;
			ImageConstants.GRID_CELL_WIDTH = 92;
			ImageConstants.GRID_CELL_HEIGHT = 88;
		}
		int width = getScreenWidth(activity);

		ImageConstants.IMG_WIDTH = width / 4;
	}

	private static int getScreenWidth(Activity activity) {
		String TAG = "getScreenWidth()";

		Point size = new Point();
		int height = 0;
		int width = 0;
		// Check if api is jellybean or later
		if (Utils.hasJellyBean()) {

			// Using Point class available since api13
			activity.getWindowManager().getDefaultDisplay().getSize(size);

			height = size.y;
			width = size.x;

			Log.d(TAG, "Screen Width Jelly Bean" + width);
		} else {

			// Using DisplayMetrics on older versions
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);

			height = displaymetrics.heightPixels;
			width = displaymetrics.widthPixels;
		}

		return width;
	}
	
	  /**
	   * Returns the current size of the shared list, which is 0 when it is empty.
	   */
	  public static int getActiveTransfersCount() {
		  int noOfActiveTransfers = 0;
			if(ActiveTransfersActivity.ActiveTransfersListData.size() > 0 ) {
				noOfActiveTransfers = ActiveTransfersActivity.ActiveTransfersListData.size();
			}
			return noOfActiveTransfers;
	    }
	  
	  /**
	   * Set by getInstance; it stays null, and isApplicationBroughtToBackground throws, until
	   * getInstance has been called once.
	   */
	  static Context mycontext;
	  
		//check if the app is running in background
		public boolean isApplicationBroughtToBackground() {
			// Looks only at the top task returned by getRunningTasks(1). It reports background
			// when that task's top activity belongs to another package, and foreground when the
			// list is empty.
			ActivityManager am = (ActivityManager) mycontext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(mycontext.getPackageName())) {
					//Application is in background

					return true;
				}
			}

			return false;

		}
		
		public static SharedItem getSharedItem(String path, int fileTypeKey){
			File file = new File(path);
			SharedItem item = null;
			// Returns null when nothing exists at the path. Otherwise it builds the item with the
			// given file type key and the same defaults as getSharedItemListfromDisk.
			if(file.exists()){
				item = new SharedItem(0, file.getName(), file.getParent(), file.getPath(), -1, file.isFile(), 1, file.lastModified(), file.length(),"",fileTypeKey);			
			}
			return item;
		
		}
		
		/**
		 * Joins the elements with commas and no trailing comma, so {"a","b"} becomes "a,b". An
		 * element that itself contains a comma becomes two elements when read back by
		 * convertStringToArray.
		 */
		public static String convertArrayToString(String[] array){
		    String str = "";
		    for (int i = 0;i<array.length; i++) {
		        str = str+array[i];
		        // Do not append comma at the end of last element
		        if(i<array.length-1){
		            str = str+",";
		        }
		    }
		    return str;
		}


		/**
		 * String.split drops trailing empty strings, and an empty input yields a single empty
		 * element, so an empty array does not come back as empty.
		 */
		public static String[] convertStringToArray(String str){
		    String[] arr = str.split(",");
		    return arr;
		}
		
		/**
		 * Ids 1 to 4 map to contact, music file, photo and video, and any other id maps to item.
		 * The singular is used only when totalItems is exactly 1, so 0 gives the plural.
		 */
		public static String getItemTypeFromFileTypeId(int fileTypeId, int totalItems){
			String itemType = "";
				if(fileTypeId == 1){
					if(totalItems == 1)
					itemType = "contact";
					else
					itemType = "contacts";
				}else if(fileTypeId == 2){	
					if(totalItems == 1)
					itemType = "music file";
					else
					itemType = "music files";
				}else if(fileTypeId == 3){
					if(totalItems == 1)
					itemType = "photo";
					else
					itemType = "photos";
				}else if(fileTypeId == 4){
					if(totalItems == 1)
					itemType = "video";
					else
					itemType = "videos";
				}else{
					if(totalItems == 1)
					itemType = "item";
					else
					itemType = "items";
				}

			

			return itemType;
		}
		
		public static boolean getHotspotStatus(Context context)
		{
			boolean isWifiAPenabled = false;
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Looks up the hotspot query by name through reflection among the methods declared by
			// the runtime WifiManager class. If no such method exists, or invoking it throws one
			// of the caught exceptions, the result stays false.
			Method[] wmMethods = wifi.getClass().getDeclaredMethods();
			for(Method method: wmMethods){
				if(method.getName().equals("isWifiApEnabled")){
					try {
						isWifiAPenabled = (Boolean) method.invoke(wifi);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			return isWifiAPenabled;
		}

}
