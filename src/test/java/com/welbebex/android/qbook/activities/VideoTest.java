/*
 * Robolectric tests of video in the running reader. start launches the app and follows from the
 * first screen until MainActivity appears; turned waits until the current page fragment reports
 * that it has loaded; tap sends a touch at screen coordinates through the host. startComic and
 * startWith replace ConfigManager's private mContext with a wrapper whose Resources answer "true"
 * for one string flag, and tearDown puts the saved context back. obb joins the expansion-file save
 * path from Helpers with a file name, so video paths can be compared exactly.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.ConfigManager;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.content.Element;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Videos in the running reader: the sign-language video player, video elements on a page, and
 * comic books (IsComic switched on for a test through ConfigManager's context).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class VideoTest {

	private final AppHost host = new AppHost();
	/**
	 * Set only by startComic and startWith; while null there is nothing to restore.
	 */
	private Field configContext;
	private Object appContext;

	@After
	public void tearDown() throws Exception {
		// The config manager is reached through a static getter, so without this restore a flag
		// switched on for one test could reach the tests after it.
		if (configContext != null)
			configContext.set(QBookApplication.getConfigManager(), appContext);
	}

	@Test
	public void theSignVideoStartsAtPageOnesTimeAndItsEndOrBackTurnsToThePageReached() throws Exception {
		MainActivity main = start();
		VideoPlayer player = tapSignButton(main);
		VideoView video = (VideoView) player.findViewById(R.id.myvideoview);
		assertEquals(obb("MOE0001_sign.m4v"), shadowOf(video).getVideoPath());
		// The sign video starts about 1000 ms in, within 100 ms, which is where page one's signing
		// begins.
		assertEquals(1000, video.getCurrentPosition(), 100);
		// 6500 ms of play reaches the video's end; the player finishes and the pager is on the
		// page reached, index 2.
		host.idle(6500);
		assertTrue(player.isFinishing());
		assertEquals(2, main.viewPager.getCurrentItem());

		main.goToPage(0);
		turned(main);
		player = tapSignButton(main);
		host.idle(4000); // 5 s: page 3's signing starts
		// Back also turns the reader to the page the video position has reached.
		player.onBackPressed();
		turned(main);
		assertEquals(2, main.viewPager.getCurrentItem());
	}

	@Test
	public void aSignButtonSwitchesToTheLanguageItsCommandSaysAndPlaysTheSignVideo() throws Exception {
		MainActivity main = start();
		// After switching to Māori, the sign button's command switches back to English, and the
		// page text must follow.
		main.changeLanguage("mi"); // as the language list does
		turned(main);
		VideoPlayer player = tapSignButton(main);
		assertEquals("en", QbookMainActivity.currentLanguage);
		assertTrue(host.describe(main).contains("\"The cat sits in the sun.\""));
		assertEquals(obb("MOE0001_sign.m4v"), shadowOf((VideoView) player.findViewById(R.id.myvideoview)).getVideoPath());

		host.idle(4000);
		player.onBackPressed();
		turned(main);
		assertEquals(2, main.viewPager.getCurrentItem());
	}

	@Test
	public void aVideoElementPlaysInItsPageUntilThePageTurns() throws Exception {
		MainActivity main = start();
		AppHost.swipe(main.viewPager, 900, 100);
		turned(main);
		VideoView video = main.getCurrentPageFragment().video_player_view;
		assertEquals(obb("p2_video.mp4"), shadowOf(video).getVideoPath());
		// The page's video element sits at (752, 24), 160x120, as describe reports it.
		assertTrue(host.describe(main).contains("VideoView [752,24 160x120]"));

		video.start(); // its controls' play button
		host.idle(1000);
		assertTrue(video.isPlaying());
		assertEquals(3000, video.getDuration());
		AppHost.swipe(main.viewPager, 900, 100);
		turned(main);
		// Turning the page stops the video.
		assertFalse(video.isPlaying());
	}

	@Test
	public void onAVideoPageATapPlaysItsVideoAndTheVideosEndTurnsToTheNextPage() throws Exception {
		MainActivity main = start();
		AppHost.swipe(main.viewPager, 900, 100);
		turned(main);
		VideoView floating = main.getCurrentPageFragment().getFloatVideoView();
		assertEquals(obb("p2_video.mp4"), shadowOf(floating).getVideoPath());

		// A tap on the page at (50, 300) plays the floating video; once its end passes after 3500
		// ms, the reader turns to index 2.
		tap(main, 50, 300);
		assertTrue(floating.isPlaying());
		host.idle(3500);
		turned(main);
		assertEquals(2, main.viewPager.getCurrentItem());
	}

	@Test
	public void aWordWithAPlayCommandPlaysItsClipInTheFloatingVideo() throws Exception {
		MainActivity main = start();
		main.goToPage(2);
		turned(main);
		VideoView floating = main.getCurrentPageFragment().getFloatVideoView();
		assertEquals(obb("MOE0001_sign.m4v"), shadowOf(floating).getVideoPath());

		tap(main, 686, 646); // "sky"
		// The tapped word's play command loads its own clip, 1000 ms long, into the floating view
		// and shows it.
		assertEquals(obb("sky_sign.mp4"), shadowOf(floating).getVideoPath());
		assertEquals(1000, floating.getDuration());
		assertEquals(View.VISIBLE, floating.getVisibility());
	}

	@Test
	public void inAComicATapRevealsTheNextGroupThenTheRightArrowAndTheArrowsTurnPages() throws Exception {
		MainActivity main = startComic();
		// Elements 11 and 12 are the picture and text groups of the first comic page; both start
		// hidden.
		View picture = view(main, 11), text = view(main, 12);
		View left = main.findViewById(R.id.arrowLeft), right = main.findViewById(R.id.arrowRight);
		assertEquals(View.INVISIBLE, picture.getVisibility());
		assertEquals(View.INVISIBLE, text.getVisibility());

		// Each tap reveals one more group, and the right arrow shows only once the last group is
		// shown.
		tap(main, 300, 300); // on the picture, beside the sun that plays a sound
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.INVISIBLE, text.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		tap(main, 300, 300);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		right.performClick();
		turned(main);
		assertEquals(1, main.viewPager.getCurrentItem());
		assertEquals(View.INVISIBLE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		// Going back to page 0 shows the first page hidden again.
		left.performClick();
		turned(main);
		assertEquals(0, main.viewPager.getCurrentItem());
		assertEquals(View.INVISIBLE, view(main, 11).getVisibility());
	}

	@Test
	public void inAComicTiltingTheDeviceMovesParallaxPictures() throws Exception {
		MainActivity main = startComic();
		tap(main, 300, 300);
		View picture = view(main, 11);
		// Two device readings: the comic compares the tilt against where the reader started
		// holding the device.
		host.hold(0.5f, 0.5f, 9.78f); // the reader holds the tablet almost flat
		host.hold(3f, 2f, 9.1f); // and tilts it beyond what a picture follows
		host.idle(1500);
		FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) picture.getLayoutParams();
		// The picture stops at a 10 and -6 degree rotation, with its margins moved 10 and 9 px
		// from its place at (112, 24).
		assertEquals(10f, picture.getRotationX(), 0);
		assertEquals(-6f, picture.getRotationY(), 0);
		assertEquals(112 - 10, frame.leftMargin);
		assertEquals(24 - 9, frame.topMargin);
	}

	private MainActivity startComic() throws Exception {
		ConfigManager config = QBookApplication.getConfigManager();
		configContext = ConfigManager.class.getDeclaredField("mContext");
		configContext.setAccessible(true);
		final Context app = (Context) configContext.get(config);
		appContext = app;
		// A Resources over the app's own assets, metrics and configuration that answers "true" for
		// IsComic and defers to the app for every other id.
		final Resources comic = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.IsComic ? "true" : super.getString(id);
			}
		};
		// The wrapper passes everything but getResources through to the saved context.
		configContext.set(config, new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return comic;
			}
		});
		// Adds sensors before the reader starts, so the comic has a device to read tilts from.
		host.addSensors();
		return start();
	}

	/** The app's start; on a busy machine the splash's install (a real thread) can take longer. */
	private MainActivity start() throws Exception {
		Activity activity = host.startApp();
		// Up to 50 rounds of 200 ms, 10 s of app time, following each newly started activity; if
		// MainActivity never comes, the cast below fails.
		for (int i = 0; i < 50 && !(activity instanceof MainActivity); i++) {
			host.idle(200);
			activity = host.follow(activity);
		}
		host.idle(1000);
		return (MainActivity) activity;
	}

	/** Waits, the screen on, until the pager has settled on a page and the page has loaded. */
	private void turned(MainActivity main) throws Exception {
		host.idle(1000);
		// Up to 100 waits of 100 ms for the page to load; the last idle(0) runs work that loading
		// posted.
		for (int i = 0; i < 100 && !main.getCurrentPageFragment().getLoaded(); i++)
			host.idle(100);
		host.idle(0);
	}

	private VideoPlayer tapSignButton(MainActivity main) throws Exception {
		// The sign button's spot near the top right of the 1024x768 screen.
		tap(main, 976, 56);
		host.idle(500);
		return (VideoPlayer) host.follow(main);
	}

	private void tap(Activity activity, int x, int y) throws Exception {
		host.tap(activity, x, y);
		host.idle(100);
	}

	private View view(MainActivity main, int elementId) {
		// Linear search of the current page's elements by id; null when the page has none with
		// that id.
		for (Element e : main.getCurrentPageFragment().getPage().getElements())
			if (e.getId() == elementId)
				return e.getView();
		return null;
	}

	private String obb(String file) {
		return Helpers.getSaveFilePath(host.app()) + "/" + file;
	}

	@Test
	public void withThePlayStorePageTheLastPositionShowsTheEndPage() throws Exception {
		MainActivity main = startWith(R.string.HasPlayStorePage);
		// HasPlayStorePage adds a fifth pager position, and index 4 shows the end page with
		// btnPlayStore.
		assertEquals(5, main.viewPager.getAdapter().getCount());
		main.goToPage(4);
		host.idle(2000);
		assertEquals(4, main.viewPager.getCurrentItem());
		assertTrue(host.describe(main).contains("#btnPlayStore "));
	}

	@Test
	public void afterLanguageChangesTheClosedReaderNoLongerAnswersBroadcasts() throws Exception {
		MainActivity main = start();
		main.changeLanguage("mi"); // as the language list does
		main.changeLanguage("en");
		main.goToPage(2);
		turned(main);
		// The newest controller is the reader; after destroy, neither the GoHome broadcast nor
		// "custom-event-name" may move the pager or log under the tag "receiver".
		host.controllers.get(host.controllers.size() - 1).pause().stop().destroy();
		ShadowLog.clear();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
		broadcasts.sendBroadcast(new Intent("QBookNotification.action.MainActivityGoHome")); // as paint mode's home does
		broadcasts.sendBroadcast(new Intent("custom-event-name"));
		host.idle(0);
		assertEquals(2, main.viewPager.getCurrentItem());
		assertTrue(ShadowLog.getLogsForTag("receiver").isEmpty());
	}

	@Test
	public void inChapterModeALanguageChangeReopensThePageOneAndATapThereIsHandled() throws Exception {
		MainActivity main = startWith(R.string.UseChapterInsteadOfLanguage);
		main.goToPage(2);
		turned(main);
		// In chapter mode a language change reopens the first page; the tap there must be handled,
		// the pager stays at 0 and the Māori text shows.
		main.changeLanguage("mi");
		turned(main);
		tap(main, 300, 300);
		host.idle(500);
		assertEquals(0, main.viewPager.getCurrentItem());
		assertTrue(host.describe(main).contains("\"E noho ana te ngeru i te rā.\""));
	}

	/** The app's start with one configuration switch turned on, as startComic does for IsComic. */
	private MainActivity startWith(final int flag) throws Exception {
		ConfigManager config = QBookApplication.getConfigManager();
		configContext = ConfigManager.class.getDeclaredField("mContext");
		configContext.setAccessible(true);
		final Context app = (Context) configContext.get(config);
		appContext = app;
		// Same as in startComic, but the id answered "true" is the given flag.
		final Resources on = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == flag ? "true" : super.getString(id);
			}
		};
		configContext.set(config, new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return on;
			}
		});
		return start();
	}

	@Test
	public void aPageWithTwoVideoElementsShowsBoth() throws Exception {
		MainActivity main = start();
		SQLiteDatabase book = SQLiteDatabase.openDatabase(host.bookPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Each pass adds one video element row, with its filter and asset rows, under id 9100 or
		// 9400, into the book's database before page 4 is opened.
		for (int id : new int[] {100, 400}) { // page 4 of this book holds two videos, at x 100 and 400
			book.execSQL("INSERT INTO elements VALUES (?, 'p4_video', 200, 4, 3, ?, 24, 160, 120, 0, 1, 1.0, 0, '', 0)", new Object[] {9000 + id, id});
			book.execSQL("INSERT INTO elements_filters VALUES (?, 1)", new Object[] {9000 + id});
			book.execSQL("INSERT INTO elements_assets VALUES (?, 3021, 1, '')", new Object[] {9000 + id});
		}
		book.close();
		// Index 3 is the fourth page, where the two rows were added; both videos must appear at
		// their x positions.
		main.goToPage(3);
		turned(main);
		String screen = host.describe(main);
		assertTrue(screen, screen.contains("VideoView [100,24 160x120]"));
		assertTrue(screen, screen.contains("VideoView [400,24 160x120]"));
	}

	@Test
	public void aParallaxPictureTheReloadedPageDroppedNoLongerFollowsTheTilt() throws Exception {
		MainActivity main = startComic();
		// Keeps the picture view built before the reload, to prove the tilt no longer reaches it.
		View old = view(main, 11);
		for (org.robolectric.android.controller.ActivityController<?> c : host.controllers)
			if (c.get() == main)
				c.pause().resume(); // a window over the page and back: the page is built again
		turned(main);
		tap(main, 300, 300);
		shadowOf(old).clearWasInvalidated();
		host.hold(0.5f, 0.5f, 9.78f);
		host.hold(3f, 2f, 9.1f);
		host.idle(1500);
		// The dropped view must not be redrawn by the tilt, while the new view of element 11
		// rotates to 10 degrees.
		assertFalse(shadowOf(old).wasInvalidated());
		assertEquals(10f, view(main, 11).getRotationX(), 0);
	}
}
