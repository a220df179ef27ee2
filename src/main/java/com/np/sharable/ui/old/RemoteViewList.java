/*
 * Hands every caller the same lazily created synchronized String-to-Integer map.
 */
package com.np.sharable.ui.old;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteViewList {

	private static Map<String, Integer> remoteViewList = null;

	private RemoteViewList() {
	}

	/**
	 * The class-level lock stops two first callers from each creating a separate map.
	 */
	public synchronized static Map<String, Integer> getInstance() {
		if (remoteViewList == null) {
			remoteViewList = Collections.synchronizedMap(new HashMap<String, Integer>());
		}
		return remoteViewList;
	}
}
