/*
 * Records every row inserted through a content resolver into two parallel public lists and answers
 * the test's lookups by MIME type. Each insert appends the target URI and its values under the
 * provider's lock and hands back a fresh id, while queries, type lookups, deletes and updates do
 * nothing.
 */
package com.np.sharable.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the phone's contacts provider (Robolectric has none; without a provider it only
 * records the operations, unapplied): keeps every insert with its back references resolved.
 */
public class ContactsRecorder extends ContentProvider {

	/**
	 * Entry i of uris and entry i of rows come from the same insert call, so both lists stay the
	 * same length and in insertion order.
	 */
	public final List<Uri> uris = new ArrayList<Uri>();
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		// Returning true reports the provider as created, with nothing to open.
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		uris.add(uri);
		rows.add(values);
		// Ids start at 101: after the first insert rows.size() is 1, so the URI ends in /101, and
		// the next insert gets /102.
		return ContentUris.withAppendedId(uri, 100 + rows.size());
	}

	public synchronized List<ContentValues> rowsOf(String mimeType) {
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues row : rows) {
			// Comparing from mimeType means a row without a "mimetype" value is skipped rather
			// than throwing, but mimeType itself must not be null; matches keep insertion order,
			// so get(0) is the first such row.
			if (mimeType.equals(row.getAsString("mimetype"))) {
				found.add(row);
			}
		}
		return found;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
