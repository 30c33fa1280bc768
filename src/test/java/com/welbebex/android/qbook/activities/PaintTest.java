/*
 * Robolectric tests of paint mode with native graphics, so that drawn pixels can be read back.
 * openPaintMode starts the reader, opens its drawer, taps PAINT:OFF and follows the PaintActivity
 * that this starts. stroke sends a finger down, a move every 20 px and an up along one horizontal
 * line on the paint surface, and pixel renders the whole surface into a new bitmap to read one
 * colour, sketch included. hamburger and tap open the paint drawer and press its buttons, found by
 * tag or else by shown text; a few tests also build menu adapters or a PaintSurfaceView directly.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.views.LandscapeMenuAdapter;
import com.welbebex.android.qbook.views.PaintSurfaceView;
import com.welbebex.android.qbook.views.PortraitMenuAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Paint mode, opened from the reader's drawer as a user would; strokes are fingers on the painting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintTest {

	private final AppHost host = new AppHost();
	private PaintActivity paint;

	@Before
	public void openPaintMode() throws Exception {
		Activity main = host.startApp();
		main.findViewById(R.id.ImageView_Hamburger).performClick();
		host.idle(500);
		main.getWindow().getDecorView().findViewWithTag("PAINT:OFF").performClick();
		host.idle(1000);
		// follow gives the activity that the reader started from the PAINT button.
		paint = (PaintActivity) host.follow(main);
		host.idle(500);
	}


	private View view() {
		// Touch events and drawing both go through the surface as a plain View.
		return (View) paint.paintSurfaceView;
	}

	/** A finger drawn across the painting from (x0, y) to (x1, y). */
	private void stroke(int x0, int x1, int y) {
		long t = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		// Moves go from x0 to x1 in steps of 20, so a stroke from 100 to 300 sends 11 moves, at
		// 100, 120 and so on up to 300.
		for (int x = x0; x <= x1; x += 20)
			view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		view().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** The colour the painting shows at (x, y). */
	private int pixel(int x, int y) {
		// A fresh bitmap the size of the surface, 1024x768 here, so each reading shows the
		// surface's current state and not an earlier drawing.
		Bitmap b = Bitmap.createBitmap(view().getWidth(), view().getHeight(), Bitmap.Config.ARGB_8888);
		view().draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/** Taps the hamburger (opens or closes the drawer). */
	private void hamburger() throws Exception {
		paint.findViewById(R.id.ImageView_Hamburger).performClick();
		host.idle(600);
	}

	/** Taps what shows the given tag or text. */
	private void tap(String tagOrText) throws Exception {
		// The tag is tried first; sketch names are found by their shown text, and found.get(0)
		// throws if nothing matches, which fails the test.
		View v = paint.getWindow().getDecorView().findViewWithTag(tagOrText);
		if (v == null) {
			ArrayList<View> found = new ArrayList<>();
			paint.getWindow().getDecorView().findViewsWithText(found, tagOrText, View.FIND_VIEWS_WITH_TEXT);
			v = found.get(0);
		}
		v.performClick();
		host.idle(600);
	}

	@Test
	public void aStrokeInTheChosenColourAndSizePaintsAndUndoTakesItBack() throws Exception {
		hamburger();
		// In paint mode, PAINT:OFF opens the panel with the colour list and the size seek bar.
		tap("PAINT:OFF");
		ListView colours = paint.findViewById(R.id.listColorSelector);
		colours.performItemClick(colours.getChildAt(7), 7, 7); // #FF0000
		((SeekBar) paint.findViewById(R.id.seekBarDistance)).setProgress(100);
		hamburger();
		stroke(100, 300, 100);
		assertEquals(Color.rgb(255, 51, 51), pixel(200, 100));
		assertEquals(Color.rgb(255, 51, 51), pixel(200, 116)); // the widest brush: 40 px
		hamburger();
		// The stroke is the only change, so undo must bring the pixel back to white.
		tap("UNDO:OFF");
		assertEquals(Color.WHITE, pixel(200, 100));
	}

	@Test
	public void theDrawerSwitchesSketchesAndASavedPaintingComesBack() throws Exception {
		// The first sketch opens by default and the surface fills the whole 1024x768 screen, so
		// screen and surface coordinates match.
		assertEquals("Circle sketch", paint.paintSurfaceView.getSketchImage().getIdentifier());
		assertEquals(1024, view().getWidth());
		assertEquals(768, view().getHeight());
		stroke(100, 300, 100);
		int painted = pixel(200, 100);
		hamburger();
		// Going there and back twice proves that the painting is saved and restored on every
		// switch, not only the first.
		for (int i = 0; i < 2; i++) {
			tap("Triangle sketch");
			assertEquals("Triangle sketch", paint.paintSurfaceView.getSketchImage().getIdentifier());
			assertEquals(Color.WHITE, pixel(200, 100));
			tap("Circle sketch");
			assertEquals(painted, pixel(200, 100));
		}
		// The painting of the circle sketch is written beside the book's file as painting_0.png.
		File saved = new File(new File(host.bookPath()).getParentFile(), "painting_0.png");
		assertTrue(saved.isFile());
		// BACK:ON leaves paint mode by finishing the activity.
		tap("BACK:ON");
		assertTrue(paint.isFinishing());
	}

	@Test
	public void theEraserClearsAStroke() throws Exception {
		stroke(100, 300, 100);
		hamburger();
		tap("PAINT:OFF");
		// The eraser is picked in the brush panel; a stroke over the same line must then leave
		// white.
		paint.findViewById(R.id.imageEraserNew).performClick();
		hamburger();
		stroke(100, 300, 100);
		assertEquals(Color.WHITE, pixel(200, 100));
	}

	@Test
	public void deleteAsksThenClearsThePainting() throws Exception {
		stroke(100, 300, 100);
		int painted = pixel(200, 100);
		hamburger();
		tap("DELETE:OFF");
		// Delete asks first, and the painting stays unchanged until the positive button is
		// pressed.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals(painted, pixel(200, 100));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(0);
		assertEquals(Color.WHITE, pixel(200, 100));
	}

	@Test
	public void shareSendsThePaintingWithTheTextAndSubject() throws Exception {
		stroke(100, 300, 100);
		hamburger();
		tap("SHARE:OFF");
		Intent share = shadowOf(paint).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The subject and body are the string resources formatted with the app's label.
		String label = paint.getPackageManager().getApplicationLabel(paint.getApplicationInfo()).toString();
		assertEquals(paint.getString(R.string.painting_mail_subject, label), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(paint.getString(R.string.painting_mail_body, label), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
		// The shared image is decoded from the stream's file path; the stroke area must read as
		// red.
		Bitmap sent = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(Color.red(sent.getPixel(200, 100)) > 200 && Color.green(sent.getPixel(200, 100)) < 100);
		// OR-ing with 0x0F0F0F ignores the low four bits of each channel, so a near-white such as
		// 0xFFF4F6F1 still counts as white at (600, 100), away from the stroke.
		assertEquals(Color.WHITE | 0xFF000000, sent.getPixel(600, 100) | 0x0F0F0F);
	}

	@Test
	public void aSketchPositionSavedPastThisBooksSketchesOpensTheFirstSketch() throws Exception {
		// Saved while a book with more sketches was painted.
		PreferenceManager.getDefaultSharedPreferences(paint).edit().putInt("PaintActivity.SKETCH_POS", 5).commit();
		// Restarting with the same intent makes the activity read the saved position 5; this book
		// has fewer sketches, so it must open the first one.
		paint = (PaintActivity) host.start(paint.getIntent());
		host.idle(500);
		assertEquals("Circle sketch", paint.paintSurfaceView.getSketchImage().getIdentifier());
	}

	@Test
	public void theReadersMenusInPaintModeShareThePainting() throws Exception {
		// Built inside paint mode, the reader's menu adapters must share the painting from item 1;
		// both the landscape and the portrait button start an ACTION_SEND.
		ListView list = new ListView(paint);
		new LandscapeMenuAdapter(paint).getView(1, null, list).findViewById(R.id.Drawer_Menu_Landscape_ImageView1).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(paint).getNextStartedActivity().getAction());
		new PortraitMenuAdapter(paint).getView(1, null, list).findViewById(R.id.Drawer_Menu_ImageView).performClick();
		assertEquals(Intent.ACTION_SEND, shadowOf(paint).getNextStartedActivity().getAction());
	}

	@Test
	public void afterAnUndoTheSavedPaintingHoldsOnlyTheStrokes() throws Exception {
		// Two strokes, at y 100 and 300; undo removes the second, and switching sketch saves what
		// is left.
		stroke(100, 300, 100);
		stroke(100, 300, 300);
		hamburger();
		tap("UNDO:OFF");
		tap("Triangle sketch"); // saves the circle's painting
		Bitmap saved = BitmapFactory.decodeFile(new File(new File(host.bookPath()).getParentFile(), "painting_0.png").getPath());
		// The saved file is transparent where the undone stroke was and on blank areas such as
		// (600, 500), so it holds strokes only, without the sketch or a white ground.
		assertTrue(Color.alpha(saved.getPixel(200, 100)) > 0);
		assertEquals(0, Color.alpha(saved.getPixel(200, 300)));
		assertEquals(0, Color.alpha(saved.getPixel(600, 500)));
	}

	@Test
	public void aSurfaceBrushColourChangeLeavesEarlierStrokesInTheirColourOnUndo() {
		// A surface built on its own, 400x400 and red at first, so the test can change its colour
		// directly without the drawer.
		PaintSurfaceView surface = new PaintSurfaceView(paint, 400, 400, 10, Color.RED);
		for (int y : new int[] {100, 300}) {
			if (y == 300) surface.setUpBrushColor("#0000FF");
			long t = SystemClock.uptimeMillis();
			surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
			for (int x = 100; x <= 300; x += 20)
				surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
			surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, y, 0));
		}
		// Undo removes the blue stroke and draws the rest again; the first stroke must keep its
		// red and not take the current blue.
		surface.undo();
		int pixel = surface.getPaintBitmap().getPixel(200, 100);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 150 && Color.blue(pixel) == 0);
	}
}
