/*
 * Plays an element's audio on a book page. The constructor picks the element's audio asset and
 * registers one local broadcast receiver. Page changes and changes to the background music
 * preference drive that receiver into startAudioPlayback or stopAudioPlayback. Playback goes
 * through players fetched from AudioPlayer: plain elements use the shared foreground player, while
 * looping or autostart elements use a shared background QMediaPlayer. Detaching the view
 * unregisters the receiver and stops whatever this view last started.
 */
package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.Element;

import java.util.List;

public class AudioView extends View implements View.OnClickListener,
        QBookNotifications {

    private static final String TAG = "AudioView";
    private Element element = null;
    /**
     * First asset whose type contains "audio". It stays null when the element has none, and the
     * playback and click paths build their content URI from its id.
     */
    private Asset asset = null;
    private String bookPath = null;
    /**
     * Player this view last started, taken from AudioPlayer's shared getters; this view only drops
     * its reference and never calls release on it.
     */
    private MediaPlayer player = null;
    /**
     * Set only when the context is a QbookMainActivity; the receiver and the preference lookups
     * use it.
     */
    private QbookMainActivity mainActivity;

    private final BroadcastReceiver broadcastReceiver;
    /**
     * Package name of the context, used as the authority of every content URI this view plays.
     */
    private final String authority;

    public AudioView(Context context, Element element) {
        super(context);
        if (context instanceof QbookMainActivity) {
            mainActivity = (QbookMainActivity) context;
        }
        authority = context.getPackageName();
        bookPath = element.getPage().getBook().getBookPath();
        this.element = element;
        setBackgroundColor(0x00000000);

        // use the first audio asset of the element
        try {
            List<Asset> assets = element.getAssets();
            for (Asset a : assets) {
                if (a.getType().contains("audio")) {
                    this.asset = a;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while scanning the assets leaves asset null; only a debug line is
            // logged.
            Log.d("Error", "test");
        }

        final Element localElement = element;
        final QbookMainActivity localActivity = mainActivity;

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                if (element != null) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(localActivity);
                    boolean allowBackgroundMusic = preferences.getBoolean(
                            "Sound.BackgroundMusic", true);
                    // A looping element ignores every action unless the activity shows the
                    // element's own page, so loops on other pages stay silent.
                    if (element.isAudioLoop()) {
                        if (localActivity.getPageNumber() != element.getPage().getPageNr()) {
                            return;
                        }
                        Log.d(TAG, "Trying to play audioLoop: " + "AudioPage:" + element.getPage());
                    }

                    // A page change starts audio only for loop or autostart elements, only when
                    // background music is allowed (the preference defaults to true), and only when
                    // the new page is the element's page.
                    if (action == "QBookNotification.action.PageChanged"
                            && (element.isAudioLoop() || element
                            .isAutoStart()) && allowBackgroundMusic
                            && localActivity.getPageNumber() == element
                            .getPage().getPageNr()) {
                        startAudioPlayback();
                    }

                    // Toggling the preference starts or stops loop and autostart elements. A loop
                    // element only gets here on its own page because of the check above, but an
                    // autostart element is not page-checked in this branch.
                    if (action == "QBookNotification.action.AllowBackgroundMusicChanged") {
                        Log.d("Saad", "allow Background Music : "
                                + allowBackgroundMusic);
                        if (element.isAudioLoop() || element.isAutoStart()) {
                            if (allowBackgroundMusic) {
                                Log.d("Saad", "Getting here to start audio : "
                                        + localElement.getPage().getPageNr()
                                        + "   "
                                        + localActivity.getCurrentPageNumber());
                                startAudioPlayback();
                            } else {
                                stopAudioPlayback();
                            }
                        }
                    }
                }
            }
        };

        // The same receiver is registered under five filters, so the single unregisterReceiver
        // call in onDetachedFromWindow removes all of them; actions other than the two handled
        // above reach onReceive and change nothing.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(context);
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(
                "QBookNotification.action.TextBlockFinishedPlaying"));
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(
                "QBookNotification.action.PageChanged"));
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(
                "QBookNotification.action.UserTappedOnScreen"));
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(
                "QBookNotification.action.ActivityWindowWillOpen"));
        broadcastManager
                .registerReceiver(
                        broadcastReceiver,
                        new IntentFilter(
                                "QBookNotification.action.AllowBackgroundMusicChanged"));

    }

    /**
     * A plain MediaPlayer also loses its prepared listener and is reset to the idle state, which
     * MediaPlayer requires before a new setDataSource; a QMediaPlayer is left unreset. The
     * reference is dropped in every case, so the next start fetches a player again.
     */
    public void stopAudioPlayback() {
        Log.i("AudioView", "stopAudioPlayback()");

        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            if (!(player instanceof QMediaPlayer)) {
                player.setOnPreparedListener(null);
                player.reset();
            }
        }

        player = null;
    }

    /**
     * A plain element first stops this view's current player and broadcasts that an audio view
     * will start playing, then plays on the shared foreground player. Loop and autostart elements
     * are skipped when the preference is off, otherwise they go to the background player for this
     * element.
     */
    public void startAudioPlayback() {
        // check if back ground audio
        final SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mainActivity);
        boolean allowBackgroundMusic = preferences.getBoolean(
                "Sound.BackgroundMusic", true);

        if ((element.isAudioLoop() || element.isAutoStart())
                && !allowBackgroundMusic) {
            return;
        }

        if (!element.isAudioLoop() && !element.isAutoStart()) {
            stopAudioPlayback();
            Log.i(TAG, "send event AUDIO_VIEW_WILL_START_PLAYING");
            Intent broadcastIntent = new Intent(
                    "QBookNotification.action.AudioViewWillStartPlayinf");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    broadcastIntent);
        }

        if (element != null) {
            boolean isBackgroundAudio = false;

            if (!element.isAudioLoop() && !element.isAutoStart()) {
                player = AudioPlayer.getSharedForegroundPlayer();
            } else {
                isBackgroundAudio = true;
                player = AudioPlayer.getSharedBackgroundPlayer(mainActivity,
                        element);
            }

            String uriStr = "content://" + authority + bookPath + "?id="
                    + asset.getId();
            Uri uri = Uri.parse(uriStr);
            if (player != null) {
                try {
                    // The foreground player is loaded, prepared synchronously and started from
                    // position 0, looping only if the element loops.
                    if (!isBackgroundAudio) {
                        player.setDataSource(getContext(), uri);
                        player.setLooping(element.isAudioLoop());
                        player.prepare();
                        player.setVolume(100f, 100f);
                        player.seekTo(0);
                        player.start();
                    } else {
                        // While the background player is still stopping, the URI is handed over as
                        // its next media instead of being loaded now.
                        if (((QMediaPlayer) player).getIsStopping()) {
                            Log.i("AudioView", "Audio Is Stopping");
                            ((QMediaPlayer) player).setNextMediaToPlay(uri);
                        } else {
                            Log.i("AudioView",
                                    "Audio Is Not Stopping, playing directly");
                            ((QMediaPlayer) player).setDataSource(getContext(),
                                    uri);
                            ((QMediaPlayer) player).setLooping(element
                                    .isAudioLoop());
                            player.setVolume(100f, 100f);
                            ((QMediaPlayer) player).prepare();
                            player.seekTo(0);
                            player.start();
                        }
                    }

                } catch (Exception e) {
                    // On any failure it tries to restart whatever media the player holds from the
                    // beginning, ignoring a second failure.
                    try {
                        player.seekTo(0);
                        player.start();
                    } catch (Exception ex) {

                    }

                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Plays the asset with the given id once on the shared foreground player. It does nothing when
     * this view's own element loops or autostarts, otherwise it stops and broadcasts like
     * startAudioPlayback. The reset before setDataSource lets it load a new asset even into a
     * player that already holds one.
     */
    public void startAudioPlaybackAlone(Element el, int assetID) {
        if ((element.isAudioLoop() || element.isAutoStart())) {
            return;
        }

        if (!element.isAudioLoop() && !element.isAutoStart()) {
            stopAudioPlayback();
            Log.i(TAG, "send event AUDIO_VIEW_WILL_START_PLAYING");
            Intent broadcastIntent = new Intent(
                    "QBookNotification.action.AudioViewWillStartPlayinf");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    broadcastIntent);
        }

        if (element != null) {
            boolean isBackgroundAudio = false;

            player = AudioPlayer.getSharedForegroundPlayer();

            String uriStr = "content://" + authority + bookPath + "?id="
                    + assetID;
            Log.d("Sound URI: ", "  " + uriStr);
            Uri uri = Uri.parse(uriStr);
            if (player != null && !isBackgroundAudio) {
                try {
                    player.reset();
                    player.setDataSource(getContext(), uri);
                    player.setLooping(false);
                    player.prepare();
                    player.setVolume(100f, 100f);
                    player.seekTo(0);
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        String uriStr = "content://" + getClass().getPackage().getName()
                + bookPath + "?id=" + asset.getId();
        Log.i("try to play ", uriStr);
        this.player = AudioPlayer.getSharedForegroundPlayer();
        startAudioPlayback();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the receiver from all five actions, stops a playing player without resetting it,
        // and drops the reference.
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(broadcastReceiver);
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        player = null;
    }
}
