/*
 * Holds one shared foreground player and one shared looping background MediaPlayer. Each is
 * created lazily on first request and kept in a static field until resetAll stops, releases and
 * clears both, so the next request builds a fresh one.
 */
package com.welbebex.android.qbook.views;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.Element;

public class AudioPlayer {
	private static MediaPlayer foregroundPlayer;
	private static MediaPlayer backgroundPlayer;
	
	public static MediaPlayer getSharedForegroundPlayer () {
		if ( foregroundPlayer == null ) {
			try {
				foregroundPlayer = new MediaPlayer();
				foregroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return foregroundPlayer;
	}
	
	/**
	 * The activity and element are used only when the player is first created; later calls return
	 * the existing player whatever they pass. A failed construction is printed, and the result may
	 * be null.
	 */
	public static MediaPlayer getSharedBackgroundPlayer (QbookMainActivity activity, Element element) {
		if ( backgroundPlayer == null ) {
			try {
				backgroundPlayer = new QMediaPlayer(activity, element);
				backgroundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				backgroundPlayer.setLooping(true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return backgroundPlayer;
	}
	
	public static void resetAll () {
		if ( foregroundPlayer != null ) {
			if ( foregroundPlayer.isPlaying() ) foregroundPlayer.stop();
			foregroundPlayer.release();
		}
		if ( backgroundPlayer != null ) {
			if ( backgroundPlayer.isPlaying() ) backgroundPlayer.stop();
			backgroundPlayer.release();
		}
		
		foregroundPlayer = null;
		backgroundPlayer = null;
	}

}
