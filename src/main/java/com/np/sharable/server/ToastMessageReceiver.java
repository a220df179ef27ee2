package com.np.sharable.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows as a toast the message ("msg") of the broadcast
 * {@link ServerChannel#BROADCAST_TRANSFER_STATUS} that the servers, the
 * transfers and the database send.
 * 
 */
public class ToastMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, intent.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
	}
}
