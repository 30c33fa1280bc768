package com.welbebex.android.qbook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.welbebex.android.qbook.views.AudioPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric: what Google Play, the user and the device do around
 * the app. Google Play puts the expansion file in the obb folder; the user grants the microphone;
 * the launcher starts the manifest's LAUNCHER activity; each activity the app starts is built;
 * the device's media decoder knows each audio's length (taken from the book's assets table).
 * No app logic here.
 */
public class AppHost {

	public static final File EXPANSION_FILE = new File("target/obb/main.1.com.welbebex.android.qbook.WT0003.obb");

	public final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

	public Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A user's first start: the expansion file in place, permissions granted, the launcher's
	 * activity started and followed to the activity the app opens; returns that activity.
	 */
	public Activity startApp() throws Exception {
		newProcess();
		installExpansionFile();
		grantPermissions();
		Activity activity = launch();
		// The install runs on a background thread: on a busy machine it may need more time.
		for (int t = 0; t < 3000 || shadowOf(activity).peekNextStartedActivity() == null && t < 30000; t += 50)
			idle(50);
		if (new File(bookPath()).exists())
			registerBookAudio(bookPath());
		activity = follow(activity);
		idle(1000);
		return activity;
	}

	/**
	 * The system starts the app in a new process: singletons left by an earlier start in this
	 * JVM (the local broadcast manager with its receivers, the shared players) are gone.
	 */
	private void newProcess() throws Exception {
		for (Field f : new Field[] {LocalBroadcastManager.class.getDeclaredField("mInstance"),
				AudioPlayer.class.getDeclaredField("foregroundPlayer"), AudioPlayer.class.getDeclaredField("backgroundPlayer")}) {
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Google Play's part: the expansion file in the app's obb folder. */
	public void installExpansionFile() throws Exception {
		File dir = new File(Helpers.getSaveFilePath(app()));
		dir.mkdirs();
		Files.copy(EXPANSION_FILE.toPath(), new File(dir, EXPANSION_FILE.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** What a user grants when asked. */
	public void grantPermissions() {
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** Starts the activity that the launcher shows for this package. */
	public Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		controllers.add(controller);
		controller.setup();
		return controller.get();
	}

	/**
	 * Lets the app run for the given time: the main thread's clock moves in steps of 50 ms, and
	 * background tasks (real threads) get a moment of real time at each step. The screen draws a
	 * frame at each step.
	 */
	public void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawFrame();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Canvas frame;

	/**
	 * The display's part: the windows of the activities still running are drawn, as the screen
	 * does at each frame; views that scroll or slide (pager, drawer) move on when drawn.
	 */
	private void drawFrame() {
		for (ActivityController<? extends Activity> c : controllers) {
			View decor = c.get().getWindow().getDecorView();
			if (c.get().isFinishing() || decor.getWidth() == 0)
				continue;
			if (frame == null)
				frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
			decor.draw(frame);
		}
	}

	/**
	 * Builds each activity the given one started, as the system would, and returns the last
	 * one (or the given one if it started none).
	 */
	public Activity follow(Activity from) throws Exception {
		Activity current = from;
		Intent next;
		while ((next = shadowOf(current).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			current = start(next);
		}
		return current;
	}

	/**
	 * The device decodes audio: each audio asset of the book gets its real length, from the
	 * book's assets table, under the content address the app plays it from.
	 */
	public void registerBookAudio(String bookPath) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT id, duration FROM assets WHERE type LIKE 'audio%'", null);
		while (c.moveToNext()) {
			Uri uri = Uri.parse("content://" + app().getPackageName() + bookPath + "?id=" + c.getInt(0));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri),
					new ShadowMediaPlayer.MediaInfo((int) Math.round(c.getDouble(1) * 1000), 0));
		}
		c.close();
		db.close();
	}

	/** Where the splash installs the book: the obb folder, named after the package's last segment. */
	public String bookPath() {
		return Helpers.getSaveFilePath(app()) + "/WT0003";
	}

	/** The screen as a user sees it: the activity's window, then any dialog shown above it. */
	public List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<>();
		windows.add(activity.getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing())
				windows.add(d.getWindow().getDecorView());
		}
		return windows;
	}

	/**
	 * The window manager's part: where a window stands on the screen, from its gravity (a dialog
	 * is centred).
	 */
	public Rect windowFrame(Activity activity, View window) {
		View screen = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		int gravity = ((WindowManager.LayoutParams) window.getLayoutParams()).gravity;
		Gravity.apply(gravity == 0 ? Gravity.TOP | Gravity.LEFT : gravity, window.getWidth(), window.getHeight(),
				new Rect(0, 0, screen.getWidth(), screen.getHeight()), frame);
		return frame;
	}

	/** Visible views with class, id, text and bounds on the screen. */
	public String describe(Activity activity) {
		StringBuilder out = new StringBuilder();
		for (View window : windows(activity)) {
			Rect frame = windowFrame(activity, window);
			describe(window, frame.left, frame.top, 0, out);
		}
		return out.toString();
	}

	private void describe(View view, int x, int y, int depth, StringBuilder out) {
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0)
			return;
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		at[0] += x;
		at[1] += y;
		out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
		if (view.getId() > 0) {
			try {
				out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				out.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(" \"").append(((TextView) view).getText().toString().replace("\n", "\\n")).append('"');
		out.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
				.append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				describe(group.getChildAt(i), x, y, depth + 1, out);
		}
	}

	/** A picture of the screen: each window drawn where it stands. */
	public void writePng(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View window : windows(activity)) {
			Rect frame = windowFrame(activity, window);
			canvas.save();
			canvas.translate(frame.left, frame.top);
			window.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
