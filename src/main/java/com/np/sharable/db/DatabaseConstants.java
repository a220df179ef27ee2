/*
 * Shared integer codes, grouped by subject (profile, adapter, client, client file, file, transfer,
 * access level), that callers pass to pick an operation or a level. The interface holds constants
 * only, with no methods.
 */
package com.np.sharable.db;

public interface DatabaseConstants {


	public static final int DIRECT = 0;

	public static final int INDIRECT = 1;

	/**
	 * The same number recurs across groups: ADD_PROFILE, ADD_ADAPTER, ADD_CLIENT and ADD_FILE are
	 * all 1, and VIEW_FILES equals VIEW_CLIENT_FILES. A code is therefore only unambiguous
	 * together with the group the caller is dispatching on.
	 */
	public static final int ADD_PROFILE = 1;

	public static final int UPDATE_PROFILE = 2;

	public static final int UPDATE_PROFILE_IMAGE = 3;

	public static final int ADD_ADAPTER = 1;

	public static final int REMOVE_ADAPTER = 4;

	public static final int ADD_CLIENT = 1;

	public static final int UPDATE_CLIENT_DETAILS = 2;

	public static final int REMOVE_CLIENT = 5;

	public static final int REMOVE_ADAPTERS_CLIENT = 3;

	public static final int REMOVE_ADAPTERS_CLIENTS_LOF = 2;

	public static final int REMOVE_CLIENTS_LOF = 4;

	public static final int UPDATE_CLIENT_LOF_REVISION_NO = 3;

	public static final int ADD_CONSUMER_TRANSFER = 1;

	public static final int ADD_PRODUCER_TRANSFER = 2;

	public static final int REMOVE_CLIENT_FILE = 3;

	public static final int REMOVE_CLIENT_FILES = 4;

	public static final int UPDATE_CLIENT_FILE = 2;

	public static final int ADD_CLIENT_FILE = 1;

	public static final int ADD_FILE = 1;

	public static final int REMOVE_FILE = 3;

	public static final int REMOVE_FILES = 4;

	public static final int UPDATE_FILE = 2;

	public static final int VIEW_FILES = 5;

	public static final int VIEW_CLIENT_FILES = 5;

	public static final int ADD_TRANSFER_TRANSACTION = 1;

	/**
	 * The four levels run 0 through 3.
	 */
	public static final int ACCESS_LEVEL_0 = 0;

	public static final int ACCESS_LEVEL_1 = 1;

	public static final int ACCESS_LEVEL_2 = 2;

	public static final int ACCESS_LEVEL_3 = 3;

	public static final int REMOVE_ALL_ADAPTER = 5;

	public static final int REMOVE_ALL_CLIENT = 6;

}
