/*
 * Keeps favorite and unfavorite client UUID lists, loaded once from DataSource when the singleton
 * is first built, plus a list of partial favorites that each carry the time they were last added.
 * Callers get the shared instance through getInstance, which must pass a Context on the first call
 * so the constructor can reach DataSource. Only the partial-favorite list is guarded by lock; the
 * other two lists are read and changed without synchronization.
 */
package com.np.sharable.server;

import android.content.Context;
import android.util.Log;

import com.np.sharable.db.DataSource;
import com.np.sharable.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 
 * State manager for favorite clients
 * 
 */
public class FavoriteClientManager {

	static Context myContext;

	public static final long CLIENT_FAVORITE_RESPONSE_TIMEOUT = 302000;
	/**
	 * The response timeout is larger than the dialog timeout by 2000 (302000 against 300000).
	 */
	public static final long CLIENT_FAVORITE_DIALOG_TIMEOUT = 300000;
	
	public static final int CLIENT_FAVORITE_REQ_RES_TYPE_0 = 0;
	public static final int CLIENT_FAVORITE_REQ_RES_TYPE_1 = 1;
	public static final int CLIENT_FAVORITE_REQ_RES_TYPE_2 = 2;
	
	private List<String> favoriteClients, unfavoriteClients;

	/**
	 * Pairs a UUID with the System.currentTimeMillis() value from its latest addPartialFavorite
	 * call.
	 */
	private class Favorite {
		private String uuid;
		private long clockStamp;

		public Favorite(String uuid, long clockStamp) {
			this.uuid = uuid;
			this.clockStamp = clockStamp;
		}
	}

	private List<Favorite> partialFavoriteClients;
	private final Object lock = new Object();
	private Timer timer;
	private Logger logger;

	private FavoriteClientManager() {
		DataSource data = DataSource.getInstance(myContext);

		favoriteClients = data.getFavoriteClientUUIDs(2);
		unfavoriteClients = data.getFavoriteClientUUIDs(3);
		partialFavoriteClients = new ArrayList<Favorite>();
		try {
			logger = Logger.getInstance(true);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void addClientToFavorite(String uuid) {
		// Adds with no duplicate check, so the same UUID can appear twice and removeFavorite then
		// needs two calls to clear it.
		favoriteClients.add(uuid);
	}

	public void removeFavorite(String uuid) {
		int index = 0;
		for (String uuidIn : favoriteClients) {
			if (uuid.equals(uuidIn)) {
				// The removal inside the for-each is followed at once by break, so the iterator is
				// never advanced after the list changes; only the first match is removed.
				favoriteClients.remove(index);
				break;
			}
			index++;
		}
	}

	/**
	 * Retrieves whether the client with given uuid is unfavorited
	 * 
	 * @param uuid
	 * @return
	 */
	public boolean isClientUnFavorite(String uuid) {
		// uuid must be non-null, since equals is called on it.
		for (String uuidIn : unfavoriteClients) {
			if (uuid.equals(uuidIn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves a clients favorite status(true/false)
	 * 
	 * @param uuid
	 * @return
	 */
	public boolean isClientFavorite(String uuid) {
		for (String uuidIn : favoriteClients) {
			if (uuid.equals(uuidIn)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves the position of given uuid
	 * in <code>partialFavoriteClients</code>
	 * 
	 * @param uuid
	 * @return
	 */
	private int getPartialFavoriteIndex(String uuid) {
		// Returns the first matching position, or -1 when the UUID is absent; both callers hold
		// lock while calling it.
		int index = 0;
		for (Favorite favorite : partialFavoriteClients) {
			if (uuid.equals(favorite.uuid)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	public void addPartialFavorite(String uuid) {
		synchronized (lock) {
			int index = getPartialFavoriteIndex(uuid);
			if (index >= 0) {
				// Replacing the entry keeps each UUID in the list at most once and refreshes its
				// time stamp.
				partialFavoriteClients.set(index, new Favorite(uuid, System.currentTimeMillis()));
			} else {
				partialFavoriteClients.add(new Favorite(uuid, System.currentTimeMillis()));
			}
		}

	}

	public void removePartialFavorite(String uuid) {

		synchronized (lock) {
			int index = getPartialFavoriteIndex(uuid);
			Log.d("test","removePartialFavorite index:: "+index);
			if (index >= 0) {
				partialFavoriteClients.remove(index);
			} 
		}
	}

	public static FavoriteClientManager getInstance(Context context) {
		// myContext is set on every call but read only once, when the holder class first loads and
		// builds INSTANCE; a context passed later has no effect on the existing instance.
		myContext = context;
		return FavoriteClientManagerHolder.INSTANCE;
	}

	/**
	 * SingletonHolder is loaded on the first execution of
	 * Singleton.getInstance() or the first access to SingletonHolder.INSTANCE,
	 * not before.
	 */
	private static class FavoriteClientManagerHolder {
		private static final FavoriteClientManager INSTANCE = new FavoriteClientManager();
	}

}
