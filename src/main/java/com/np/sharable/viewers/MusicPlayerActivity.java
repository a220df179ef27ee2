/*
 * Plays the audio files of one transfer group as a playlist and lets the user delete, share or
 * publish the current file or view the group's transfer details. Callers fill the static
 * listOfTransfersMusicFiles and taransferScreenBeanid before starting it, and onCreate starts
 * index 0 at once. The player, views, list and currentSongIndex are static so that the static
 * playSong, the delete dialog and the detail panel can reach them without an instance. Control
 * flows from taps, list clicks and MediaPlayer completion into playSong, which restarts a 100 ms
 * Handler loop that keeps the labels and seek bar in step with the player.
 */
package com.np.sharable.viewers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.np.sharable.PushDeviceActivity;
import com.np.sharable.PushItemList;
import com.np.sharable.R;
import com.np.sharable.SharedItem;
import com.np.sharable.TransfersActivity;
import com.np.sharable.adapter.MusicPlayerListAdapter;
import com.np.sharable.bean.NotificationMessageBean;
import com.np.sharable.bean.TransfersScreenBean;
import com.np.sharable.db.DataSource;
import com.np.sharable.util.MakePublicTask;
import com.np.sharable.util.ObelixUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class MusicPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Refreshed from the music stream whenever a volume key passes through dispatchKeyEvent.
	 */
	int curVolume = 0;
	AudioManager audioManager;
	Typeface SHARABLE_CUSTOM_FONT = null;
	Typeface SHARABLE_HEADER_TEXT_FONT = null;
	public static LinearLayout shareAndPublicPanelLayout;
	static View view;
	private static Button btnPlay;
	private static Button btnNext;
	private static Button btnPrevious;
	private static SeekBar songProgressBar;
	private static TextView songTitleLabel;
	private static TextView songCurrentDurationLabel;
	private static TextView songTotalDurationLabel;
	/**
	 * One player for the whole screen, reset and reused for every song, and released only in
	 * onDestroy.
	 */
	static MediaPlayer mp;
	public static Vector<TransfersScreenBean> listOfTransfersMusicFiles = null;
	/**
	 * Index of the playing entry in listOfTransfersMusicFiles; next, previous, completion, delete
	 * and share all read it.
	 */
	public static int currentSongIndex = -1;
	public static Context mContext;
	private static TextView emptyMessageView;
	static TextView deviceNameViewcol;
	static TextView datecol;
	static TextView noOffiesTransferViewcol;
	public static TextView myTextView;
	public static ImageView myImageView;
	public static Animation shake;
	/**
	 * Transfer whose group details the info panel shows, used when the list is empty or the info
	 * button is tapped.
	 */
	public static TransfersScreenBean taransferScreenBeanid;
	public static Button publicButton;
	public static Button shareButton;
	public static RelativeLayout buttonLayout;
	private static ImageView deleteButton;
	static TextView totalfilesViewcol;
	static TextView transferdateViewcol;

	public static String emptyMessage;
	private static Handler mHandler = new Handler();
	private static Utilities utils;
	ImageView backButton;
	TextView headerTextView;
	ImageView cancelButton;
	/**
	 * Player controls panel, hidden while the transfer detail panel in view is shown and restored
	 * by the cancel button.
	 */
	static View view2;
	ImageView infoButton;
	public static View line;
	int maxVolume = 0;

	static MusicPlayerListAdapter adapter = null;
	static ListView songListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.music_player_layout_new);
		mContext = MusicPlayerActivity.this;
		headerTextView = (TextView) this.findViewById(R.id.header_text);
		// Looked up before the first use below, since cancel and info handlers toggle these two
		// panels.
		view2 = this.findViewById(R.id.palyer_controls_layout);
		cancelButton = (ImageView) this.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		findViewById(R.id.transferCount).setVisibility(8);
		view = findViewById(R.id.transferdetail_layout);

		deviceNameViewcol = (TextView) this.findViewById(R.id.device_name_col);
		transferdateViewcol = (TextView) this.findViewById(R.id.date_col);
		totalfilesViewcol = (TextView) this.findViewById(R.id.total_files_col);
		noOffiesTransferViewcol = (TextView) this.findViewById(R.id.no_of_transfers_col);
		datecol = (TextView) this.findViewById(R.id.date_col);
		deleteButton = (ImageView) this.findViewById(R.id.delete_button);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(this);
		myTextView = (TextView) this.findViewById(R.id.popnotification);
		myTextView.setVisibility(View.INVISIBLE);
		myImageView = (ImageView) this.findViewById(R.id.notification_icon);
		myImageView.setVisibility(View.INVISIBLE);
		buttonLayout = (RelativeLayout) this.findViewById(R.id.buttonlayout);
		buttonLayout.setVisibility(View.INVISIBLE);

		backButton = (ImageView) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		infoButton = (ImageView) this.findViewById(R.id.infoButton);
		infoButton.setOnClickListener(this);
		// The stream's maximum and current volume are read once here; only curVolume is refreshed
		// later.
		audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		emptyMessageView = (TextView) this.findViewById(R.id.empty_msg);
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);

		SHARABLE_CUSTOM_FONT = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		emptyMessageView.setTypeface(SHARABLE_CUSTOM_FONT);
		SHARABLE_HEADER_TEXT_FONT = Typeface.createFromAsset(this.getAssets(), "fonts/Lato-Light.ttf");
		headerTextView.setTypeface(SHARABLE_CUSTOM_FONT);
		headerTextView.setText("Music Player");

		shareButton = (Button) this.findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		shareButton.setTypeface(SHARABLE_CUSTOM_FONT);

		publicButton = (Button) this.findViewById(R.id.public_button);
		publicButton.setOnClickListener(this);
		publicButton.setTypeface(SHARABLE_CUSTOM_FONT);
		shareAndPublicPanelLayout = (LinearLayout) this.findViewById(R.id.share_public_bottom_layout);
		line = (View) this.findViewById(R.id.line_above_controls);

		new NotificationMessageBean(MusicPlayerActivity.this, R.layout.music_player_layout, buttonLayout, myTextView, myImageView, shake);

		emptyMessage = getString(R.string.file_not_found_to_viewer);
		songListView = (ListView) findViewById(R.id.songs_list);

		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);

		btnPrevious = (Button) findViewById(R.id.btnPrevious);
		btnPrevious.setOnClickListener(this);

		utils = new Utilities();

		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

		// Lets the hardware volume keys change the music stream while this screen has focus.
		MusicPlayerActivity.this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		songTitleLabel.setTypeface(SHARABLE_CUSTOM_FONT);
		songCurrentDurationLabel.setTypeface(SHARABLE_CUSTOM_FONT);
		songTotalDurationLabel.setTypeface(SHARABLE_CUSTOM_FONT);

		mp = new MediaPlayer();
		songProgressBar.setOnSeekBarChangeListener(this);
		mp.setOnCompletionListener(this);
		// Needs mp, the labels and the static song list to be ready, since playSong writes to all
		// of them.
		playSong(0);
		adapter = new MusicPlayerListAdapter(getApplicationContext(), listOfTransfersMusicFiles);
		songListView.setAdapter(adapter);
		songListView.setOnItemClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			// Only the index is taken; the song at that index does not start until something calls
			// playSong.
			currentSongIndex = data.getExtras().getInt("songIndex");
		}
	}

	@Override
	protected void onPause() {
		// Playback is not paused here, so music keeps going while the screen is in the background
		// until onDestroy releases the player.
		super.onPause();
	}

	void pauseMusicInBackground() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.pause();
			}
		}
	}

	void playMusicInBackground() {
		if (mp != null) {
			if (!mp.isPlaying()) {
				mp.start();
			}
		}
	}

	/**
	 * Set by a failed playSong; while true the progress loop stops rescheduling itself and
	 * completion stops instead of advancing.
	 */
	static boolean isError = false;
	static String songPath = null;

	/**
	 * Resets the shared player, builds the file path for the entry, then prepares synchronously
	 * and starts it. On success it sets the title, shows the pause image, zeroes the bar (range 0
	 * to 100) and restarts the progress loop. Each failure type shows the same toast and sets
	 * isError, so no exception leaves this method. It does not change currentSongIndex; callers
	 * update it themselves.
	 */
	public static void playSong(int songIndex) {
		isError = false;
		try {

			mp.reset();
			songPath = listOfTransfersMusicFiles.get(songIndex).filePath;
			// For transfer type 10 filePath already points at the file; otherwise it is the folder
			if (listOfTransfersMusicFiles.get(songIndex).transferType != 10) {
				songPath = songPath + File.separator + listOfTransfersMusicFiles.get(songIndex).fileName;
			}
			// An empty path skips playback entirely, leaving the player reset and isError false.
			if (!songPath.isEmpty()) {
				mp.setDataSource(songPath);
				mp.prepare();
				mp.start();
				String songTitle = listOfTransfersMusicFiles.get(songIndex).fileName;
				songTitleLabel.setText(songTitle);
				btnPlay.setBackgroundResource(R.drawable.pause_n);
				songProgressBar.setProgress(0);
				songProgressBar.setMax(100);
				// Scrolls to currentSongIndex + 1, which lands on the new song when the caller
				// advances the index after this call, as playNextSong and onCompletion do.
				songListView.smoothScrollToPosition(currentSongIndex + 1);
				updateProgressBar();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.unable_to_play_music_file), Toast.LENGTH_SHORT).show();
			isError = true;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.unable_to_play_music_file), Toast.LENGTH_SHORT).show();
			isError = true;
		} catch (NullPointerException e) {
			Toast.makeText(mContext, mContext.getString(R.string.unable_to_play_music_file), Toast.LENGTH_SHORT).show();
			isError = true;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mContext, mContext.getString(R.string.unable_to_play_music_file), Toast.LENGTH_SHORT).show();
			isError = true;
		}
	}

	public static void updateProgressBar() {
		try {
			// Schedules the first tick; after that the Runnable reposts itself.
			mHandler.postDelayed(mUpdateTimeTask, 100);
		} catch (Exception e) {

		}
	}

	// Refreshes the time labels and the progress bar every 100 ms while playing
	private static Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			try {
				if (!isError) {
					long totalDuration = mp.getDuration();
					long currentDuration = mp.getCurrentPosition();

					songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
					songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));

					// The percentage goes straight into the bar, whose maximum playSong sets to
					// 100.
					int progress = (int) (utils.getProgressPercentage(currentDuration, totalDuration));
					songProgressBar.setProgress(progress);
					if (listOfTransfersMusicFiles != null) {
						// An emptied playlist forces both labels back to zero even though the
						// player may still report a duration.
						if (listOfTransfersMusicFiles.size() == 0) {
							songTotalDurationLabel.setText("00:00");
							songCurrentDurationLabel.setText("00:00");
						}
					}

					mHandler.postDelayed(this, 100);
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		// Progress 0, whether from a new song or a cleared list, resets both time labels.
		if ((progress == 0)) {
			songCurrentDurationLabel.setText("00:00");
			songTotalDurationLabel.setText("00:00");
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the ticker so it does not pull the thumb back while the user drags it.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		try {
			int totalDuration = mp.getDuration();
			// Turns the bar position and the song length into the millisecond target for seekTo.
			int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
			mp.seekTo(currentPosition);
			// The ticker restarts only while songs remain; with an empty list the bar and total
			// stay at zero.
			if (listOfTransfersMusicFiles.size() > 0) {
				updateProgressBar();
			} else {
				songProgressBar.setProgress(0);
				songTotalDurationLabel.setText("00:00");
			}
		} catch (Exception e) {
			songProgressBar.setProgress(0);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Advances through the list and wraps to the start. Example with 3 songs: at index 1 it
		// plays index 2 and sets the index to 2; at index 2 it takes the else branch, plays index
		// 0 and sets the index to 0.
		if (currentSongIndex < listOfTransfersMusicFiles.size() - 1) {
			// A song that failed to load does not chain into the next one; the player is stopped
			// instead.
			if (isError) {
				mediaPlayer.stop();
				adapter.notifyDataSetChanged();
			} else {
				playSong(currentSongIndex + 1);
			}
			// The outer test already guarantees currentSongIndex < size - 1, so this branch always
			// increments.
			if (currentSongIndex != listOfTransfersMusicFiles.size() - 1) {
				currentSongIndex = currentSongIndex + 1;
			} else {
				currentSongIndex = 0;
			}
		} else {
			if (!listOfTransfersMusicFiles.isEmpty()) {
				// After a failed song the index still wraps to 0, but nothing starts.
				if (!isError) {
					playSong(0);
				}
			}
			currentSongIndex = 0;
		}
		if (listOfTransfersMusicFiles.isEmpty()) {
			songTotalDurationLabel.setText("00:00");
		}
		// Redraws the list so it reflects the new current index.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending tick before the player is released so the loop does not touch a dead
		// player.
		mHandler.removeCallbacks(mUpdateTimeTask);
		try {
			// isError is static and outlives this instance, so it is cleared for the next launch.
			isError = false;
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The index is set before playSong, unlike next and previous, which set it after.
		currentSongIndex = position;
		try {
			playSong(currentSongIndex);
		} catch (Exception e) {
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.menu_button).setVisibility(View.GONE);
		findViewById(R.id.transferCount).setVisibility(View.GONE);
		this.findViewById(R.id.header_text);
		// Only re-shows delete; an empty list leaves it as the delete dialog left it.
		if (listOfTransfersMusicFiles.size() > 0) {
			deleteButton.setVisibility(View.VISIBLE);
		}

		// The notification views are looked up again and rebound to the static fields, hidden, and
		// handed to a fresh NotificationMessageBean with a reloaded animation.
		myTextView = (TextView) this.findViewById(R.id.popnotification);
		if (myTextView.isShown()) {
			myTextView.setVisibility(View.INVISIBLE);
		}

		myImageView = (ImageView) this.findViewById(R.id.notification_icon);
		if (myImageView.isShown()) {
			myImageView.setVisibility(View.INVISIBLE);
		}

		buttonLayout = (RelativeLayout) this.findViewById(R.id.buttonlayout);
		if (buttonLayout.isShown()) {
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		shake = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
		new NotificationMessageBean(MusicPlayerActivity.this, R.layout.music_player_layout, buttonLayout, myTextView, myImageView, shake);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete_button) {

			try {
				// Pauses first so the song waits while the dialog or detail panel is open; the
				// dialog's buttons and the cancel button restart it.
				mp.pause();
			} catch (Exception e) {

			}
			if (listOfTransfersMusicFiles.size() > 0) {
				// Deletes the current song. With nothing left, the same button shows the group
				// details instead.
				showSongDeleteMessage(mContext, getString(R.string.delete_file_text), listOfTransfersMusicFiles.get(currentSongIndex));
			} else {
				showBunchTransferDetail(mContext, taransferScreenBeanid);
				// The detail panel swaps the delete button for cancel, which closes the panel
				// again.
				findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
				findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
			}

		} else if (v.getId() == R.id.back_button) {
			finish();

		} else if (v.getId() == R.id.btnPlay) {
			playCurrentSong();
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.btnNext) {
			playNextSong();
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.btnPrevious) {
			playPreviousSong();
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.infoButton) {
			showBunchTransferDetail(mContext, taransferScreenBeanid);
			findViewById(R.id.delete_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);

		} else if (v.getId() == R.id.cancelButton) {
			view.setVisibility(View.GONE);
			// Closing the detail panel restores the controls and resumes playback even if the song
			// was paused before.
			view2.setVisibility(View.VISIBLE);
			findViewById(R.id.delete_button).setVisibility(View.VISIBLE);
			findViewById(R.id.cancelButton).setVisibility(View.INVISIBLE);
			try {
				mp.start();
				btnPlay.setBackgroundResource(R.drawable.pause_n);
			} catch (Exception e) {
			}
		} else if (v.getId() == R.id.share_button) {
			// Share and make-public act on the current song only and do nothing on an empty list.
			if (listOfTransfersMusicFiles.size() > 0) {
				sendCurrentMusicFile();
			}
		} else if (v.getId() == R.id.public_button) {
			if (listOfTransfersMusicFiles.size() > 0) {
				makePublicCurrentMusicFile();
			}
		}
	}

	/**
	 * Builds a confirm dialog. OK removes the transfer record, deletes the file, reloads the group
	 * from the database and rebuilds the adapter. Cancel or Back resumes the player paused by
	 * onClick. It uses the static mContext for database and adapter work, not the activity
	 * argument.
	 */
	public static void showSongDeleteMessage(Context activity, final String message, final TransfersScreenBean tfsBean) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				DataSource.getInstance(mContext).removeTransfer(tfsBean.transferId);
				// Uses the same path rule as playSong: type 10 means filePath is the file itself.
				String beanPath = tfsBean.transferType != 10 ? tfsBean.filePath + File.separator + tfsBean.fileName : tfsBean.filePath;
				new File(beanPath).delete();
				listOfTransfersMusicFiles = DataSource.getInstance(mContext).getTransferDatasByBunchId(tfsBean.groupTransferId);
				adapter = new MusicPlayerListAdapter(mContext, listOfTransfersMusicFiles);
				songListView.setAdapter(adapter);

				// Pulls an index past the shortened list back to the start. Example: with 3 songs
				// at index 2, deleting leaves 2 songs, 2 > 1, so playback moves to index 0.
				if (currentSongIndex > listOfTransfersMusicFiles.size() - 1) {
					currentSongIndex = 0;
				}

				// With an empty list the player is stopped, the play, next and previous buttons
				// stop taking clicks, and share, publish and the divider are hidden.
				if (listOfTransfersMusicFiles.size() == 0) {
					mp.seekTo(0);
					mp.stop();
					songTitleLabel.setText("Play list empty");
					// The delete button turns into an info button, matching onClick, which opens
					// details when the list is empty.
					deleteButton.setImageResource(R.drawable.info);
					emptyMessageView.setText(emptyMessage);
					emptyMessageView.setVisibility(View.VISIBLE);
					songCurrentDurationLabel.setText("00:00");
					songTotalDurationLabel.setText("00:00");
					btnPlay.setClickable(false);
					btnNext.setClickable(false);
					btnPrevious.setClickable(false);
					shareButton.setVisibility(View.GONE);
					publicButton.setVisibility(View.GONE);
					shareAndPublicPanelLayout.setVisibility(View.GONE);

					line.setVisibility(View.GONE);

				} else {
					emptyMessageView.setVisibility(View.GONE);
					if (listOfTransfersMusicFiles.size() != 0) {
						// Plays whatever song now sits at the kept or reset index.
						playSong(currentSongIndex);
					}
				}
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				try {
					mp.start();
				} catch (Exception e) {
				}
			}
		});
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reacts only to a completed, uncanceled Back release, resuming playback before
				// closing the dialog.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
					try {
						mp.start();
						dialog.cancel();
					} catch (Exception e) {

					}
					// Returning true consumes the key so the dialog's default Back handling does
					// not also run.
					return true;
				}
				return false;
			}
		});

		alertDialog.show();
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Stops playback and returns to the transfers screen; CLEAR_TOP pops the activities stacked
	 * above it.
	 */
	public void reLoadActivity() {
		mp.seekTo(0);
		mp.stop();
		Intent transferActivityIntent = new Intent(this, TransfersActivity.class);
		transferActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(transferActivityIntent);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		try {
			// Both volume keys only refresh curVolume; the event still reaches super, which does
			// the actual volume change.
			if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				if (audioManager != null) {
					curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
			} else if (e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				if (audioManager != null) {
					curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
			}
		} catch (IllegalArgumentException ex) {
		} catch (Exception ee) {
		}
		return super.dispatchKeyEvent(e);
	}

	/**
	 * Toggles pause and resume on the current song and swaps the button image to match. If the
	 * player is null, a new one is created and the seek bar and completion listeners are attached
	 * again, but no source is set.
	 */
	public void playCurrentSong() {
		if (!listOfTransfersMusicFiles.isEmpty()) {
			if (mp == null) {
				mp = new MediaPlayer();
				songProgressBar.setOnSeekBarChangeListener(this);
				mp.setOnCompletionListener(this);
			}
			try {
				if (mp.isPlaying()) {

					mp.pause();
					btnPlay.setBackgroundResource(R.drawable.play_n);
				} else {
					mp.start();
					btnPlay.setBackgroundResource(R.drawable.pause_n);
				}
			} catch (Exception e) {
				Log.i("sharable", "Exception : " + e);
			}
		}
	}

	/**
	 * At the last index, this replays the current song instead of wrapping. Example with 3 songs
	 * at index 2: playSong(2) runs and the index stays 2.
	 */
	public void playNextSong() {
		if (!listOfTransfersMusicFiles.isEmpty()) {
			if (currentSongIndex < listOfTransfersMusicFiles.size() - 1) {
				playSong(currentSongIndex + 1);
				currentSongIndex = currentSongIndex + 1;
			} else {
				playSong(currentSongIndex);
			}
		}
	}

	/**
	 * At index 0 nothing happens. Otherwise it plays the previous song and scrolls to it
	 * explicitly, since playSong scrolls one past the index.
	 */
	public void playPreviousSong() {
		if (!listOfTransfersMusicFiles.isEmpty()) {
			if (currentSongIndex > 0) {
				playSong(currentSongIndex - 1);
				currentSongIndex = currentSongIndex - 1;
				songListView.smoothScrollToPosition(currentSongIndex);
			}

		}
	}

	/**
	 * Wraps the current file as a single SharedItem and opens the device picker with it.
	 */
	private void sendCurrentMusicFile() {
		SharedItem sharedItem = getSharedItemFromBean();
		Intent pushDeviceIntent = new Intent(this, PushDeviceActivity.class);
		// Putting this extra is what makes getExtras return a bundle. getExtras returns a copy, so
		// the edited bundle is written back with putExtras.
		pushDeviceIntent.putExtra("position", 0);
		Bundle bundle = pushDeviceIntent.getExtras();
		if (bundle != null) {
			PushItemList listItems = new PushItemList();
			Vector<SharedItem> selectedFile = new Vector<SharedItem>();
			if (sharedItem != null) {
				selectedFile.add(sharedItem);
			}
			// If no SharedItem came back, the picker is not opened at all.
			if (selectedFile.size() > 0) {
				listItems.setSharedList(selectedFile);
				bundle.putSerializable("pushitem", listItems);
				pushDeviceIntent.putExtras(bundle);
				startActivity(pushDeviceIntent);
			}

		}
	}

	/**
	 * Runs MakePublicTask on a one-item list holding the current file, only when a SharedItem
	 * could be built.
	 */
	private void makePublicCurrentMusicFile() {
		SharedItem sharedItem = getSharedItemFromBean();
		PushItemList pushList = new PushItemList();
		Vector<SharedItem> likeVector = new Vector<SharedItem>();
		if (sharedItem != null) {
			likeVector.add(sharedItem);
		}
		if (likeVector.size() > 0) {
			pushList.setSharedList(likeVector);
			if (likeVector.size() > 0) {
				new MakePublicTask(MusicPlayerActivity.this).execute(pushList);
			}
		}
	}

	private SharedItem getSharedItemFromBean() {
		String completeImagePath = null;
		// Only completed transfers (status 4) of types 10, 20 or 21 get a path; for any other
		// entry completeImagePath stays null when passed on.
		TransfersScreenBean transferBean = listOfTransfersMusicFiles.get(currentSongIndex);
		if (transferBean.status == 4) {
			int transferType = transferBean.transferType;
			String newName = transferBean.fileName;
			if (transferType == 10) {
				// For type 10 the file is looked up in a Sharable folder under the public
				// Downloads directory, not at the stored filePath.
				File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				String folderPath = folder.getPath();
				completeImagePath = folderPath + File.separator + "Sharable" + File.separator + newName;
			} else if (transferType == 20 || transferType == 21) {
				completeImagePath = transferBean.filePath + File.separator + newName;
			}
		}

		SharedItem sharedItem = ObelixUtil.getSharedItem(completeImagePath, 2);

		return sharedItem;
	}

	/**
	 * Pauses playback and shows the play image, hides the controls panel, fills the detail columns
	 * from the bean, and shows the detail panel. The total file count comes from a database query
	 * on the group id, while the transfer count is taken from the bean.
	 */
	public static void showBunchTransferDetail(Context context, TransfersScreenBean tfsBean) {

		try {
			if (mp.isPlaying()) {
				mp.pause();
				btnPlay.setBackgroundResource(R.drawable.play_n);
			}
		} catch (Exception e) {

		}
		if (view2.isShown()) {
			view2.setVisibility(View.GONE);
		}
		deviceNameViewcol.setText(tfsBean.clientName);

		// The bean's clockStampTime is in milliseconds and is turned into a date string for the
		// column.
		datecol.setText("" + ObelixUtil.convertMiliSecondToDate(tfsBean.clockStampTime));

		totalfilesViewcol.setText("" + DataSource.getInstance(context).getBunchSize(tfsBean.groupTransferId));
		noOffiesTransferViewcol.setText("" + tfsBean.noOfTransfers);

		view.setVisibility(View.VISIBLE);
	}

}
