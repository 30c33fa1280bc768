/*
 * Drives MainActivity through AppHost on a 1024x768 landscape mdpi screen, where one dp is one
 * pixel, so the tap coordinates are screen pixels. A new app starts for each test, and the helpers
 * tap, swipe and let the app run for a given number of milliseconds. Animation state is read
 * through reflection on the private running field of AssetAnimationView. Sounds are checked by
 * comparing the data source a shared MediaPlayer was given with a content URI built from the book
 * path and an asset id. Views are found by the identifier of an element on the current page.
 */
package com.welbebex.android.qbook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.Element;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The page elements of the sample book, used as a reader uses them: taps on the screen, swipes,
 * typing, read-to-me.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class PageElementsTest {

	/**
	 * JUnit builds a new test instance for each test, so each test gets its own AppHost.
	 */
	private final AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = (MainActivity) host.startApp();
	}

	/** A finger's tap at a point of the screen. */
	private void tap(int x, int y) throws Exception {
		host.tap(activity, x, y);
		// Gives the app 500 ms to respond to the tap before anything is asserted.
		host.idle(500);
	}

	private void swipeTo(int pageNumber) throws Exception {
		// Runs pending work first, so getPageNumber reflects the page that is actually showing.
		host.idle(0);
		// A swipe from x 900 to x 100 turns one page forward. The loop never goes back, so a
		// target below the current page fails the assert. Page numbers start at 1.
		for (int n = activity.getPageNumber(); n < pageNumber; n++) {
			AppHost.swipe(activity.viewPager, 900, 100);
			host.idle(1000);
		}
		assertEquals(pageNumber, activity.getPageNumber());
	}

	/** The view of an element of the page on screen. */
	private View view(String identifier) {
		for (Element e : activity.getCurrentPageFragment().getPage().getElements()) {
			if (e.getIdentifier().equals(identifier))
				return e.getView();
		}
		// Null when no element on the page has that identifier; callers then fail with a
		// NullPointerException.
		return null;
	}

	private static boolean running(View animation) throws Exception {
		// The field is private and read by name, so renaming it in AssetAnimationView makes this
		// throw NoSuchFieldException.
		Field f = AssetAnimationView.class.getDeclaredField("running");
		f.setAccessible(true);
		return f.getBoolean(animation);
	}

	/**
	 * Lets the app run until the animation runs; returns how long that took. (The display draws
	 * every 50 ms and each draw shows the next frame: a two-frame animation is over in 100 ms.)
	 */
	private long untilRunning(View animation) throws Exception {
		long from = SystemClock.uptimeMillis();
		// Polls every 50 ms and gives up after 5 s, so the returned time is accurate to one step.
		while (!running(animation) && SystemClock.uptimeMillis() - from < 5000)
			host.idle(50);
		return SystemClock.uptimeMillis() - from;
	}

	private DataSource playing(MediaPlayer player) {
		return shadowOf(player).getDataSource();
	}

	private DataSource asset(int id) {
		// The resulting DataSource compares equal to the one a player was given for asset id.
		return DataSource.toDataSource(activity, Uri.parse("content://" + activity.getPackageName() + host.bookPath() + "?id=" + id));
	}

	@Test
	public void aLoopingAnimationRunsByItselfAndAPlayableOneStartsOnATap() throws Exception {
		host.idle(1000);
		assertTrue(running(view("p1_loop_anim")));
		assertFalse(running(view("p1_tap_anim")));
		// idle(0) only runs queued work, so the check comes before a short animation could already
		// have finished.
		host.tap(activity, 844, 90);
		host.idle(0);
		assertTrue(running(view("p1_tap_anim")));
	}

	@Test
	public void aTapPlaysAnAudioAndAPagesLoopAudioPlaysWhileItIsShown() throws Exception {
		tap(512, 274);
		assertEquals(asset(1003), playing(AudioPlayer.getSharedForegroundPlayer()));
		swipeTo(3);
		// The background player is shared. On page 3 it holds asset 1008 and loops while the page
		// is shown.
		MediaPlayer background = AudioPlayer.getSharedBackgroundPlayer(activity, null);
		assertEquals(asset(1008), playing(background));
		assertTrue(background.isLooping());
	}

	@Test
	public void theInfoButtonShowsItsPanelAndPlaysItsSoundATapOnEitherHidesIt() throws Exception {
		View panel = view("p1_info_panel");
		MediaPlayer player = AudioPlayer.getSharedForegroundPlayer();
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// The tap at 844,484 shows the panel at 474,300 and plays asset 1006. A second tap there
		// hides the panel and stops the sound.
		tap(844, 484);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(474, panel.getLeft());
		assertEquals(300, panel.getTop());
		assertEquals(asset(1006), playing(player));
		tap(844, 484);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(player.isPlaying());

		tap(844, 484);
		// 624,375 falls inside the shown panel, and a tap there also hides it.
		tap(624, 375);
		assertEquals(View.INVISIBLE, panel.getVisibility());
		assertFalse(player.isPlaying());
	}

	@Test
	public void linksOpenAWebPageThePictureFullScreenReadToMeAndTheOtherLanguage() throws Exception {
		swipeTo(2);
		// On page 2, the tap at 968,108 starts an ACTION_VIEW intent for the web address.
		tap(968, 108);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/", web.getDataString());

		// The tap at 512,274 opens a dialog showing the picture and also plays asset 1003.
		tap(512, 274);
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture.isShowing());
		assertEquals(View.VISIBLE, picture.findViewById(R.id.imgDisplay).getVisibility());
		assertEquals(asset(1003), playing(AudioPlayer.getSharedForegroundPlayer()));
		picture.findViewById(R.id.btnClose).performClick();
		assertFalse(picture.isShowing());

		// Each tap at 968,288 toggles read-to-me.
		tap(968, 288);
		assertTrue(activity.getIsAutoPlay());
		tap(968, 288);
		assertFalse(activity.getIsAutoPlay());

		// The tap at 968,168 switches the saved language between en and mi. The page then holds
		// the text element of the new language.
		tap(968, 168);
		assertEquals("mi", PreferenceManager.getDefaultSharedPreferences(activity).getString("Main.CurrentLanguage", ""));
		assertEquals("E oma ana te kurī ki te rākau.", ((TextView) view("p2_text_mi")).getText().toString());
		tap(968, 168);
		assertEquals("The dog runs to the tree.", ((TextView) view("p2_text_en")).getText().toString());
	}

	@Test
	public void linksGoToTheirPageAndTheBookmarkToTheFirst() throws Exception {
		swipeTo(2);
		// The tap at 968,228 goes to page 1; the tap at 968,48 goes from page 2 to page 3.
		tap(968, 228);
		assertEquals(1, activity.getPageNumber());
		swipeTo(2);
		tap(968, 48);
		assertEquals(3, activity.getPageNumber());
	}

	@Test
	public void aViewportLinkScrollsTheTallPageToItsViewport() throws Exception {
		swipeTo(4);
		View scroll = activity.getCurrentPageFragment().scrollView;
		tap(512, 274);
		// The link scrolls the tall page down by 768, one screen height; the tap at 512,400
		// scrolls it back to the top.
		assertEquals(768, scroll.getScrollY());
		tap(512, 400);
		assertEquals(0, scroll.getScrollY());
	}

	@Test
	public void aTypedNameIsKeptFillsATextOnAnotherPageAndTheResetLinkClearsIt() throws Exception {
		swipeTo(4);
		// The scroll view's first child holds the page's views. If there are several EditTexts,
		// the last one is kept.
		ViewGroup page = (ViewGroup) activity.getCurrentPageFragment().scrollView.getChildAt(0);
		EditText field = null;
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof EditText)
				field = (EditText) page.getChildAt(i);
		}
		tap(512, 642);
		assertTrue(field.hasFocus());
		field.setText("Ana");
		// Done saves the text under "Textbox-name" and disables the field. The tap at 722,642
		// removes the key, empties the field and enables it again.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("Ana", prefs.getString("Textbox-name", null));
		assertFalse(field.isEnabled());
		tap(722, 642);
		assertFalse(prefs.contains("Textbox-name"));
		assertEquals("", field.getText().toString());
		assertTrue(field.isEnabled());

		field.setText("Sam");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A swipe from x 100 to x 900 goes back from page 4 to page 3, whose text shows the saved
		// name.
		AppHost.swipe(activity.viewPager, 100, 900);
		host.idle(1000);
		assertEquals("Well done, Sam!", ((TextView) view("p3_name_en")).getText().toString());
	}

	@Test
	public void aTriggerStartsItsAnimationAtItsDelayInADraggedStretchAndInReadToMe() throws Exception {
		View animation = view("p1_tap_anim");
		// From "cat" (0.56 s) to "sun" (ends 3.36 s): the trigger at 3.2 s starts 2.64 s in.
		long t = SystemClock.uptimeMillis();
		// The arguments are down time, event time, action, x, y and meta state. All three events
		// share down time t, so they form a single drag from x 414 to x 673.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 414, 646, 0));
		host.idle(100);
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 673, 646, 0));
		host.idle(100);
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 673, 646, 0));
		long after = untilRunning(animation);
		// The window allows about 100 ms either side of the expected 2640 ms.
		assertTrue(after + " ms", after > 2540 && after <= 2740);
		host.idle(200);
		// A two-frame animation finishes in about 100 ms, so 200 ms later it is no longer running.
		assertFalse(running(animation));

		// Read-to-me starts from the beginning of the narration, so the trigger at 3.2 s is
		// expected about 3200 ms after this click.
		activity.getWindow().getDecorView().findViewWithTag("PLAY:OFF").performClick();
		after = untilRunning(animation);
		assertTrue(after + " ms", after > 3100 && after <= 3300);
	}

	@Test
	public void afterAWindowOverThePageATapStartsOnlyTheAnimationOnScreen() throws Exception {
		View before = view("p1_tap_anim");
		// Pausing and resuming the activity that is showing replaces the page's views, so the old
		// animation view is left detached.
		for (org.robolectric.android.controller.ActivityController<?> c : host.controllers)
			if (c.get() == activity)
				c.pause().resume(); // the page is built again
		host.idle(1000);
		// Waits up to 5 s for the rebuilt page to report that it has loaded.
		for (int i = 0; i < 50 && !activity.getCurrentPageFragment().getLoaded(); i++)
			host.idle(100);
		host.tap(activity, 844, 90);
		host.idle(0);
		assertTrue(running(view("p1_tap_anim")));
		// The tap reaches only the new view; the detached one stays stopped.
		assertFalse(running(before));
	}

	@Test
	public void aTextWithAFieldIsStyledToItsLastCharacter() throws Exception {
		swipeTo(3);
		Spannable s = ((AudioTextView) view("p3_name_en")).getSpannableText();
		// Even with a name filled into the field, the font span and the colour span both reach the
		// text's last character.
		assertEquals(s.length(), s.getSpanEnd(s.getSpans(0, s.length(), FontSpan.class)[0]));
		assertEquals(s.length(), s.getSpanEnd(s.getSpans(0, s.length(), ForegroundColorSpan.class)[0]));
	}

	@Test
	public void aFixedRangeAnimationKeepsItsFramesForTheNextPass() throws Exception {
		Element element = null;
		for (Element e : activity.getCurrentPageFragment().getPage().getElements())
			if (e.getIdentifier().equals("p1_loop_anim"))
				element = e;
		List<Asset> assets = element.getAssets();
		while (assets.size() < 60)
			assets.add(assets.get(assets.size() % 2));
		AssetAnimationView1 animation = new AssetAnimationView1(activity, element, 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		animation.startAnimation();
		for (int i = 0; i < 46; i++)
			animation.draw(canvas);
		for (int i = 0; i < 45; i++)
			assertFalse("frame " + i, animation.bitmapsToLoad[i].isRecycled());
	}
}
