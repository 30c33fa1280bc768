/*
 * Robolectric tests that start the reader through AppHost on a 1024x768 landscape screen, open its
 * drawer with the hamburger and check what each menu button does. setUp keeps the started
 * MainActivity and its Drawer, then closes the dialog that covers the reader at first start, so
 * every test begins at the reader itself. Taps go through tap, which refuses views the user could
 * not see and then idles the host for a second. Menu buttons are found by tags of the form
 * NAME:OFF or NAME:ON, whose suffix flips with the button's state. Tests also read the
 * preferences, local broadcasts and started intents that the drawer's actions leave behind.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.view.ViewGroup;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.views.AudioPlayer;
import com.welbebex.android.qbook.views.LandscapeMenuAdapter;
import com.welbebex.android.qbook.views.PortraitMenuAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawer of the running reader: its menu, page list, languages, background sound and info panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DrawerTest {

	/**
	 * Every wait in these tests goes through this host's idle calls, and tests that close the
	 * reader reach its activity controller through host.controllers.
	 */
	private final AppHost host = new AppHost();
	private MainActivity activity;
	private Drawer drawer;

	@Before
	public void setUp() throws Exception {
		activity = (MainActivity) host.startApp();
		drawer = activity.getDrawer();
		// The tests assume this dialog is the latest one right after start; if none were shown,
		// getLatestDialog would give null and setUp would fail here before any test ran.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick(); // the first-start tutorial
	}

	/** A user's tap on a view they see. */
	private void tap(View view) throws Exception {
		// A width of zero means the view was never laid out, so this check keeps a test from
		// clicking something hidden that no user could reach.
		assertTrue(view.isShown() && view.getWidth() > 0);
		view.performClick();
		// One second of app time lets the drawer's slide and any panel it opens finish before the
		// next assertion reads the screen.
		host.idle(1000);
	}

	private View menu(String tag) {
		// Searches the whole window, drawer included, by the state-carrying tag, so asking for
		// "INFO:OFF" gives null once that button shows ON.
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	@Test
	public void theHamburgerBackAndATapBesideOpenAndCloseTheDrawerWhosePageListGoesToAPage() throws Exception {
		View hamburger = activity.findViewById(R.id.ImageView_Hamburger);
		tap(hamburger);
		assertTrue(drawer.isDrawerOpen());
		tap(hamburger);
		assertFalse(drawer.isDrawerOpen());

		tap(hamburger);
		// With the INFO panel open, the first back press must only close the panel, which leaves
		// the active sub menu empty and the drawer open; the second back press closes the drawer.
		tap(menu("INFO:OFF"));
		activity.onBackPressed();
		host.idle(1000);
		assertEquals("", drawer.getActiveSubMenu());
		assertTrue(drawer.isDrawerOpen());
		activity.onBackPressed();
		host.idle(1000);
		assertFalse(drawer.isDrawerOpen());

		tap(hamburger);
		tap(menu("LANGUAGE:OFF"));
		// A down and an up at (650, 400), outside the drawer on the 1024-wide screen, must close
		// the drawer even with the language panel open.
		long t = SystemClock.uptimeMillis();
		View screen = activity.getWindow().getDecorView();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 650, 400, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 650, 400, 0));
		host.idle(1000);
		assertFalse(drawer.isDrawerOpen());

		// A swipe from x 900 to 100 moves the pager one page on, to index 1, so row 1 is the only
		// row whose SelectedImage the loop below expects to see.
		AppHost.swipe(activity.viewPager, 900, 100);
		host.idle(1000);
		tap(hamburger);
		ListView pages = drawer.getThumbNailListView();
		// One row per page of this four-page book; the loop then requires the selection mark on
		// row 1 alone.
		assertEquals(4, pages.getChildCount());
		for (int row = 0; row < 4; row++)
			assertEquals(row == 1, pages.getChildAt(row).findViewById(R.id.SelectedImage).isShown());
		// The page title in a row is the view with numeric id 2; the third row is the page at
		// pager index 2.
		TextView bird = (TextView) pages.getChildAt(2).findViewById(2);
		assertEquals("The bird / Te manu", bird.getText().toString());
		// Tapping a title both turns the pager to that page and closes the drawer.
		tap(bird);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertFalse(drawer.isDrawerOpen());
	}

	@Test
	public void aTapOnTheLogoWhereItShowsInTheOpenDrawerOpensThePublishersWebsite() throws Exception {
		tap(activity.findViewById(R.id.ImageView_Hamburger));
		View logo = activity.findViewById(R.id.Drawer_Logo);
		assertTrue(logo.isShown());
		int[] at = new int[2];
		logo.getLocationInWindow(at);
		// Taps through the decor view at the logo's centre, which is its window location plus half
		// its size, so the touch goes through real hit testing; for example, a 200x80 logo at (40,
		// 600) is tapped at (140, 640).
		AppHost.tap(activity.getWindow().getDecorView(), at[0] + logo.getWidth() / 2, at[1] + logo.getHeight() / 2);
		// The shadow records the started intent, so the test can read the publisher's address from
		// it without opening a browser.
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.publisher.example", web.getDataString());
	}

	@Test
	public void theLanguagePanelListsTheBooksLanguagesAndAChoiceIsSavedAndShownOnThePages() throws Exception {
		tap(activity.findViewById(R.id.ImageView_Hamburger));
		tap(menu("LANGUAGE:OFF"));
		RadioGroup languages = (RadioGroup) activity.findViewById(R.id.languageGroup);
		// One radio button per book language; the labels begin with a space, as the exact texts
		// below show.
		assertEquals(2, languages.getChildCount());
		assertEquals(" English", ((RadioButton) languages.getChildAt(0)).getText().toString());
		assertEquals(" Te Reo Māori", ((RadioButton) languages.getChildAt(1)).getText().toString());
		// With no language saved yet, the first one, English, starts checked.
		assertTrue(((RadioButton) languages.getChildAt(0)).isChecked());

		tap(languages.getChildAt(1));
		// The choice is saved as the language code under Main.CurrentLanguage.
		assertEquals("mi", PreferenceManager.getDefaultSharedPreferences(activity).getString("Main.CurrentLanguage", null));
		// describe lists what the screen shows, so the page text must now read in Māori and the
		// English sentence must be gone.
		String screen = host.describe(activity);
		assertTrue(screen, screen.contains("AudioTextView \"E noho ana te ngeru i te rā.\""));
		assertFalse(screen, screen.contains("The cat sits in the sun."));

		// Closing and reopening the panel builds the radio group again, so it is looked up anew
		// and its checked button must come from the saved choice.
		tap(menu("LANGUAGE:ON"));
		tap(menu("LANGUAGE:OFF"));
		languages = (RadioGroup) activity.findViewById(R.id.languageGroup);
		assertTrue(((RadioButton) languages.getChildAt(1)).isChecked());
		assertFalse(((RadioButton) languages.getChildAt(0)).isChecked());
	}

	@Test
	public void theBackgroundSoundSwitchFlipsItsIconSavesAndTellsThePagesLoopAndTheIntroAudio() throws Exception {
		activity.viewPager.setCurrentItem(2); // page 3 plays its loop sound
		host.idle(2000);
		// The loop sound plays on one background player that the pages share, fetched here so the
		// test can watch it stop and start.
		MediaPlayer loop = AudioPlayer.getSharedBackgroundPlayer(activity, null);
		assertTrue(loop.isPlaying());
		final List<Intent> told = new ArrayList<>();
		// Collects every AllowBackgroundMusicChanged broadcast, so after each tap the test reads
		// the last one sent.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.add(intent);
			}
		}, new IntentFilter("QBookNotification.action.AllowBackgroundMusicChanged"));
		final List<MediaPlayer> players = new ArrayList<>();
		// Records each MediaPlayer created from here on, so players.get(0) is the intro's player
		// and a size of 1 proves that no later player was made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The book ships no intro sound: a stand-in resource id whose length the decoder is told.
		int intro = 1;
		// The shadow player needs known media info for a data source before it can play it; here
		// that is a length of 5000 ms for the intro's resource address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + intro),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		activity.startAudioIntro(intro);
		assertTrue(players.get(0).isPlaying());

		tap(activity.findViewById(R.id.ImageView_Hamburger));
		ImageView bg = (ImageView) menu("BG:ON");
		// Turning the sound off must flip the tag and icon, save false, broadcast false, end the
		// intro player and stop the loop.
		tap(bg);
		assertEquals("BG:OFF", bg.getTag());
		assertEquals(R.drawable.bg_off, shadowOf(bg.getBackground()).getCreatedFromResId());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Sound.BackgroundMusic", true));
		assertFalse(told.get(told.size() - 1).getBooleanExtra("QBookNotification.param.IsAllowBackgroundMusicOn", true));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertFalse(loop.isPlaying());
		// While the sound is off, asking for the intro again must create no player.
		activity.startAudioIntro(intro);
		assertEquals(1, players.size());

		// Turning it on again restores the icon, the saved value and the broadcast, restarts the
		// shared loop, and lets a new intro player play.
		tap(bg);
		assertEquals(R.drawable.bg_on, shadowOf(bg.getBackground()).getCreatedFromResId());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Sound.BackgroundMusic", false));
		assertTrue(told.get(told.size() - 1).getBooleanExtra("QBookNotification.param.IsAllowBackgroundMusicOn", false));
		assertTrue(AudioPlayer.getSharedBackgroundPlayer(activity, null).isPlaying());
		activity.startAudioIntro(intro);
		assertTrue(players.get(players.size() - 1).isPlaying());
	}

	@Test
	public void theInfoPanelOpensTheTutorialTheCreditsTheResetAndSupportMail() throws Exception {
		tap(activity.findViewById(R.id.ImageView_Hamburger));
		tap(menu("INFO:OFF"));

		// The tutorial is a DialogFragment tagged "tutorial"; closing it must remove the fragment,
		// not only hide its dialog.
		tap(activity.findViewById(R.id.imageTutorial));
		DialogFragment tutorial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tutorial");
		assertTrue(tutorial.getDialog().isShowing());
		tap(tutorial.getDialog().findViewById(R.id.btnClose));
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));

		tap(activity.findViewById(R.id.info_legals));
		// The credits dialog must show the credit.txt asset word for word, so the expected text is
		// read from the same asset.
		InputStream credits = activity.getAssets().open("credit.txt");
		String text = new String(credits.readAllBytes(), StandardCharsets.UTF_8);
		credits.close();
		Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.dismiss();

		// Text typed into the book's fields earlier, and another setting.
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(activity);
		// Reset must remove the Textbox- entries that hold typed text, while a setting such as
		// Sound.BackgroundMusic survives.
		saved.edit().putString("Textbox-name", "Sam").putString("Textbox-pet", "Rex").putBoolean("Sound.BackgroundMusic", true).commit();
		tap(activity.findViewById(R.id.info_reset));
		dialog = ShadowDialog.getLatestDialog();
		// Reset asks first: the confirmation is showing while the typed text is still saved.
		assertTrue(dialog.isShowing() && saved.contains("Textbox-name"));
		tap(dialog.findViewById(R.id.btnOkToReset));
		assertFalse(dialog.isShowing());
		assertFalse(saved.contains("Textbox-name") || saved.contains("Textbox-pet"));
		assertTrue(saved.contains("Sound.BackgroundMusic"));

		// Support starts a chooser that wraps a message/rfc822 mail intent with the address,
		// subject and body filled in.
		tap(activity.findViewById(R.id.info_support));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Support request", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please describe your question:", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With activity checking on, a started intent that no installed activity resolves fails,
		// and the app must answer with a toast instead of a crash.
		shadowOf(activity.getApplication()).checkActivities(true);
		tap(activity.findViewById(R.id.info_support));
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	/** The drawer's menu list. */
	private ListView menuList() {
		// Scans the direct children of the drawer's first layout and returns the first ListView,
		// or null when there is none.
		ViewGroup first = (ViewGroup) activity.findViewById(R.id.Drawer_LinearLayout_First);
		for (int i = 0; i < first.getChildCount(); i++)
			if (first.getChildAt(i) instanceof ListView)
				return (ListView) first.getChildAt(i);
		return null;
	}

	@Test
	public void allMenuButtonsOffShowEachItsOwnOffImage() throws Exception {
		tap(activity.findViewById(R.id.ImageView_Hamburger));
		tap(menu("LANGUAGE:OFF"));
		// On the landscape screen the drawer's list uses the LandscapeMenuAdapter.
		LandscapeMenuAdapter adapter = (LandscapeMenuAdapter) menuList().getAdapter();
		// LANGUAGE was opened just before, so resetting all buttons must bring its tag and image
		// back to OFF; PLAY and BG must each show their own off image, BG's being bg_off.
		adapter.setButtonsOff();
		ImageView language = adapter.getButtons().get("LANGUAGE");
		assertEquals("LANGUAGE:OFF", language.getTag());
		assertEquals(R.drawable.language, shadowOf(language.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.play, shadowOf(adapter.getButtons().get("PLAY").getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_off, shadowOf(adapter.getButtons().get("BG").getBackground()).getCreatedFromResId());

		// Built directly, this portrait adapter has no buttons until getView creates rows 0 to 4,
		// so those rows are made before setButtonsOff.
		PortraitMenuAdapter portrait = new PortraitMenuAdapter(activity);
		for (int row = 0; row < 5; row++)
			portrait.getView(row, null, menuList());
		portrait.setButtonsOff();
		ImageView info = portrait.getButtons().get("INFO");
		// The portrait button shows its image as the ImageView's drawable, not as its background,
		// so INFO is checked through getDrawable.
		assertEquals(R.drawable.info, shadowOf(info.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aTapOnAnEmptyMenuSlotDoesNothing() throws Exception {
		// Sets the private hasPainting flag of the live book options by reflection, so the menus
		// are built as for a book with recording but no painting.
		java.lang.reflect.Field painting = activity.getBookOptions().getClass().getDeclaredField("hasPainting");
		painting.setAccessible(true);
		painting.set(activity.getBookOptions(), false); // a book with recording but no painting
		// With painting gone, landscape row 2's second image and portrait row 5 are empty slots
		// with no tag; clicking them must neither throw nor open a sub menu.
		View slot = new LandscapeMenuAdapter(activity).getView(2, null, menuList()).findViewById(R.id.Drawer_Menu_Landscape_ImageView2);
		assertNull(slot.getTag());
		slot.performClick();
		View row = new PortraitMenuAdapter(activity).getView(5, null, menuList()).findViewById(R.id.Drawer_Menu_ImageView);
		assertNull(row.getTag());
		row.performClick();
		host.idle(1000);
		assertEquals("", drawer.getActiveSubMenu());
	}

	/** The screen closes; then read-to-me ends (an AutoPlayTurnedOff broadcast) with PLAY showing ON. */
	private ImageView playAfterTheScreenClosed() throws Exception {
		ImageView play = (ImageView) menu("PLAY:OFF");
		// Finds the controller that started this activity and takes it through pause, stop and
		// destroy, as when the reader's screen closes.
		for (ActivityController<?> c : host.controllers)
			if (c.get() == activity)
				c.pause().stop().destroy();
		// The tag is set to ON by hand, so if a menu still listened, the AutoPlayTurnedOff
		// broadcast would turn it back to OFF; callers assert that it stays ON.
		play.setTag("PLAY:ON");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("QBookNotification.action.AutoPlayTurnedOff"));
		host.idle(100);
		return play;
	}

	@Test
	public void aClosedReadersMenuNoLongerListens() throws Exception {
		assertEquals("PLAY:ON", playAfterTheScreenClosed().getTag());
	}

	@Test
	@Config(qualifiers = "w768dp-h1024dp-port-mdpi")
	public void aClosedReadersPortraitMenuNoLongerListens() throws Exception {
		// The portrait qualifiers give the drawer a PortraitMenuAdapter, so this test runs the
		// same check on the second adapter.
		assertTrue(menuList().getAdapter() instanceof PortraitMenuAdapter);
		assertEquals("PLAY:ON", playAfterTheScreenClosed().getTag());
	}
}
