/*
 * Mutable static fields shared across the app: image and grid dimensions starting at 0, three kind
 * codes 1 to 3, this device's IP and SSID, and Vectors of threads and integers. ClientListModel
 * compares MY_IP to skip the local client.
 */
package com.np.sharable;

import java.util.Vector;

public class ImageConstants {
	public static int IMAGE_WIDTH = 0;
	public static int IMAGE_HEIGHT = 0;

	public static int HOME_SCREEN_IMAGE_WIDTH = 0;
	public static int HOME_SCREEN_IMAGE_HEIGHT = 0;

	public static int GRID_CELL_WIDTH = 0;
	public static int GRID_CELL_HEIGHT = 0;

	public static int IMG_WIDTH = 0;
	public static int IMG_HEIGHT = 0;

	public static int MINI_KIND = 1;
	public static int FULL_SCREEN_KIND = 2;
	public static int MICRO_KIND = 3;
	
	public static String MY_IP="";
	public static String NETWORK_SSID="";
	public static Vector<Thread> FinderThread=new Vector<Thread>();
	public static Vector<Thread> IsAliveThread=new Vector<Thread>();
	public static Vector<Integer> LOFTraverse=new Vector<Integer>();
	
	
}
