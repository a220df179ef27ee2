/*
 * Turns horizontal flings into moves through VideoPlayer's static video list. A left swipe plays
 * the next video, or shows the transfer detail panel at the last one, and a right swipe plays the
 * previous one. The context given to the constructor is cast to VideoPlayer on every swipe, so it
 * must be that activity. Vertical motions are ignored.
 */
package com.np.sharable.viewers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SharableGestureDector extends GestureDetector.SimpleOnGestureListener
implements View.OnTouchListener  {

	static final int SWIPE_MIN_DISTANCE = 120;
	static final int SWIPE_MAX_OFF_PATH = 250;
	static final int SWIPE_THRESHOLD_VELOCITY = 200;
	Context context;
	GestureDetector gDetector;
	

	public SharableGestureDector()
	{
	}
	public SharableGestureDector(Context context) 
	{
		this(context, null);
	}
	/**
	 * When no detector is passed, one is created with this object as its listener and kept in
	 * gDetector.
	 */
	public SharableGestureDector(Context context, GestureDetector gDetector)
	{		
		if(gDetector == null)
			gDetector = new GestureDetector(context, this);
		
			this.context = context;
			this.gDetector = gDetector;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return false;
		
	}
	
	/**
	 * Performs the left and right swipe actions.
	 */
	
	int i=0;
	/**
	 * Uses the same thresholds as the image viewer: vertical drift over 250 ends the check, and a
	 * horizontal swipe needs more than 120 pixels at over 200 pixels per second. The method
	 * returns the result of super.onFling.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) 
	{
		boolean result = false;

		float yDiff = e1.getY() - e2.getY();
		if (Math.abs(yDiff) > SWIPE_MAX_OFF_PATH)
		{
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH ||
					Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY)
				return result;
			// vertical swipes are ignored
			if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) 
			{
			
	            }
            
			else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE)
			{

			}
		}
     	
		else 
		{
			if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY)
				return result;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)
			{
				// Any exception from switching, such as from the cast when context is not a
				// VideoPlayer, is caught and dropped.
				try {
					playNextVideoOnSwipe();
				} catch (Exception e) {
				}
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
			{	
				try {
					playPreviousVideoOnSwipe();
				} catch (Exception e) {
				}
			}
		}
		result = super.onFling(e1, e2, velocityX, velocityY);
		return result;
		
	}
	VideoPlayer activityInstance;
	public void playNextVideoOnSwipe()
	{
		activityInstance  = (VideoPlayer) context;
		
		
		// At the last index, the detail panel is shown instead of advancing, so currentPosition
		// stays within the list.
		if (VideoPlayer.currentPosition == VideoPlayer.listOfTransfersVideos.size() - 1)
		{
			VideoPlayer.showBunchTransferDetail(context, VideoPlayer.tranferScreenBunchId);
		}
		else
		{
			VideoPlayer.currentPosition++;
			activityInstance.playVideo(context, VideoPlayer.listOfTransfersVideos.get(VideoPlayer.currentPosition));
		}
	}
	public void playPreviousVideoOnSwipe(){
		
		activityInstance = (VideoPlayer) context;
		// At index 0 the position stays put, and the first video is played again.
		if (VideoPlayer.currentPosition != 0)
		{
			VideoPlayer.currentPosition--;
		}
		activityInstance.playVideo(context, VideoPlayer.listOfTransfersVideos.get(VideoPlayer.currentPosition));	
	}
}
