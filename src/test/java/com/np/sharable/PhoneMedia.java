package com.np.sharable;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.widget.ListView;

import com.np.sharable.db.DataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone for the tests: its media store and contacts (rows kept by content URI path; a query
 * answers the columns it asks for and ignores its selection; a contact's vCard is "FN:" + its
 * lookup key), files on its storage, and the user's way into My device.
 */
public class PhoneMedia extends ContentProvider {

	/**
	 * Rows are kept by URI path and shared by both authorities. Only install clears them.
	 */
	static final Map<String, List<Map<String, Object>>> rows = new HashMap<String, List<Map<String, Object>>>();

	/** A new phone: storage mounted, no media, no contacts, a fresh app database. */
	public static void install() throws Exception {
		rows.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One class serves both authorities, so media store and contacts queries all land in query
		// below.
		Robolectric.setupContentProvider(PhoneMedia.class, "media");
		Robolectric.setupContentProvider(PhoneMedia.class, "com.android.contacts");
		ReceivedTransfer.resetApp();
	}

	/** Adds a row under uri; keysAndValues are column, value pairs. */
	public static void add(Uri uri, Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		// Arguments come in pairs. An odd count fails at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// Rows are matched by exact path, so a query URI with an id appended finds none of them.
		if (!rows.containsKey(uri.getPath())) {
			rows.put(uri.getPath(), new ArrayList<Map<String, Object>>());
		}
		rows.get(uri.getPath()).add(row);
	}

	/** Writes a small file at path under the phone's storage. */
	public static File file(String path) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Creates the parent folders such as DCIM or Music first.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	/** First start: the home screen, where the user taps Share; answers My device with its categories. */
	static MyDeviceActivity openMyDevice() throws Exception {
		final SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the first run rebuilds MY_LOF in the background
		RemoteDevice.until(() -> DataSource.getInstance(home).getRefreshLOF() != null && !DataSource.getInstance(home).getRefreshLOF().isAlive());
		home.findViewById(R.id.share_imv).performClick();
		Intent open = Shadows.shadowOf(home).getNextStartedActivity();
		final MyDeviceActivity myDevice = Robolectric.buildActivity(MyDeviceActivity.class, open).setup().get();
		RemoteDevice.until(() -> ((ListView) myDevice.findViewById(android.R.id.list)).getChildCount() == 4);
		return myDevice;
	}

	/** Taps the category at position in My device's list. */
	static void openCategory(MyDeviceActivity myDevice, int position) {
		ListView categories = (ListView) myDevice.findViewById(android.R.id.list);
		categories.performItemClick(categories.getChildAt(position), position, position);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// An unknown path gives an empty cursor, not null.
		List<Map<String, Object>> list = rows.containsKey(uri.getPath()) ? rows.get(uri.getPath()) : new ArrayList<Map<String, Object>>();
		if (projection == null) {
			// With no projection, the columns are those of the first row. On an empty list the
			// cursor has just _id.
			projection = list.isEmpty() ? new String[] { "_id" } : list.get(0).keySet().toArray(new String[0]);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Map<String, Object> row : list) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				// A column a row doesn't have is returned as null.
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
		try {
			// Each call writes a new temp file in the cache dir, holding "FN:" plus the URI's last
			// path segment. Any failure is rethrown unchecked.
			File card = File.createTempFile("card", ".vcf", RuntimeEnvironment.getApplication().getCacheDir());
			FileOutputStream out = new FileOutputStream(card);
			out.write(("FN:" + uri.getLastPathSegment()).getBytes("UTF-8"));
			out.close();
			return new AssetFileDescriptor(ParcelFileDescriptor.open(card, ParcelFileDescriptor.MODE_READ_ONLY), 0, card.length());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types. Insert, delete and update change nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
