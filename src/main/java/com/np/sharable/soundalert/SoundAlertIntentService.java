/*
 * Plays the bundled sonar sound once, on the service's worker thread, each time an intent is
 * handled.
 */
package com.np.sharable.soundalert;

import android.app.IntentService;
import android.content.Intent;
import android.media.MediaPlayer;

import com.np.sharable.R;

public class SoundAlertIntentService extends IntentService
{
    /**
     * Overwritten on every handled intent, so it holds only the latest player.
     */
    public static MediaPlayer player;
    
    public SoundAlertIntentService()
    {
        super("SoundAlertIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        player = MediaPlayer.create(this, R.raw.sonar);
        player.setLooping( false);
        player.start();
    }
    
}
