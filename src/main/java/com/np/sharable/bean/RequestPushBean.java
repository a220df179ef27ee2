package com.np.sharable.bean;

import java.util.ArrayList;

import android.content.Context;

import com.np.sharable.ObelixClient;
import com.np.sharable.SharedItem;

/**
 * Holds a push request: the items to push to a client
 */
public class RequestPushBean {

	public Context context;
	public ObelixClient client;
	public ArrayList<SharedItem> itemToPush;

}
