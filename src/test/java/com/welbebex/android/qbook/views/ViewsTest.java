/*
 * Checks the reader's custom views inside a Robolectric-run MainActivity on a landscape 1024x768
 * mdpi screen. Each test starts a fresh app through AppHost in setUp, drives a view with clicks,
 * swipes or direct calls, and uses host.idle to let queued main-thread work finish before
 * asserting. The pager, menu button and popover tests use the running activity, while the end-page
 * test builds its own bare FragmentActivity so it can recreate it and switch to portrait.
 */
package com.welbebex.android.qbook.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.adapters.DrawerAdapter;
import com.welbebex.android.qbook.fragments.EndPageFragment;
import com.welbebex.android.qbook.popovers.OptionsPopover;
import com.welbebex.android.qbook.popovers.PopoverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the view classes the reader rests on, in the running reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ViewsTest {

	/**
	 * JUnit makes a new test instance per test, so each test gets its own host and app.
	 */
	private final AppHost host = new AppHost();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = (MainActivity) host.startApp();
	}

	@Test
	public void aPagerWithScrollingOffIgnoresASwipeButGoesWhereItIsTold() throws Exception {
		// The cast assumes the activity's pager is a QBookViewPager.
		QBookViewPager pager = (QBookViewPager) activity.viewPager;
		pager.setIsScrollEnabled(false);
		AppHost.swipe(pager, 900, 100);
		host.idle(1000);
		// The swipe must leave the pager on page 0 while scrolling is off.
		assertEquals(0, pager.getCurrentItem());

		// Moving in code still works with scrolling off, and the page changes at once, before any
		// idling.
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		host.idle(1000); // page 4 beside it loads (destroyed while loading, its name field crashes the app)

		// Going back to page 0 makes the later swipe's expected result exactly one page forward.
		pager.setCurrentItem(0);
		host.idle(1000);
		pager.setIsScrollEnabled(true);
		AppHost.swipe(pager, 900, 100);
		host.idle(1000);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aMenuButtonTogglesAndBroadcastsItsNameAndStatus() throws Exception {
		final List<Intent> clicks = new ArrayList<>();
		// The receiver records every MenuButtonClicked broadcast in arrival order, so index 0 is
		// the first click and index 1 the second.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				clicks.add(intent);
			}
		}, new IntentFilter("QBookNotification.action.MenuButtonClicked"));

		// The button is found by its tag, which holds its name and status joined by a colon; the
		// tag then flips with each click.
		View language = activity.getWindow().getDecorView().findViewWithTag("LANGUAGE:OFF");
		language.performClick();
		// LocalBroadcastManager delivers through the main looper, so idling is needed before
		// reading clicks.
		host.idle(0);
		assertEquals("LANGUAGE:ON", language.getTag());
		assertEquals("LANGUAGE", clicks.get(0).getStringExtra("NAME"));
		assertEquals("ON", clicks.get(0).getStringExtra("STATUS"));

		language.performClick();
		host.idle(0);
		assertEquals("LANGUAGE:OFF", language.getTag());
		assertEquals("OFF", clicks.get(1).getStringExtra("STATUS"));
	}

	@Test
	public void aPopoverShowsItsContentInTheGroupAndTellsItsDelegate() {
		final List<String> told = new ArrayList<>();
		ViewGroup group = (ViewGroup) activity.findViewById(R.id.mainRoot);
		OptionsPopover popover = new OptionsPopover(activity, R.layout.options);
		popover.setDelegate(new PopoverView.PopoverViewDelegate() {
			public void popoverViewWillShow(PopoverView view) { told.add("willShow"); }
			public void popoverViewDidShow(PopoverView view) { told.add("didShow"); }
			public void popoverViewWillDismiss(PopoverView view) { told.add("willDismiss"); }
			public void popoverViewDidDismiss(PopoverView view) { told.add("didDismiss"); }
		});
		popover.setContentSizeForViewInPopover(new Point(320, 200));
		// No idle follows, so the show callbacks and the attach to the group must happen inside
		// this call.
		popover.showPopoverFromRectInViewGroup(group, new Rect(10, 10, 60, 60), 1, true);

		assertSame(group, popover.getParent());
		assessVisible(popover.findViewById(R.id.soundSwitch));
		// Both show callbacks must arrive, willShow before didShow.
		assertEquals("[willShow, didShow]", told.toString());

		// Dismissing must detach the popover and fire both dismiss callbacks synchronously.
		popover.dismiss();
		assertNull(popover.getParent());
		assertEquals("[willShow, didShow, willDismiss, didDismiss]", told.toString());
	}

	/**
	 * Checks only the view's own visibility flag, not that of its parents.
	 */
	private static void assessVisible(View view) {
		assertEquals(View.VISIBLE, view.getVisibility());
	}

	@Test
	public void theEndPageKeepsItsButtonSizesWhenRecreatedAndItsPortraitStoreButtonAnswersATap() throws Exception {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, EndPageFragment.newInstance(0.5)).commitNow();
		// Recreating checks that the button width survives losing and rebuilding the fragment's
		// views.
		controller.recreate();
		View button = controller.get().findViewById(R.id.btnPlayStore);
		assertEquals(150, button.getLayoutParams().width);

		// The "+" keeps the other qualifiers and only switches the orientation, so the next
		// recreate lays out in portrait.
		RuntimeEnvironment.setQualifiers("+port");
		controller.recreate();
		button = controller.get().findViewById(R.id.btnPlayStore);
		assertEquals(269, button.getLayoutParams().width);
		// performClick returns true only when a click listener is attached.
		assertTrue(button.performClick());
	}

	@Test
	public void theDrawerAdaptersRowsShowTheThumbnailOfTheirPositionAlsoWhenRecycled() throws Exception {
		MatrixCursor cursor = new MatrixCursor(new String[] {"content"});
		// Each row holds one image's bytes; the two files have different heights, so the thumbnail
		// shows which row it was bound to.
		cursor.addRow(new Object[] {Files.readAllBytes(new File("src/main/book/media/anim_1.png").toPath())});
		cursor.addRow(new Object[] {Files.readAllBytes(new File("src/main/book/media/caption_off.png").toPath())});
		DrawerAdapter adapter = new DrawerAdapter(activity, R.layout.colorselector_list_item, cursor);
		ListView list = new ListView(activity);

		ViewGroup row = (ViewGroup) adapter.getView(1, null, list);
		// The thumbnail is held across the recycle so its drawable can be checked after rebinding.
		ImageView thumbnail = (ImageView) row.getChildAt(1);
		assertEquals(48, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
		// Passing the row back as convertView must reuse it, not inflate a new one.
		assertSame(row, adapter.getView(0, row, list));
		// The same ImageView now shows row 0's image, so recycling rebinds the thumbnail instead
		// of keeping row 1's.
		assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
	}
}
