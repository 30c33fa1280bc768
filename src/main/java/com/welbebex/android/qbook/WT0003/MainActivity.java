package com.welbebex.android.qbook.WT0003;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;

import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.popovers.PopoverView;

public class MainActivity extends QbookMainActivity implements Constants {
    private static final String TAG = "MainActivity";
    private BroadcastReceiver broadcastReceiver;
    private MediaPlayer mediaPlayer = null;
    private boolean allowBackgroundMusic = true;

    @Override
    public int getTextGravity() {
        return Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
    }

    //Factor for amount to inset text and image (away from it's cell frame)
    @Override
    public double getMarginIncreaseFactor()
    {
        return 0.1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //see if background music is allowed
        allowBackgroundMusic = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("Sound.BackgroundMusic", true);
        Log.i(TAG, "Allow background music: " + allowBackgroundMusic);

        // One receiver handles four actions. It is registered in onCreate and unregistered in
        // onDestroy, so it also gets broadcasts while the activity is paused.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                //Stop audio when tapping on screen
                if ("QBookNotification.action.UserTappedOnScreen".equals(action)
                        || "QBookNotification.action.ActivityWindowWillOpen".equals(action)) {
                    stopAudioIntro();
                    //Is background music allowed
                } else if ("QBookNotification.action.AllowBackgroundMusicChanged".equals(action)) {

                    // A missing extra counts as true, so music stays allowed unless the sender
                    // turns it off.
                    allowBackgroundMusic = intent.getBooleanExtra("QBookNotification.param.IsAllowBackgroundMusicOn", true);
                    Log.i(TAG, "Allow background music: " + allowBackgroundMusic);

                    //Stop current background music if not allowed
                    if (!allowBackgroundMusic) {
                        stopAudioIntro();
                    }
                    //resume first page music if allowed
                    else {
                        // pageNumber is inherited from QbookMainActivity.
                        if (pageNumber == 1) {
                            //todo resume first page music here
                        }
                    }
                    //Need to switch pages
                } else if ("QBookNotification.action.PageChanged".equals(action)) {
                    intent.getIntExtra("QBookNotification.param.PageNumber", 0);
                    //Stop the intro audio no matter what changing pages
                    stopAudioIntro();
                }
            }
        };

        //Register broadcast receiver
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);

        //User tapping on screen
        lbm.registerReceiver(
                broadcastReceiver, new IntentFilter("QBookNotification.action.UserTappedOnScreen"));

        //Need to change pages
        lbm.registerReceiver(
                broadcastReceiver, new IntentFilter("QBookNotification.action.PageChanged"));

        //Activity window about to open
        lbm.registerReceiver(
                broadcastReceiver, new IntentFilter("QBookNotification.action.ActivityWindowWillOpen"));

        //Allow background music changed
        lbm.registerReceiver(
                broadcastReceiver, new IntentFilter("QBookNotification.action.AllowBackgroundMusicChanged"));

    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later broadcasts from calling stopAudioIntro after the activity
        // is gone.
        super.onDestroy();
        //Unregister the broadcast receiver from the manager
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        //Stop any audio
        stopAudioIntro();
    }

    /**
     * stopAudioIntro releases the player and nulls it, so playback does not resume on return. A
     * new player is made only by the next startAudioIntro call.
     */
    @Override
    protected void onPause() {
        //Stop any audio
        stopAudioIntro();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //If background music allowed and this is the first page
        if (this.allowBackgroundMusic) {
            if (this.pageNumber == 1) {
                //todo audio for first page
            }
        }
    }

    //An example of how to start audio playback
    public void startAudioIntro(int res) {
        //Play audio if allowed
        if(this.allowBackgroundMusic){
    		// Only one player at a time. While one exists, further calls are ignored, even with a
    		// different resource, until stopAudioIntro clears it.
    		if(mediaPlayer == null){
    	        mediaPlayer = MediaPlayer.create(this, res);
    	        mediaPlayer.start();
    		}
        }
    }

    /**
     * Does nothing when there is no player, so pause, destroy and every broadcast can call it.
     */
    public void stopAudioIntro() {
        //Stop and release the media player if there is one
        if(mediaPlayer != null){
            // stop() is called only while playing. release() frees the player in any state, and
            // nulling it lets startAudioIntro create a new one.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void popoverViewWillShow(PopoverView view) {
    }

    @Override
    public void popoverViewDidDismiss(PopoverView popoverView) {
        super.popoverViewWillDismiss(popoverView);
        //todo handle any custom popovers here
    }

    @Override
    public void popoverViewDidShow(PopoverView view) {
        //todo If audio is allowed and there is an audio file associated with popovers, play it here
    }
}
