package com.np.sharable.util;

import com.np.sharable.ClientSharedItem;

import java.util.ArrayList;

/**
 * Holds global lists of remote shared items and media type identifiers
 * 
 */
public class RemoteDeviceConstants {

	// Remote Image List
	public static ArrayList<ClientSharedItem> clientImageList = new ArrayList<ClientSharedItem>();

	// Remote Video List
	public static ArrayList<ClientSharedItem> clientVideoList = new ArrayList<ClientSharedItem>();

	// Remote Audio List
	public static ArrayList<ClientSharedItem> clientAudioList = new ArrayList<ClientSharedItem>();

	// Remote Contact List
	public static ArrayList<ClientSharedItem> clientContactList = new ArrayList<ClientSharedItem>();
	
	// Remote Other FileList
	public static ArrayList<ClientSharedItem> clientOtherFileList = new ArrayList<ClientSharedItem>();
	
	// Static variable to identify Image or picture
	public static final int PHOTOS = 0;

	// Static variable to identify video
	public static final int VIDEOS = 1;

	// Static variable to identify music
	public static final int MUSIC = 2;

	// Static variable to identify contact
	public static final int CONTACTS = 3;

	
}
