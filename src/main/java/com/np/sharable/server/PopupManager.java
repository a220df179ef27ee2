package com.np.sharable.server;

/**
 * 
 * Singleton class to manage popup counts
 * 
 */
public class PopupManager {

	public final int MAX_PUSH_POPUP_COUNT = 5;
	private int popupCount = 0;

	// Private constructor prevents instantiation from other classes
	private PopupManager() {
	}

	public static PopupManager getInstance() {
		return PopupManagerHolder.INSTANCE;
	}

	/**
	 * SingletonHolder is loaded on the first execution of
	 * Singleton.getInstance() or the first access to SingletonHolder.INSTANCE,
	 * not before.
	 */
	private static class PopupManagerHolder {
		private static final PopupManager INSTANCE = new PopupManager();
	}

	public void increasePopupCount() {
		popupCount += 1;
	}

	public void decreasePopupCount() {
		popupCount -= 1;
	}

	public int getPopupCount() {
		return popupCount;
	}

}
