/*
 * Plays one video file named by the launching intent, starting at a given offset. onCreate and
 * onNewIntent both read the "fileName" and "startTime" extras and pass them to playFileRes, which
 * stores the offset and gives the file path to the VideoView. onPrepared then seeks to that offset
 * and starts playback once the seek finishes. Other components learn the outcome through local
 * broadcasts: one when the video reaches its end, and one carrying the position in seconds when
 * the user backs out.
 */
package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.kiwadigital.android.qbook.R;

public class VideoPlayer extends Activity implements  MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,  View.OnTouchListener {
 
	private VideoView mVV;
	/**
	 * Offset in milliseconds that onPrepared seeks to. playFileRes sets it before handing the path
	 * to the VideoView, so it is ready when preparation ends.
	 */
	private int mStartTime;
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_videoplayer);
    	
    	String fileName = "";
    	int startTime=0;
    	Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			fileName = extras.getString("fileName");
			// getInt yields 0 when the extra is absent, so playback then starts at the beginning.
			startTime = extras.getInt("startTime");
		}
		
        this.mVV = (VideoView)this.findViewById(R.id.myvideoview);
        mVV.setOnCompletionListener(this);
        mVV.setOnPreparedListener(this);
        
        MediaController mc = new MediaController(this);
        mc.setAnchorView(mVV);
        mVV.setMediaController(mc);
        playFileRes(fileName, startTime);
    }

	

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent below return the new extras rather than
        // those of the first launch.
        setIntent(intent);
        
        String fileName = "";
    	int startTime=0;
    	Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			fileName = extras.getString("fileName");
			startTime = extras.getInt("startTime");
		}
		
        playFileRes(fileName, startTime);
     
    }

    private boolean playFileRes(String fileName, int startTime){
    	mStartTime=startTime;
    	// An empty name, as when the intent carried no extras, closes the player instead of
    	// loading anything.
    	if(fileName.equals("")){
    		stopPlaying();
    		return false;
    	}
    	// videos live in the expansion file directory under /obb instead of /data
    	String sdPath = Helpers.getSaveFilePath(this)+"/";
    	// String.replace changes every occurrence of "/data" in the path, not only the first.
    	String obbPath = sdPath.replace("/data", "/obb");
    	mVV.setVideoPath(obbPath + fileName);
    	return true;
    }

    public void stopPlaying(){
      mVV.stopPlayback();
      this.finish();
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    	
    	Intent notification = new Intent("QBookNotification.action.VideoPlayerCompleted");
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(notification);
		
		
        this.finish();
        
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(false);
		mp.seekTo(mStartTime);
		// start playback only once the seek to the start position is done
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			
			@Override
			public void onSeekComplete(final MediaPlayer mp) {
				// Removing the listener first means later seeks, such as those made through the
				// media controller, do not call start again.
				mp.setOnSeekCompleteListener(null);
				mp.start();
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("VidePlayer", "current position: " + mVV.getCurrentPosition());

		
		Intent notification = new Intent("QBookNotification.action.VideoPlayerStopped");
		// getCurrentPosition is in milliseconds, and integer division truncates to whole seconds,
		// so 12,900 ms is sent as 12.
		notification.putExtra("VideoPlayer.Position", mVV.getCurrentPosition()/1000);
		LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(notification);
		

	}



	
}
