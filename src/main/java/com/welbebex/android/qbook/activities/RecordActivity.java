/*
 * Records audio for one book page after an on-screen 3-2-1 countdown. onCreate reads the page
 * number and fades the three countdown images in turn, one second each. It then sizes and adds an
 * AudioRecorderView beside the stop button and starts recording. The stop button pauses the
 * recorder and shows RecordingPausedDialog, and resumeRecording and restartRecording act on the
 * same view. While resumed, the activity listens on the application event bus; a
 * FinishRecordingEvent stops the recorder and merges its audio files in the background before
 * closing the screen.
 */
package com.welbebex.android.qbook.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.events.FinishRecordingEvent;
import com.welbebex.android.qbook.views.AudioRecorderView;
import com.welbebex.android.qbook.views.RecordingPausedDialog;
import com.squareup.otto.Subscribe;

public class RecordActivity extends Activity implements QBookNotifications {
    private static final String TAG = "RecordActivity";
    private AudioRecorderView soundAmplitudeView;
    private Button stopButton;
    private ProgressDialog progress;
    /**
     * Page number passed to AudioRecorderView. It is 0 when the launching intent lacks the extra.
     */
    private int pageNumber = 0;
    /**
     * Screen height divided by 1024, set when the countdown ends and used to place the bar
     * horizontally.
     */
    private double scaleFactor = 1;
    
 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Puts audio routing into normal mode before any recording starts.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        this.pageNumber = getIntent().getIntExtra("QBookNotification.param.PageNumber", 0);
        
        setContentView(R.layout.activity_record);

    
        stopButton = (Button) findViewById(R.id.stopBtn);
        stopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pauseRecording();
            }
        });
        
        // The button's parent frame later hosts the recorder view. It is made transparent so the
        // page behind shows through.
        final FrameLayout frameLayout = (FrameLayout) stopButton.getParent();
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        
        final ImageView countView1 = (ImageView) findViewById(R.id.countdown1); 
        final ImageView countView2 = (ImageView) findViewById(R.id.countdown2); 
        final ImageView countView3 = (ImageView) findViewById(R.id.countdown3); 
        
        final RecordActivity activity = this;
        
        // Count down 3-2-1 before showing the recorder bar and starting to record
        countView3.animate().setDuration(1000).alpha(0)
        .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                countView3.setVisibility(View.INVISIBLE);
                countView2.setVisibility(View.VISIBLE);
                countView2.animate().setDuration(1000).alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        countView2.setVisibility(View.INVISIBLE);
                        countView1.setVisibility(View.VISIBLE);
                        countView1.animate().setDuration(1000).alpha(0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Left during the countdown: the finished screen starts no recording.
                                if (isFinishing()) return;
                                countView1.setVisibility(View.INVISIBLE);
                                stopButton.setVisibility(View.VISIBLE);
                                
                                Resources resources = getResources();
                                // Example: a 1000 px wide frame gives an 800 px bar that is 155 px
                                // tall (800*185/950, truncated). It sits 80 px from the left and
                                // 25 px from the top. Integer division truncates each value.
                                int frameWidth = (int) (frameLayout.getWidth() * 0.8);
                                int frameHeight = frameWidth * 185 / 950;
                                int frameMarginLeft = frameWidth * 60 / 600;
                                int frameMarginTop = frameHeight * 30 / 180;
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                // Example: a 1600x1024 screen gives scale 1.0 and offset (1600 -
                                // 768) / 3 = 277 px, shifting the bar right. A screen narrower
                                // than 768 times the scale gives a negative offset.
                                scaleFactor = metrics.heightPixels / 1024.0;
                                int offset = (int)  ((metrics.widthPixels - 768.0 * scaleFactor) / 3.0);
                                
                                FrameLayout.LayoutParams frameParams =  new FrameLayout.LayoutParams(frameWidth, frameHeight);
                                frameParams.topMargin = frameMarginTop;
                                frameParams.leftMargin = frameMarginLeft + offset;

                                // Created only once the countdown ends, right after the stop
                                // button becomes visible.
                                soundAmplitudeView = new AudioRecorderView(activity, RecordActivity.this.pageNumber);
                                frameLayout.addView(soundAmplitudeView, frameParams);
                                soundAmplitudeView.setBackgroundResource(R.drawable.menu_bar);
                                
                                // With the 800x155 bar above, the button is 86x94 px. It is placed
                                // 84 px into the bar and 31 px below its top, giving topMargin 56
                                // and leftMargin offset + 164.
                                int stopButtonWidth = frameWidth * 86 / 800;
                                int stopButtonHeight = frameHeight * 110 / 180;
                                int stopButtonMarginLeft = frameWidth * 63 / 600;
                                int stopButtonMarginTop = frameHeight * 36 / 180;
                                FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams)RecordActivity.this.stopButton.getLayoutParams();
                                buttonParams.width = stopButtonWidth;
                                buttonParams.height = stopButtonHeight;
                                buttonParams.topMargin = frameMarginTop + stopButtonMarginTop;
                                buttonParams.leftMargin = offset + frameMarginLeft + stopButtonMarginLeft;
                                
                                // The recorder view was added after the button, so without this it
                                // would be drawn over the button.
                                stopButton.bringToFront();
                                soundAmplitudeView.start(); 
                            }
                        });
                    }
                });
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach this activity only while it
        // is in the foreground.
        QBookApplication.getEventBus().register(this);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onPause() {
        // Any pause finishes the activity, so coming back later does not resume this screen.
        finish();
        QBookApplication.getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * Shows the dialog and then pauses the recorder. resumeRecording and restartRecording are the
     * public ways back to recording.
     */
    private void pauseRecording() {
        RecordingPausedDialog cdd = new RecordingPausedDialog(this);
        cdd.show();
        soundAmplitudeView.pause();

    }

    public void resumeRecording() {
        soundAmplitudeView.resume();
    }

    public void restartRecording() {
        soundAmplitudeView.start();
    }
    
    /**
     * Dismisses the progress dialog if the activity is destroyed while it is showing, so its
     * window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        try{
            if(progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    
    @Subscribe
    public void startFinishRecording(final FinishRecordingEvent event){
        progress = ProgressDialog.show(this, "Recording",
                "Processing audio files", true);
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                soundAmplitudeView.stop();
                soundAmplitudeView.mergeAudioFiles();
                return null;
            }

            protected void onPostExecute(Void result) {
                progress.dismiss();
                finish();
                overridePendingTransition(0, 0);
            }

        }.execute();
    }
}
