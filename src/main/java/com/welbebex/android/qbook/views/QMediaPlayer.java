package com.welbebex.android.qbook.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.Element;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MediaPlayer whose stop() fades the volume out on a daemon timer and can then start a queued Uri
 * with a fade-in. Timer tasks run on the timer thread, not on the caller's thread.
 */
public class QMediaPlayer extends MediaPlayer {
	
	/**
	 * Static property: the tag, used for logging.
	 */
	private static final String TAG = "AudioView";

	/**
	 * Static property: the fade duration.
	 */
	private static final int FADE_DURATION = 10;
	
	/**
	 * Static property: the maximum volume to be reached in a cross-fade.
	 */
	private static final int INT_VOLUME_MAX = 100;
	
	/**
	 * Static property: the minimum volume to be reached in a cross-fade.
	 */
	private static final int INT_VOLUME_MIN = 0;
	
	/**
	 * Static property: the maximum volume to be reached in a cross-fade.
	 */
	private static final float FLOAT_VOLUME_MAX = 1;
	
	/**
	 * Static property: the minimum volume to be reached in a cross-fade.
	 */
	private static final float FLOAT_VOLUME_MIN = 0;
	
	/**
	 * Property: The <code>QbookMainActivity</code> context.
	 */
	private QbookMainActivity context;
	
	/**
	 * Property: The element for which this object is playing audio (used to
	 * know if the player has to support looping).
	 */
	private Element element;
	
	/**
	 * Property: The Uri of the new media stream to be played.
	 */
	private Uri nextMediaToPlay;
	
	/**
	 * Property: Tells if this object is in the process of stopping.
	 */
	private boolean isStopping;
	
	/**
	 * Property: the volume.
	 */
	private int iVolume;
	
	/**
	 * Constructor, e.g. new QMediaPlayer(context, element)
	 * @param context The QBookMainActivity context.
	 * @param element The element.
	 */
	public QMediaPlayer(Context context, Element element) {
		// Call the parent constructor
		super();
		
		// Save the context
		this.context = (QbookMainActivity)context;
		this.isStopping = false;
		this.element = element;
		this.nextMediaToPlay = null;
	}

	/**
	 * True from the moment stop() is called until its fade-out reaches INT_VOLUME_MIN.
	 */
	public Boolean getIsStopping() {
		return isStopping;
	}
	
	/**
	 * A non-null value is played once the fade-out in stop() completes. It is cleared only after
	 * that media starts without an exception.
	 */
	public void setNextMediaToPlay(Uri value) {
		nextMediaToPlay = value;
	}

	public Uri getNextMediaToPlay() {
		return nextMediaToPlay;
	}
	
	/**
	 * Starts the media playback, with a cross-fade.
	 */
	public void startNext() {
		// Log
		Log.d(TAG, "begin start");
		
		// Set the volume at min.
		iVolume = INT_VOLUME_MIN;
		updateVolume(0);
		
		// Start it now, if it's not already playing
		if (!this.isPlaying()) {
			super.start();
		}
		
		// Schedule a timer which will increment the volume by 1, every
		// millisecond, until the maximum volume is reached
		int iPeriodMillis = 0;
		// Timer.schedule rejects a period of 0, so the period is forced to 1 ms.
		if (iPeriodMillis == 0) {
			iPeriodMillis = 1;
		}
		final Timer timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Log
				Log.d(TAG, "VolumeUp");
				
				// Increment the volume by 1
				updateVolume(1);
				
				// If the volume has reached the maximum, finish up the process
				if (iVolume == INT_VOLUME_MAX) {
					timer.cancel();
					timer.purge();
				}
			}
		};
		// First run after 1 ms, then every 1 ms, on a daemon thread that does not keep the process
		// alive.
		timer.schedule(timerTask, iPeriodMillis, iPeriodMillis);
	}
	
	/**
	 * Stops the media playback.
	 */
	public void realStop() {
		// Calls the parent stop() directly, because this.stop() would start another fade. reset()
		// returns the player to the idle state that setDataSource requires.
		super.stop();
		this.reset();
	}
	
	/**
	 * Stops the media playback, with a cross-fade.
	 */
	@Override
	public void stop() {
		// Steps of -1 every 1 ms from 100 take about 100 ms to reach 0.
		try {
			// Signal our intent to stop
			isStopping = true;
			
			// Log
			Log.d(TAG, "start stop");
			
			// Set the volume at max.
			iVolume = INT_VOLUME_MAX;
			updateVolume(0);
			
			// Schedule a timer which will decrement the volume by 1, every
			// millisecond, until 0 is reached
			int iPeriodMillis = 0;
			if (iPeriodMillis == 0) {
				iPeriodMillis = 1;
			}
			final QMediaPlayer player = this;
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Decrement the volume by 1
					updateVolume(-1);
					
					// If the volume has reached 0, finish up the process
					if (iVolume == INT_VOLUME_MIN) {
						Log.d(TAG, "end stop");
						isStopping = false;
						// The current stream has to be stopped and reset before the next data
						// source can be set.
						player.realStop();
						if(nextMediaToPlay != null) {
							try {
								Log.i(TAG,"Playing next media");
								player.setDataSource(context,nextMediaToPlay);
								player.setLooping(element.isAudioLoop());	//currently going with the latest element's audio-loop property
								// prepare() is synchronous and blocks the timer thread until the
								// stream is ready.
								player.prepare();
								player.seekTo(0);
								player.start();
								// The player is already playing here, so startNext() only
								// schedules its volume timer.
								startNext();
								// After an exception this line is skipped, so the Uri stays queued
								// for the next stop().
								nextMediaToPlay = null;
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Cancelling from inside the task makes this its last run. purge() drops
						// the cancelled task from the queue.
						timer.cancel();
						timer.purge();
					}
				}
			};
			timer.schedule(timerTask, iPeriodMillis, iPeriodMillis);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Updates the media player's volume.
	 */
	private void updateVolume(int i) {
		// Any exception here, such as one from setVolume in an invalid player state, is swallowed,
		// so a volume step never throws to its caller.
		try {
			iVolume += i;
			if (iVolume < INT_VOLUME_MIN) {
				iVolume = INT_VOLUME_MIN;
			}
			else if (iVolume > INT_VOLUME_MAX) {
				iVolume = INT_VOLUME_MAX;
			}
			// Logarithmic curve over iVolume 0..100: 0 gives 0, 90 gives 1 - ln10/ln100 = 0.5, and
			// 50 gives about 0.15. At 100, ln(0) is negative infinity, so fVolume is infinite
			// until clamped to 1.
			float fVolume = 1.0f - ((float)Math.log(INT_VOLUME_MAX - iVolume) / (float)Math.log(INT_VOLUME_MAX));
			if (fVolume < FLOAT_VOLUME_MIN) {
				fVolume = FLOAT_VOLUME_MIN;
			}
			else if (fVolume > FLOAT_VOLUME_MAX) {
				fVolume = FLOAT_VOLUME_MAX;
			}
			this.setVolume(fVolume, fVolume);
		}
		catch (Exception ex) {
			// Do nothing
		}
	}
}
