/*
 * Robolectric tests of recording one's own narration. tapInPanel opens the drawer's RECORDING
 * panel and presses one of its buttons; the record button starts a recorder activity that
 * host.follow returns. stopAndTap stops the recording and answers the RecordingPausedDialog, and
 * waitUntilClosed waits for the recorder to finish. Results are checked as files in the app's
 * external data folder, parts named like recording_en_1_1.mp4 and merged takes like
 * recording_en_1.mp4, with audio lengths read through mp4parser.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.views.AudioPlayer;
import com.welbebex.android.qbook.views.AudioRecorderView;
import com.welbebex.android.qbook.views.RecordingPausedDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Recording one's own narration from the drawer's RECORDING panel, as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class RecordingTest {

	private final AppHost host = new AppHost();
	private QbookMainActivity main;
	private File folder;

	@Before
	public void setUp() throws Exception {
		main = (QbookMainActivity) host.startApp();
		// Frames at the clock's pace, so that the 3-2-1 countdown takes its time.
		ShadowChoreographer.setPaused(true);
		// The recorder writes its files here; the tests compare the folder's listing.
		folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + main.getPackageName());
	}

	/** Opens the drawer's RECORDING panel and taps one of its buttons. */
	private void tapInPanel(int id) throws Exception {
		main.findViewById(R.id.ImageView_Hamburger).performClick();
		host.idle(1000);
		main.getWindow().getDecorView().findViewWithTag("RECORDING:OFF").performClick();
		host.idle(1000);
		main.findViewById(id).performClick();
		// idle(0) runs only what is due now; each caller decides how long to wait after the tap.
		host.idle(0);
	}

	/** Stops the recording and taps a button of the paused dialog. */
	private void stopAndTap(Activity recorder, int id) throws Exception {
		recorder.findViewById(R.id.stopBtn).performClick();
		Dialog paused = ShadowDialog.getLatestDialog();
		// Stopping always pauses into this dialog, whose buttons restart, resume or finish the
		// take.
		assertTrue(paused instanceof RecordingPausedDialog && paused.isShowing());
		paused.findViewById(id).performClick();
		host.idle(500);
	}

	private void waitUntilClosed(Activity recorder) throws Exception {
		// Polls up to 200 times 50 ms, that is 10 s of app time, before asserting.
		for (int i = 0; i < 200 && !recorder.isFinishing(); i++)
			host.idle(50);
		assertTrue(recorder.isFinishing());
	}

	/** Records one part on the current page and finishes. */
	private void recordPage() throws Exception {
		tapInPanel(R.id.btnRecord);
		Activity recorder = host.follow(main);
		// 3500 ms covers the countdown, after which the stop button shows, so there is something
		// to finish.
		host.idle(3500);
		stopAndTap(recorder, R.id.btnFinish);
		waitUntilClosed(recorder);
	}

	private static double audioSeconds(File mp4) throws Exception {
		Track audio = MovieCreator.build(mp4.getPath()).getTracks().get(0);
		assertEquals("soun", audio.getHandler());
		// Duration in timescale units divided by the timescale gives seconds; for example, 88200
		// units at 44100 is 2.0 s.
		return (double) audio.getDuration() / audio.getTrackMetaData().getTimescale();
	}

	@Test
	public void afterACountdownPartsAreRecordedAndFinishMergesThem() throws Exception {
		tapInPanel(R.id.btnRecord);
		Activity recorder = host.follow(main);
		assertTrue(recorder instanceof RecordActivity);
		host.idle(2500);
		// 2.5 s in, the countdown still shows and stop is hidden; one second later stop appears
		// and recording is on.
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.countdown1).getVisibility());
		assertEquals(View.INVISIBLE, recorder.findViewById(R.id.stopBtn).getVisibility());
		host.idle(1000);
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.stopBtn).getVisibility());

		// Restart throws away the part, leaving the folder empty.
		stopAndTap(recorder, R.id.btnRestart);
		assertEquals(0, folder.list().length);
		// Resume keeps the first part as a file and records on.
		stopAndTap(recorder, R.id.btnResume);
		assertTrue(new File(folder, "recording_en_1_1.mp4").exists());
		stopAndTap(recorder, R.id.btnFinish);
		waitUntilClosed(recorder);

		// Finish merges the parts into one file per language and page, removes the parts, and the
		// merged audio lasts twice as long as the test resource's audio.
		assertEquals("[recording_en_1.mp4]", Arrays.toString(folder.list()));
		double part = audioSeconds(new File("src/test/resources/recording_part.mp4"));
		assertEquals(2 * part, audioSeconds(new File(folder, "recording_en_1.mp4")), 0.001);
	}

	@Test
	public void withoutTheMicrophoneItAsksFirstAndAtTheTimeLimitItFinishesByItself() throws Exception {
		// With RECORD_AUDIO denied, the record button must first request it; refusing keeps the
		// reader in front and shows a toast that mentions the permission.
		shadowOf(main.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		tapInPanel(R.id.btnRecord);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		host.answerPermissionRequest(main, false);
		assertSame(main, host.follow(main));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("permission"));

		tapInPanel(R.id.btnRecord);
		host.answerPermissionRequest(main, true);
		Activity recorder = host.follow(main);
		host.idle(3500);
		// 3500 + 28500 = 32000 ms of app time without finishing; the recorder must then close
		// within waitUntilClosed's 10 s and leave one merged file.
		host.idle(28500);
		assertFalse(recorder.isFinishing());
		waitUntilClosed(recorder);
		assertEquals("[recording_en_1.mp4]", Arrays.toString(folder.list()));
	}

	@Test
	public void withMyNarrationOnTheReaderPlaysTheRecordingThenTurnsThePage() throws Exception {
		recordPage();
		File recording = new File(folder, "recording_en_1.mp4");

		// btnOnOff switches Narration.UseMyNarration on, so PLAY must read the recorded file on
		// the foreground player and turn to page 2 when it ends.
		tapInPanel(R.id.btnOnOff);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("Narration.UseMyNarration", false));
		main.getWindow().getDecorView().findViewWithTag("PLAY:OFF").performClick();
		host.idle(1500);
		assertEquals(DataSource.toDataSource(main, Uri.fromFile(recording)),
				shadowOf(AudioPlayer.getSharedForegroundPlayer()).getDataSource());
		assertEquals(1, main.getCurrentPageNumber());
		host.idle(2500);
		assertEquals(2, main.getCurrentPageNumber());
	}

	@Test
	public void resetAsksFirstThenDeletesTheRecordingsOfTheLanguageOnAnyPage() throws Exception {
		// One swipe puts the reader on page 2, so the take is saved as recording_en_2.mp4.
		AppHost.swipe(main.viewPager, 900, 100);
		host.idle(1000);
		recordPage();
		// A copy under the mi name gives a recording in another language, which reset must keep.
		Files.copy(new File(folder, "recording_en_2.mp4").toPath(), new File(folder, "recording_mi_2.mp4").toPath());

		tapInPanel(R.id.btnReset);
		// Cancel leaves both files in place.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertEquals(2, folder.list().length);

		tapInPanel(R.id.btnReset);
		// Confirming removes only the current language's recording.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReset).performClick();
		assertEquals("[recording_mi_2.mp4]", Arrays.toString(folder.list()));
	}

	@Test
	public void leavingDuringTheCountdownLeavesTheMicrophoneOff() throws Exception {
		tapInPanel(R.id.btnRecord);
		Activity recorder = host.follow(main);
		host.idle(1000);
		// The newest controller is the recorder; pausing and stopping it one second into the
		// countdown must keep the countdown's end from starting the microphone.
		host.controllers.get(host.controllers.size() - 1).pause().stop();
		host.idle(3000);
		// Recorder views sit beside the stop button, so their parent frame is searched for any
		// AudioRecorderView still recording.
		ViewGroup frame = (ViewGroup) recorder.findViewById(R.id.stopBtn).getParent();
		for (int i = 0; i < frame.getChildCount(); i++) {
			View v = frame.getChildAt(i);
			assertFalse(v instanceof AudioRecorderView && shadowOf(((AudioRecorderView) v).recorder).getState() == ShadowMediaRecorder.STATE_RECORDING);
		}
	}

	@Test
	public void aShorterTakeOfAPageReplacesTheWholeMergedRecording() throws Exception {
		// A take with a resumed second part, merged on finish, gives the length to compare
		// against.
		tapInPanel(R.id.btnRecord);
		Activity recorder = host.follow(main);
		host.idle(3500);
		stopAndTap(recorder, R.id.btnResume);
		stopAndTap(recorder, R.id.btnFinish);
		waitUntilClosed(recorder);
		File merged = new File(folder, "recording_en_1.mp4");
		long twoParts = merged.length();

		recordPage();
		// A later take of one part must replace the whole merged file, not append to it: the file
		// gets smaller and its audio matches one part.
		assertTrue(merged.length() < twoParts);
		assertEquals(audioSeconds(new File("src/test/resources/recording_part.mp4")), audioSeconds(merged), 0.001);
	}

	@Test
	public void withTheMicrophoneBusyTheRecorderShowsWithoutCrashing() throws Exception {
		// busy is a static flag of the test recorder; the finally block clears it so no later test
		// sees a busy microphone.
		AppHost.DeviceMediaRecorder.busy = true;
		try {
			tapInPanel(R.id.btnRecord);
			Activity recorder = host.follow(main);
			host.idle(4500);
			assertFalse(recorder.isFinishing());
		} finally {
			AppHost.DeviceMediaRecorder.busy = false;
		}
	}
}
