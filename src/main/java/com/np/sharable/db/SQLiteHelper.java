/*
 * Defines and maintains the app's local SQLite database through Android's SQLiteOpenHelper. String
 * constants name the tables and nearly all columns. One builder method per table assembles a
 * CREATE TABLE IF NOT EXISTS statement and runs it, and onCreate calls all nine builders on a
 * fresh install. When a database at version 2 or lower is opened at version 3, onUpgrade saves the
 * first PROFILE row into a ProfileBean, drops and rebuilds PROFILE, TRANSFER and MY_LOF, adds
 * FAVORITE if absent, and writes the saved profile back. Each builder catches its own SQL failure,
 * so one failing table does not stop the others.
 */
package com.np.sharable.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.np.sharable.bean.ProfileBean;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * File name passed to SQLiteOpenHelper, which keeps the database under this name in the app's
	 * private databases directory.
	 */
	public final static String DATABASE_NAME = "Obelix.db";

	/**
	 * Schema version handed to the superclass at construction. When it is higher than the version
	 * stored in the file, SQLiteOpenHelper calls onUpgrade on the next open, and onUpgrade only
	 * acts when moving from 2 or lower to exactly 3.
	 */
	public static int DATABASE_VERSION = 3;

	public final static String TABLE_PROFILE = "PROFILE";

	public final static String FIELD_UUID = "UUID";

	public final static String FIELD_NAME = "NAME";

	public final static String FIELD_IMAGE = "IMAGE";

	public final static String FIELD_PROFILE_IMAGE_PATH = "PROFILE_IMAGE_PATH";

	public final static String FIELD_IMAGE_NO = "IMAGE_NO";

	/**
	 * Column used by both PROFILE and FAVORITE. Changing this string would stop reads of databases
	 * already created with it.
	 */
	public final static String FIELD_PLATFROM_NAME = "PLATFROM_NAME";

	public final static String FIELD_PROFILE_REVISION_NO = "PROFILE_REVISION_NO";

	public final static String FIELD_LOF_REVISION_NO = "LOF_REVISION_NO";

	public final static String FIELD_CLOCK_STAMP = "CLOCK_STAMP";

	public final static String TABLE_ADAPTERS = "ADAPTERS";

	public final static String FIELD_IPV4_ADDRESS = "IPV4_ADDRESS";

	public final static String FIELD_LOF_XML_DATA = "LOF_XML_DATA";

	public final static String FIELD_NETWORK_SSID = "NETWORK_SSID";

	public final static String TABLE_HANDSHAKE = "HANDSHAKE";

	public final static String FIELD_CLIENT_ID = "CLIENT_ID";

	public final static String FIELD_ADAPTER_IPV4_ADDRESS = "ADAPTER_IPV4_ADDRESS";

	public final static String FIELD_PLATFORM = "PLATFORM";

	public final static String FIELD_VERSION = "VERSION";

	public final static String FIELD_CHUNK_SIZE = "CHUNK_SIZE";

	public final static String TABLE_CLIENTS_LOF = "CLIENTS_LOF";

	public final static String FIELD_FILE_ID = "FILE_ID";

	public final static String FIELD_BASE_FILE_ID = "BASE_FILE_ID";

	public final static String FIELD_FILE_NAME = "FILE_NAME";

	public final static String FIELD_FILE_TYPE = "FILE_TYPE";

	public final static String FIELD_TYPE = "TYPE";

	public final static String FIELD_PARENT_PATH = "PARENT_PATH";

	public final static String FIELD_IS_FILE = "IS_FILE";

	public final static String FIELD_LAST_MODIFIED = "LAST_MODIFIED";

	public final static String FIELD_SIZE = "SIZE";

	public final static String FIELD_REVISION_NO = "REVISION_NO";

	public final static String TABLE_TRANSACTION = "MYTRANSACTION";

	public final static String FIELD_TRANSACTION_ID = "TRANSACTION_ID";

	public final static String FIELD_TRANSFER_ID = "TRANSFER_ID";

	public final static String FIELD_FILE_SEQ_NO = "FILE_SEQ_NO";

	public final static String FIELD_RECEIVED_CHUNKS = "RECEIVED_CHUNKS";

	public final static String FIELD_TOTAL_CHUNKS = "TOTAL_CHUNKS";

	public final static String TABLE_TRANSFER = "TRANSFER";

	public final static String FIELD_STATUS = "STATUS";

	public final static String FIELD_CLIENT_TRANSFER_ID = "CLIENT_TRANSFER_ID";

	public final static String FIELD_CLIENT_UUID = "CLIENT_UUID";

	public final static String FIELD_CLIENT_NAME = "CLIENT_NAME";

	public final static String FIELD_CLIENT_CHUNK_SIZE = "CLIENT_CHUNK_SIZE";

	/**
	 * Same string as FIELD_FILE_TYPE. TRANSFER uses this constant and declares the column as text,
	 * while MY_LOF declares FILE_TYPE as INTEGER.
	 */
	public final static String FILE_TYPE = "FILE_TYPE";

	public final static String FIELD_NO_OF_FOLDERS = "NO_OF_FOLDERS";

	public final static String FIELD_FILE_NO_OR_CHUNK_NO = "FILE_NO_OR_CHUNK_NO";

	public final static String FIELD_NO_OF_FILES_OR_NO_OF_CHUNKS = "NO_OF_FILES_OR_NO_OF_CHUNKS";

	public final static String FIELD_BASE_TRANSFER_ID = "BASE_TRANSFER_ID";

	public final static String TABLE_MY_LOF = "MY_LOF";

	public final static String FIELD_ACCESS_LEVEL = "ACCESS_LEVEL";

	public final static String FIELD_ASSET_URL = "ASSET_URL";

	public final static String TABLE_FAVORITE = "FAVORITE";

	public final static String FIELD_STATUS_LAST_MODIFIED = "STATUS_LAST_MODIFIED";

	public final static String FIELD_TOTAL_SIZE = "TOTAL_SIZE";

	public final static String TABLE_MY_TEMP_LOF = "MY_TEMP_LOF";

	Context context;

	public SQLiteHelper(Context context) {
		// Passes a null cursor factory, so the default cursor is used. Nothing is opened here:
		// SQLiteOpenHelper opens the file and runs onCreate or onUpgrade on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file has no schema yet. No table declares a foreign key, so the order
		// of these calls carries no constraint, and each builder traps its own error.
		createProfileTable(db);
		createHandshakeTable(db);
		createAdaptersTable(db);
		createClientsLOFTable(db);
		createMyLOFTable(db);
		createMyTempLOFTable(db);
		createTransferTable(db);
		createTransactionTable(db);
		createFavoriteTable(db);
	}

	public void createProfileTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();

		buffer.append("create table if not exists ");
		buffer.append(TABLE_PROFILE);
		buffer.append("(");

		// AUTOINCREMENT keeps ids from being reused after deletes. restoreProfileTable leaves id
		// out, so the reinserted profile gets a fresh one.
		buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		buffer.append(FIELD_UUID);
		// SQLite ignores the length in VARCHAR(n) and gives the column text affinity, so longer
		// values are stored without truncation.
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_IMAGE);
		buffer.append(" BLOB,");
		buffer.append(FIELD_PROFILE_IMAGE_PATH);
		buffer.append(" TEXT,");

		buffer.append(FIELD_IMAGE_NO);
		buffer.append(" INTEGER DEFAULT 0,");
		buffer.append(FIELD_PLATFROM_NAME);
		buffer.append(" VARCHAR(100),");
		buffer.append(FIELD_PROFILE_REVISION_NO);
		buffer.append(" INTEGER,");
		buffer.append(FIELD_LOF_REVISION_NO);
		buffer.append(" INTEGER,");

		buffer.append(FIELD_CLOCK_STAMP);
		// When an insert omits this column, SQLite fills it with the current UTC time as text.
		// This is how the restored profile gets its stamp.
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		// A failed statement is logged and swallowed, so onCreate and onUpgrade carry on with the
		// next step.
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation Exception:" + e.getMessage());
		}
	}

	public void createAdaptersTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_ADAPTERS);
		buffer.append("(");

		// No primary key is declared, so several rows may hold the same address. SQLite still
		// gives each row a hidden rowid.
		buffer.append(FIELD_IPV4_ADDRESS);
		buffer.append(" VARCHAR(15),");
		buffer.append(FIELD_LOF_XML_DATA);
		buffer.append(" BLOB DEFAULT NULL,");
		buffer.append(FIELD_NETWORK_SSID);
		buffer.append(" VARCHAR(200),");

		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");

		buffer.append(");");
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation Adapter Exception:" + e.getMessage());
		}
	}

	public void createHandshakeTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_HANDSHAKE);
		buffer.append("(");

		buffer.append(FIELD_CLIENT_ID);
		// CLIENT_ID is this table's key and SQLite generates it on insert. CLIENTS_LOF has a
		// column of the same name but no foreign key, so the database neither links nor cascades
		// between the two.
		buffer.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

		buffer.append(FIELD_ADAPTER_IPV4_ADDRESS);
		buffer.append(" VARCHAR(15),");

		buffer.append(FIELD_IPV4_ADDRESS);
		buffer.append(" VARCHAR(15),");

		buffer.append(FIELD_UUID);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_IMAGE);
		buffer.append(" BLOB,");

		buffer.append(FIELD_LOF_REVISION_NO);
		buffer.append(" INTEGER,");

		buffer.append(FIELD_PROFILE_REVISION_NO);
		buffer.append(" INTEGER,");

		buffer.append(FIELD_PLATFORM);
		buffer.append(" VARCHAR(50) NULL,");

		buffer.append(FIELD_VERSION);
		buffer.append(" VARCHAR(50) NULL,");

		buffer.append(FIELD_CHUNK_SIZE);
		// NUMBER(18) is not a native SQLite type. The name gives the column NUMERIC affinity and
		// the precision is ignored, so values are kept as integers or reals as they arrive.
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");

		buffer.append(")");
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation Hanshake Exception:" + e.getMessage());
		}
	}

	public void createClientsLOFTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_CLIENTS_LOF);
		buffer.append("( ");

		buffer.append(FIELD_CLIENT_ID);
		// NOT NULL, but with no key or uniqueness, so many rows can share one CLIENT_ID.
		buffer.append(" INTEGER NOT NULL,");

		buffer.append(FIELD_FILE_ID);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_BASE_FILE_ID);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(250) NULL,");
		buffer.append(FIELD_TYPE);
		buffer.append(" VARCHAR(10) NULL,");

		buffer.append(FIELD_PARENT_PATH);
		buffer.append(" VARCHAR(2500) NULL,");

		buffer.append(FIELD_IS_FILE);
		buffer.append(" VARCHAR(5) NULL,");

		buffer.append(FIELD_LAST_MODIFIED);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_SIZE);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_REVISION_NO);
		buffer.append(" NUMBER(9) NULL,");
		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		// Any exception is caught without logging. A failure here leaves nothing in the log, and
		// creation continues.
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {

		}

	}

	public void createMyLOFTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_MY_LOF);
		buffer.append("( ");

		buffer.append(FIELD_FILE_ID);
		// FILE_ID is generated on insert. MY_LOF is dropped and rebuilt in onUpgrade, which also
		// removes its autoincrement counter, so both its rows and its ids start over.
		buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");

		buffer.append(FIELD_BASE_FILE_ID);
		buffer.append(" INTEGER NULL,");

		// MY_LOF stores FILE_TYPE as INTEGER. MY_TEMP_LOF has the same columns except this one, so
		// copying rows between the two must leave it out or supply it.
		buffer.append(FIELD_FILE_TYPE);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(250) NULL,");
		buffer.append(FIELD_TYPE);
		buffer.append(" VARCHAR(10) NULL,");

		buffer.append(FIELD_PARENT_PATH);
		buffer.append(" VARCHAR(2500) NULL,");

		buffer.append(FIELD_ASSET_URL);
		buffer.append(" VARCHAR(2500) NULL,");
		buffer.append(FIELD_IS_FILE);
		buffer.append(" VARCHAR(5) NULL,");

		buffer.append(FIELD_ACCESS_LEVEL);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_LAST_MODIFIED);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_SIZE);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_REVISION_NO);
		buffer.append(" NUMBER(9) NULL,");
		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {

		}

	}

	/**
	 * onUpgrade neither drops nor creates this table, so on an upgraded database it exists only if
	 * it was already there. The same holds for HANDSHAKE, ADAPTERS, CLIENTS_LOF and MYTRANSACTION.
	 */
	public void createMyTempLOFTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_MY_TEMP_LOF);
		buffer.append("( ");

		buffer.append(FIELD_FILE_ID);
		buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");

		buffer.append(FIELD_BASE_FILE_ID);
		buffer.append(" INTEGER NULL,");
		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(250) NULL,");
		buffer.append(FIELD_TYPE);
		buffer.append(" VARCHAR(10) NULL,");

		buffer.append(FIELD_PARENT_PATH);
		buffer.append(" VARCHAR(2500) NULL,");

		buffer.append(FIELD_ASSET_URL);
		buffer.append(" VARCHAR(2500) NULL,");
		buffer.append(FIELD_IS_FILE);
		buffer.append(" VARCHAR(5) NULL,");

		buffer.append(FIELD_ACCESS_LEVEL);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_LAST_MODIFIED);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_SIZE);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_REVISION_NO);
		buffer.append(" NUMBER(9) NULL,");
		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation createMyTempLOFTable Exception:" + e.getMessage());
		}

	}

	/**
	 * TRANSFER is dropped and rebuilt by onUpgrade, so stored transfers are lost when the database
	 * moves to version 3.
	 */
	public void createTransferTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_TRANSFER);
		buffer.append("(");

		// PK
		buffer.append(FIELD_TRANSFER_ID);
		buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		buffer.append(FIELD_TYPE);
		buffer.append(" VARCHAR(5) NULL,");

		buffer.append(FIELD_STATUS);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_CLIENT_TRANSFER_ID);
		buffer.append(" INTEGER NULL,");
		buffer.append(FIELD_CLIENT_UUID);
		buffer.append(" VARCHAR(50) NULL,");
		buffer.append(FIELD_CLIENT_NAME);
		buffer.append(" VARCHAR(50) NULL,");
		buffer.append(FIELD_CLIENT_CHUNK_SIZE);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_FILE_ID);
		buffer.append(" INTEGER,");
		buffer.append(FIELD_FILE_NAME);
		buffer.append(" VARCHAR(250) NULL,");
		buffer.append(FILE_TYPE);
		buffer.append(" VARCHAR(5) NULL,");
		buffer.append(FIELD_IS_FILE);
		buffer.append(" VARCHAR(5) NULL,");

		buffer.append(FIELD_LOF_REVISION_NO);
		// DEFAULT '0' is a text literal, but NUMERIC affinity converts it, so an omitted value is
		// stored as the integer 0.
		buffer.append(" NUMBER(9) DEFAULT '0' NULL,");

		buffer.append(FIELD_PARENT_PATH);
		buffer.append(" VARCHAR(2500) NULL,");

		buffer.append(FIELD_NO_OF_FOLDERS);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_FILE_NO_OR_CHUNK_NO);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_NO_OF_FILES_OR_NO_OF_CHUNKS);
		buffer.append(" INTEGER NULL,");

		buffer.append(FIELD_TOTAL_SIZE);
		buffer.append(" NUMBER(18),");
		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL,");

		buffer.append(FIELD_BASE_TRANSFER_ID);
		// The text default '0' likewise becomes the integer 0 under INTEGER affinity. This is the
		// last column, so it has no trailing comma.
		buffer.append(" INTEGER DEFAULT '0'");
		buffer.append(");");
		// Logs the full CREATE statement at info level before running it.
		Log.i("obelix", "trans::" + buffer.toString());
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation createTransferTable Exception:" + e.getMessage());
		}
	}

	public void createTransactionTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_TRANSACTION);
		buffer.append("(");

		// PK
		buffer.append(FIELD_TRANSACTION_ID);
		buffer.append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
		// NOT NULL but not a declared foreign key. A transaction row must name a transfer id, yet
		// SQLite does not check that the TRANSFER row exists, and it does not remove the
		// transaction row when that transfer is deleted.
		buffer.append(FIELD_TRANSFER_ID);
		buffer.append(" INTEGER NOT NULL,");

		buffer.append(FIELD_FILE_SEQ_NO);
		buffer.append(" INTEGER NULL,");
		buffer.append(FIELD_FILE_NAME);
		buffer.append(" VARCHAR(250) NULL,");

		buffer.append(FIELD_PARENT_PATH);
		buffer.append(" VARCHAR(2500) NULL,");

		buffer.append(FIELD_LAST_MODIFIED);
		buffer.append(" NUMBER(18) NULL,");

		buffer.append(FIELD_RECEIVED_CHUNKS);
		buffer.append(" INTEGER NULL,");
		buffer.append(FIELD_TOTAL_CHUNKS);
		buffer.append(" INTEGER NULL,");
		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");

		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation createTransactionTable Exception:" + e.getMessage());
		}
	}

	/**
	 * Called from onCreate and from onUpgrade. In onUpgrade, IF NOT EXISTS means the call adds the
	 * table only when the older database lacks it and leaves existing favorites untouched.
	 */
	public void createFavoriteTable(SQLiteDatabase db) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("create table if not exists ");
		buffer.append(TABLE_FAVORITE);
		buffer.append("(");

		buffer.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		buffer.append(FIELD_UUID);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_NAME);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_IPV4_ADDRESS);
		buffer.append(" VARCHAR(50),");
		buffer.append(FIELD_ADAPTER_IPV4_ADDRESS);
		buffer.append(" VARCHAR(50),");

		buffer.append(FIELD_IMAGE_NO);
		buffer.append(" INTEGER DEFAULT 0,");
		buffer.append(FIELD_PLATFROM_NAME);
		buffer.append(" VARCHAR(100),");
		buffer.append(FIELD_STATUS);
		// STATUS and PROFILE_REVISION_NO default to 0, so inserts that omit them read back as 0
		// rather than NULL.
		buffer.append(" INTEGER DEFAULT 0,");
		buffer.append(FIELD_STATUS_LAST_MODIFIED);
		buffer.append(" NUMBER(18),");
		buffer.append(FIELD_PROFILE_REVISION_NO);
		buffer.append(" INTEGER DEFAULT 0,");

		buffer.append(FIELD_CLOCK_STAMP);
		buffer.append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL");
		buffer.append(");");
		try {
			db.execSQL(buffer.toString());
		} catch (Exception e) {
			Log.i("obelix", "Creation Exception:" + e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from version 2 or lower to exactly 3 is handled. Any other pair of
		// versions leaves the schema as it is.
		if (oldVersion <= 2 && newVersion == 3) {
			// Queries every PROFILE row but keeps only the first. If the table is empty, the bean
			// keeps its constructor values and the restore below still inserts a row built from
			// them.
			Cursor cursor = db.query(TABLE_PROFILE, null, null, null, null, null, null);
			ProfileBean user = new ProfileBean();
			if (cursor.moveToFirst()) {
				user.UUID = cursor.getString(cursor.getColumnIndex(FIELD_UUID));
				user.NAME = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
				user.IMAGE = cursor.getBlob(cursor.getColumnIndex(FIELD_IMAGE));
				user.imageNo = cursor.getInt(cursor.getColumnIndex(FIELD_IMAGE_NO));
				try {
					// If the older table has no such column, getColumnIndex returns -1 and the
					// read throws. The catch stores an empty path instead, so the upgrade can go
					// on.
					user.PROFILE_IMAGE_PATH = cursor.getString(cursor.getColumnIndex(FIELD_PROFILE_IMAGE_PATH));
				} catch (Exception e) {
					user.PROFILE_IMAGE_PATH = "";
				}
				user.platefrom = cursor.getString(cursor.getColumnIndex(FIELD_PLATFROM_NAME));
				user.PROFILE_REVISION_NO = cursor.getInt(cursor.getColumnIndex(FIELD_PROFILE_REVISION_NO));
				user.LOF_REVISION_NO = cursor.getInt(cursor.getColumnIndex(FIELD_LOF_REVISION_NO));
				// CLOCK_STAMP is read here, but restoreProfileTable does not write it, so the
				// rebuilt row takes its insert time from the column default.
				user.CLOCK_STAMP = cursor.getLong(cursor.getColumnIndex(FIELD_CLOCK_STAMP));
			}
			cursor.close();

			db.execSQL("DROP TABLE IF EXISTS PROFILE");
			createProfileTable(db);

			// Drops the three tables rebuilt by this version. The other tables keep their rows
			// through the upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSFER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_LOF);

			createProfileTable(db);
			createTransferTable(db);
			createMyLOFTable(db);
			createFavoriteTable(db);

			// The saved profile is written back last, once PROFILE exists again with its current
			// columns.
			restoreProfileTable(db, user);

		}
	}

	/**
	 * Inserts one PROFILE row from the bean and leaves id and CLOCK_STAMP to the table's
	 * autoincrement and default. Null bean fields are written as NULL, and insert returns -1
	 * rather than throwing when the row is rejected.
	 */
	public void restoreProfileTable(SQLiteDatabase db, ProfileBean bean) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(FIELD_UUID, bean.UUID);
		contentValues.put(FIELD_NAME, bean.NAME);
		contentValues.put(FIELD_IMAGE, bean.IMAGE);
		contentValues.put(FIELD_PROFILE_IMAGE_PATH, bean.PROFILE_IMAGE_PATH);
		contentValues.put(FIELD_IMAGE_NO, bean.imageNo);
		contentValues.put(FIELD_PLATFROM_NAME, bean.platefrom);
		contentValues.put(FIELD_PROFILE_REVISION_NO, bean.PROFILE_REVISION_NO);
		contentValues.put(FIELD_LOF_REVISION_NO, bean.LOF_REVISION_NO);
		db.insert(TABLE_PROFILE, null, contentValues);
	}
}
