/*
 * Reads the sample book as a reader does, on a 1024x768 landscape mdpi screen. start sets the
 * language before the app starts, closes any welcome dialog, and maps the data source of every
 * audio asset to its id, so assertions can name the sound the shared foreground player was given
 * last. lit() rebuilds the highlighted words from the colour spans of the page's text. Waits
 * advance time in 50 ms steps inside loops with a cap, so each one ends either when the awaited
 * state arrives or at the cap, and the asserts then report what was seen.
 */
package com.welbebex.android.qbook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.content.TextTiming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reading the sample book as a user does: turning pages, read to me from the drawer, touching
 * words; then the rules these rest on (highlight timing, the page turn at the end of the
 * narration, the word under a touch point).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ReadingTest {

	private final AppHost host = new AppHost();
	/**
	 * Filled by start. Its keys equal what a ShadowMediaPlayer reports for a player given that
	 * content URI.
	 */
	private final Map<DataSource, Integer> sounds = new HashMap<>();
	private MainActivity activity;

	/** The app after its first start in the given language, its welcome tip closed. */
	private void start(String language) throws Exception {
		// Written before startApp so that the app's first start already uses this language.
		PreferenceManager.getDefaultSharedPreferences(host.app()).edit().putString("Main.CurrentLanguage", language).commit();
		activity = (MainActivity) host.startApp();
		// getShownDialogs also returns dialogs that were already dismissed, so only those still
		// showing are closed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				d.findViewById(R.id.btnClose).performClick();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.bookPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Every asset whose type begins with "audio" is mapped by its id.
		Cursor c = db.rawQuery("SELECT id FROM assets WHERE type LIKE 'audio%'", null);
		while (c.moveToNext())
			sounds.put(DataSource.toDataSource(host.app(), Uri.parse("content://" + host.app().getPackageName() + host.bookPath() + "?id=" + c.getInt(0))), c.getInt(0));
		c.close();
		db.close();
		settle();
	}

	/** Lets the page on screen finish loading (its loading thread needs real time). */
	private void settle() throws Exception {
		// The page may take up to 10 s of 50 ms steps to load, followed by 100 ms of idling.
		for (int t = 0; t < 10000 && !activity.getCurrentPageFragment().isLoaded(); t += 50)
			host.idle(50);
		host.idle(100);
	}

	/** The hamburger, then the drawer's PLAY button (shown as PLAY:OFF, or as STOP: PLAY:ON). */
	private void pressPlay(String shown) throws Exception {
		activity.findViewById(R.id.ImageView_Hamburger).performClick();
		host.idle(500);
		activity.getWindow().getDecorView().findViewWithTag("PLAY:" + shown).performClick();
		host.idle(0);
	}

	private void touch(int action, int x, int y) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The event goes through the decor view, so it passes through the whole view tree as a
		// real touch would. Each event gets its own down time.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		host.idle(50);
	}

	private void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private AudioTextView text() {
		return activity.getCurrentPageFragment().getAudioViews().get(0);
	}

	/** The words of the page's text shown in the highlight colour. */
	private String lit() {
		// Spans in any other colour, such as the text's black base colour, are ignored.
		int colour = Color.parseColor(activity.getString(R.string.highlightcolor));
		Spannable s = text().getSpannableText();
		// Keyed by span start, so the words come out in text order. The result is an empty string
		// when nothing is lit.
		TreeMap<Integer, String> words = new TreeMap<>();
		for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class))
			if (span.getForegroundColor() == colour)
				words.put(s.getSpanStart(span), s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString());
		return String.join(" ", words.values());
	}

	private MediaPlayer voice() {
		return AudioPlayer.getSharedForegroundPlayer();
	}

	private ShadowMediaPlayer player() {
		return shadowOf(voice());
	}

	/** The book's audio asset the shared foreground player was given last. */
	private Integer sound() {
		// Null if the last data source is not one of the book's audio assets.
		return sounds.get(player().getDataSource());
	}

	private boolean playing() {
		// Paused, stopped or completed players count as not playing.
		return player().getState() == ShadowMediaPlayer.State.STARTED;
	}

	private static <T> T find(View view, Class<T> type) {
		// Depth first: the view itself is checked before its children. Returns null if nothing
		// matches.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void swipingTurnsThePagesEachShowingItsStyledTextAndPicture() throws Exception {
		start("en");
		// Swipes after each of the three text pages, including the last, so the loop ends on page
		// 4.
		String[] texts = {"The cat sits in the sun.", "The dog runs to the tree.", "The bird flies in the sky."};
		for (int page = 0; page < 3; page++) {
			assertEquals(page, activity.viewPager.getCurrentItem());
			AudioTextView text = text();
			int[] at = new int[2];
			text.getLocationOnScreen(at);
			assertEquals(texts[page] + " at 62,556", text.getText() + " at " + at[0] + "," + at[1]);
			assertEquals(Gravity.CENTER, text.getGravity());
			Spannable s = text.getSpannableText();
			FontSpan font = s.getSpans(0, s.length(), FontSpan.class)[0];
			ForegroundColorSpan colour = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
			assertEquals(s.length(), s.getSpanEnd(font) - s.getSpanStart(font));
			assertEquals(s.length(), s.getSpanEnd(colour) - s.getSpanStart(colour));
			assertEquals(Color.BLACK, colour.getForegroundColor());
			TextPaint paint = new TextPaint();
			font.updateDrawState(paint);
			// The span sets a 36 px size in BookFont, which is 36 dp at mdpi.
			assertEquals("BookFont 36", font.getFamily() + " " + Math.round(paint.getTextSize()));
			assertNotNull(paint.getTypeface());

			ImageAssetView picture = find(activity.getCurrentPageFragment().getView(), ImageAssetView.class);
			picture.getLocationOnScreen(at);
			assertEquals("112,24 800x500", at[0] + "," + at[1] + " " + picture.getWidth() + "x" + picture.getHeight());
			// The drawn bitmap is 400 px wide while the view is 800 px wide.
			assertEquals(400, ((BitmapDrawable) picture.getBackground()).getBitmap().getWidth());
			AppHost.swipe(activity.viewPager, 900, 100);
			host.idle(500);
			settle();
		}
	}

	@Test
	public void playInTheDrawerReadsEachPageToTheLastAndStopStopsIt() throws Exception {
		start("mi");
		pressPlay("OFF");
		host.idle(2000);
		// In mi, page 1 plays asset 121. Pressing again with PLAY:ON stops read-to-me, silences
		// the player, clears the highlight and keeps the page from turning.
		assertEquals(Integer.valueOf(121), sound());
		pressPlay("ON");
		assertFalse(activity.getIsAutoPlay());
		assertFalse(playing());
		assertEquals("", lit());
		host.idle(5000);
		assertEquals(0, activity.viewPager.getCurrentItem());

		pressPlay("OFF");
		int[] narrations = {121, 221, 321};
		for (int page = 0; page < 3; page++) {
			// Waits up to 3 s for each page's narration. When it starts, every word is lit: the
			// page text with its periods removed.
			for (int t = 0; t < 3000 && !playing(); t += 50)
				host.idle(50);
			assertEquals(page, activity.viewPager.getCurrentItem());
			assertEquals(Integer.valueOf(narrations[page]), sound());
			assertEquals(text().getText().toString().replace(".", ""), lit());
			// Waits up to 7 s for the page to turn or for read-to-me to end.
			for (int t = 0; t < 7000 && activity.viewPager.getCurrentItem() == page && activity.getIsAutoPlay(); t += 50)
				host.idle(50);
		}
		for (int t = 0; t < 3000 && activity.getIsAutoPlay(); t += 50)
			host.idle(50);
		// The third page's narration leads to page 4, where read-to-me ends and the button shows
		// PLAY:OFF again.
		assertEquals(3, activity.viewPager.getCurrentItem());
		assertFalse(activity.getIsAutoPlay());
		assertNotNull(activity.getWindow().getDecorView().findViewWithTag("PLAY:OFF"));
	}

	@Test
	public void aTapPlaysTheWordADoubleTapSpellsItADragPlaysThatStretch() throws Exception {
		start("en");
		tap(414, 646);
		host.idle(350);
		// A single tap on "cat" at 414,646 plays asset 402 and lights the word. 500 ms later
		// nothing is lit.
		assertEquals(402 + " cat", sound() + " " + lit());
		host.idle(500);
		assertEquals("", lit());

		tap(484, 646);
		host.idle(100);
		tap(484, 646);
		String heard = "";
		for (int t = 0; t < 2500; t += 50, host.idle(50))
			if (!lit().isEmpty() && !heard.endsWith(sound() + " " + lit() + ", "))
				heard += sound() + " " + lit() + ", ";
		assertEquals("403 sits, 606 s, 607 i, 601 t, 606 s, ", heard);

		touch(MotionEvent.ACTION_DOWN, 414, 646);
		touch(MotionEvent.ACTION_MOVE, 484, 646);
		touch(MotionEvent.ACTION_MOVE, 540, 646);
		touch(MotionEvent.ACTION_UP, 540, 646);
		// The drag from "cat" to "in" plays asset 111, the page's narration, and lights that
		// stretch.
		assertEquals(111 + " cat sits in", sound() + " " + lit());
		int from = voice().getCurrentPosition(), to = from;
		for (int t = 0; t < 3000 && playing(); t += 50, host.idle(50))
			to = voice().getCurrentPosition();
		// The position first read is about 0.56 s, where "cat" begins, and the last is about 2.2
		// s. Each window is one 50 ms step wide.
		assertTrue(from + ".." + to, from > 560 && from <= 610 && to > 2190 && to <= 2240);
	}

	@Test
	public void aWordStaysLitFromTheStartOfTheNarrationToTheEndOfItsTiming() throws Exception {
		start("en");
		pressPlay("OFF");
		int checked = 0;
		for (int t = 0; t < 20000 && activity.viewPager.getCurrentItem() < 2; t += 50, host.idle(50)) {
			if (!playing())
				continue;
			int at = voice().getCurrentPosition();
			String words = "";
			for (TextTiming word : text().getTimmings())
				if (Math.round((word.getStart() + word.getDuration()) * 1000) > at)
					words += (words.isEmpty() ? "" : " ") + word.getName();
			assertEquals("page " + (activity.viewPager.getCurrentItem() + 1) + " at " + at + " ms", words, lit());
			checked++;
		}
		// More than 100 samples means over 5 s of narration was checked.
		assertTrue(checked > 100);
	}

	@Test
	public void thePageTurnsASecondAfterItsNarrationEndsAndReadToMeEndsOnTheLast() throws Exception {
		start("en");
		assertNotNull(find(activity.getCurrentPageFragment().getView(), AutoPlaySupportView.class));
		pressPlay("OFF");
		String delays = "";
		long end = 0;
		for (int t = 0, page = 0; t < 25000 && activity.getIsAutoPlay(); t += 50, host.idle(50)) {
			if (playing())
				end = SystemClock.uptimeMillis() - voice().getCurrentPosition() + voice().getDuration();
			if (activity.viewPager.getCurrentItem() != page) {
				assertEquals(++page, activity.viewPager.getCurrentItem());
				delays += (SystemClock.uptimeMillis() - end) + " ";
			}
		}
		delays += SystemClock.uptimeMillis() - end;
		// Page 4 has no text: read-to-me ends as it arrives there.
		assertEquals(3, activity.viewPager.getCurrentItem());
		// Three page turns each 1000 to 1199 ms after a narration ends, then 1000 to 2999 ms from
		// the last narration's end to the end of read-to-me.
		assertTrue(delays, delays.matches("(1[01][0-9][0-9] ){3}[12][0-9][0-9][0-9]"));
	}

	@Test
	public void theWordUnderATouchIsTheOneWhoseBoxPaddedByFivePixelsHoldsIt() throws Exception {
		start("en");
		String found = "";
		// 381 and 448 miss "cat" but 382 and 447 hit it; 620 and 673 miss but 621 and 672 hit. So
		// the padded box spans x 382 to 447 and y 621 to 672.
		for (int[] at : new int[][] {{381, 646}, {382, 646}, {447, 646}, {448, 646}, {414, 620}, {414, 621}, {414, 672}, {414, 673}}) {
			tap(at[0], at[1]);
			host.idle(350);
			found += "[" + lit() + "]";
		}
		assertEquals("[][cat][cat][][][cat][cat][]", found);
	}

	@Test
	public void aDoubleTapOnAWordWithoutLettersSaysTheWordAndEnds() throws Exception {
		start("en");
		for (ClickableWordsSpan span : text().listClickableWordsSpan)
			if (span.subText.getName().equals("sits"))
				span.subText.getChildren().subList(1, span.subText.getChildren().size()).clear();
		tap(484, 646);
		host.idle(100);
		tap(484, 646);
		host.idle(2000);
		// Only the word's sound 403 plays, and afterwards nothing is lit and the player has
		// stopped.
		assertEquals(403 + " ", sound() + " " + lit());
		assertFalse(playing());
	}

	@Test
	public void aWordClickedOutsideATextViewPlaysNothing() throws Exception {
		start("en");
		ClickableWordsSpan span = text().listClickableWordsSpan.get(1);
		TextView other = new TextView(activity);
		// The view clicked is not the page's text view. One click and a quick double click both
		// play nothing.
		span.onClick(other);
		host.idle(400);
		span.onClick(other);
		span.onClick(other);
		host.idle(400);
		assertFalse(playing());
	}

	@Test
	public void theTextsStartTaskPlaysItsNarrationWithReadToMeOff() throws Exception {
		start("en");
		// Runs the text's delayed start task directly, then runs up to 20 queued main-looper tasks
		// until the narration, asset 111, starts.
		text().getDelayedStartTask().run();
		for (int i = 0; i < 20 && !playing(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(111 + " true", sound() + " " + playing());
	}
}
