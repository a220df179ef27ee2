/*
 * On its worker thread, reads the serialized "client" extra from each incoming intent and opens
 * AskFriendOptionActivity with that client in a new task.
 */
package com.np.sharable.server;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.np.sharable.AskFriendOptionActivity;
import com.np.sharable.ObelixClient;

/*
 * This service will start the ask friend option dialog UI
 */
public class FavouriteIntentService extends IntentService {

	public FavouriteIntentService() {
		super("Fav");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		// Intents without extras are dropped.
		if (extras != null) {
			ObelixClient client = (ObelixClient) extras.getSerializable("client");
			Intent intentAskFaviorite = new Intent(new Intent(FavouriteIntentService.this, AskFriendOptionActivity.class));
			Bundle options = new Bundle();
			
			options.putSerializable("client", client);
			intentAskFaviorite.putExtras(options);
			// A service has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed; adding
			// MULTIPLE_TASK starts a fresh task for each request instead of reusing one.
			intentAskFaviorite.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentAskFaviorite);
		}	
		
	}

}
