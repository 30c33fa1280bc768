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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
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
		// The install runs on a background thread: wait (real time too) until the splash opens the book.
		long deadline = System.currentTimeMillis() + 60000;
		do {
			idle(500);
		} while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline);
		activity = follow(activity);
		idle(1000);
		return activity;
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
	 * background tasks (real threads) get the real time they need at each step. The screen draws a
	 * frame at each step.
	 */
	public void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(5);
			long deadline = System.currentTimeMillis() + 2000;
			while (appThreadRunning() && System.currentTimeMillis() < deadline)
				Thread.sleep(2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawFrame();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's processor: a background thread of the app (a page loading) still has work. */
	private static boolean appThreadRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE)
				continue;
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().startsWith("com.welbebex.android.qbook"))
					return true;
		}
		return false;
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

	/** The user's finger: a tap at a point of the activity's screen. */
	public void tap(Activity activity, int x, int y) {
		tap(activity.getWindow().getDecorView(), x, y);
	}

	/** A tap at a point of a window. */
	public static void tap(View window, int x, int y) {
		long t = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The user's finger dragged across a view from x0 to x1, a third of the way down. */
	public static void swipe(View view, int x0, int x1) {
		long t = android.os.SystemClock.uptimeMillis();
		int y = view.getHeight() / 3;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 8; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, x1, y, 0));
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
	 * The device's media decoder: a data source's real length, from the book's assets table for
	 * the app's content addresses (content://<package><book>?id=<asset>), else read from the MP4
	 * file itself; null (Robolectric refuses the source) for what it can't read.
	 */
	public static ShadowMediaPlayer.MediaInfo decode(DataSource source) {
		try {
			java.lang.reflect.Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			Uri uri = Uri.parse((String) field.get(source));
			if ("content".equals(uri.getScheme())) {
				SQLiteDatabase db = SQLiteDatabase.openDatabase(uri.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("SELECT duration FROM assets WHERE id = ?", new String[] {uri.getQueryParameter("id")});
				try {
					return c.moveToNext() ? new ShadowMediaPlayer.MediaInfo((int) Math.round(c.getDouble(0) * 1000), 0) : null;
				} finally {
					c.close();
					db.close();
				}
			}
			com.coremedia.iso.IsoFile mp4 = new com.coremedia.iso.IsoFile(uri.getPath());
			com.coremedia.iso.boxes.MovieHeaderBox header = mp4.getMovieBox().getMovieHeaderBox();
			mp4.close();
			return new ShadowMediaPlayer.MediaInfo((int) (header.getDuration() * 1000 / header.getTimescale()), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** Where the splash installs the book: the obb folder, named after the package's last segment. */
	public String bookPath() {
		return Helpers.getSaveFilePath(app()) + "/WT0003";
	}

	/**
	 * The screen as a user sees it: the activity's window (over the one below it while it is
	 * translucent), then any dialog shown above it.
	 */
	public List<View> windows(Activity activity) {
		List<View> windows = new ArrayList<>();
		android.content.res.TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
		int i = controllers.size() - 1;
		if (theme.getBoolean(0, false) && i > 0 && controllers.get(i).get() == activity && !controllers.get(i - 1).get().isFinishing())
			windows.add(controllers.get(i - 1).get().getWindow().getDecorView());
		theme.recycle();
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
		if (view.getId() > 0xffffff) {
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

	// ---- The system's part for the app's services (issue 10): Robolectric starts and binds none ----

	/** The app's services the system created, by class name. */
	public final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
	private int bindsRun, startId;

	/** A user whose device did not get the expansion file: the launcher starts the app, the system runs what it asks for. */
	public Activity startAppWithoutExpansionFile() throws Exception {
		grantPermissions();
		bindServices();
		Activity activity = launch();
		runServices();
		idle(3000);
		return activity;
	}

	/** Robolectric hands a bind the binder it was given before: each service of the manifest is created and offers its binder. */
	public void bindServices() throws Exception {
		for (android.content.pm.ServiceInfo info : app().getPackageManager().getPackageInfo(app().getPackageName(),
				android.content.pm.PackageManager.GET_SERVICES).services) {
			Intent intent = new Intent().setClassName(app(), info.name);
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service(intent).get().onBind(intent));
		}
	}

	/**
	 * Each start the app asked for: onStartCommand on its service. Robolectric lists each bind among the
	 * starts too: as many entries without extras as new bound connections are binds, and are not started.
	 */
	public void runServices() throws Exception {
		int binds = shadowOf(app()).getBoundServiceConnections().size() - bindsRun;
		bindsRun += binds;
		for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null;) {
			if (binds > 0 && intent.getExtras() == null)
				binds--;
			else
				service(intent).withIntent(intent).startCommand(0, ++startId);
		}
	}

	@SuppressWarnings("unchecked")
	private org.robolectric.android.controller.ServiceController<? extends android.app.Service> service(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		if (!services.containsKey(name))
			services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create());
		return services.get(name);
	}

	// ===== Recording one's own narration (issue 7): the device's microphone and encoder.

	/**
	 * The device's microphone and encoder behind a MediaRecorder (Robolectric's writes nothing):
	 * a recording, once stopped, is in the file the app named, a real MP4 audio (test data: a 1 s
	 * AAC tone made with ffmpeg).
	 */
	@org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
	public static class DeviceMediaRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
		/** Another app holds the microphone: a recording can't start. */
		public static boolean busy;

		@org.robolectric.annotation.Implementation
		protected void start() {
			if (busy)
				throw new IllegalStateException("start failed");
			super.start();
		}

		/** The level is there only while recording. */
		@org.robolectric.annotation.Implementation
		protected int getMaxAmplitude() {
			if (getState() != STATE_RECORDING)
				throw new IllegalStateException();
			return 0;
		}

		@org.robolectric.annotation.Implementation
		protected void stop() {
			super.stop();
			try (java.io.InputStream in = AppHost.class.getResourceAsStream("/recording_part.mp4")) {
				Files.copy(in, new File(getOutputPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The user's answer to the app's last permission request, delivered as the system does. */
	public void answerPermissionRequest(Activity activity, boolean grant) {
		org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		for (int i = 0; i < results.length; i++) {
			if (grant)
				shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
			results[i] = grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED;
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	// ===== Video and tilt (issue 9): a new process, the device's display, video decoder and motion sensors =====

	/**
	 * The device's video player behind a VideoView (Robolectric's own plays nothing): a media player
	 * opens the file the view is given (its length from the decoder) and prepares it; its state,
	 * position and end are the view's.
	 */
	@org.robolectric.annotation.Implements(android.widget.VideoView.class)
	public static class DeviceVideoView extends org.robolectric.shadows.ShadowVideoView {
		private android.media.MediaPlayer player;

		@org.robolectric.annotation.Implementation
		protected void setVideoPath(String path) {
			super.setVideoPath(path);
			if (player != null)
				player.release();
			player = new android.media.MediaPlayer();
			try {
				player.setDataSource(path);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			player.setOnPreparedListener(mp -> {
				if (getOnPreparedListener() != null)
					getOnPreparedListener().onPrepared(mp);
			});
			player.setOnCompletionListener(mp -> {
				if (getOnCompletionListener() != null)
					getOnCompletionListener().onCompletion(mp);
			});
			player.prepareAsync();
		}

		@org.robolectric.annotation.Implementation
		protected void start() {
			if (player != null)
				player.start();
		}

		@org.robolectric.annotation.Implementation
		protected void pause() {
			if (player != null)
				player.pause();
		}

		@org.robolectric.annotation.Implementation
		protected void seekTo(int msec) {
			if (player != null)
				player.seekTo(msec);
		}

		@org.robolectric.annotation.Implementation
		protected void stopPlayback() {
			if (player != null)
				player.release();
			player = null;
		}

		@org.robolectric.annotation.Implementation
		protected boolean isPlaying() {
			return player != null && player.isPlaying();
		}

		@org.robolectric.annotation.Implementation
		protected int getCurrentPosition() {
			return player == null ? 0 : player.getCurrentPosition();
		}

		@org.robolectric.annotation.Implementation
		protected int getDuration() {
			return player == null ? -1 : player.getDuration();
		}
	}

	/**
	 * A new process for the app, as a device starts it: Robolectric keeps one class loader for
	 * many tests, and with it the support library's LocalBroadcastManager (with the receivers that
	 * earlier tests' activities left registered there) and the app's shared media players.
	 */
	public void newProcess() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(AppHost::decode);
		for (String[] field : new String[][] {{"android.support.v4.content.LocalBroadcastManager", "mInstance"},
				{"com.welbebex.android.qbook.views.AudioPlayer", "foregroundPlayer"}, {"com.welbebex.android.qbook.views.AudioPlayer", "backgroundPlayer"}}) {
			java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** The device's motion sensors the reader asks for: accelerometer, compass and orientation. */
	public void addSensors() {
		org.robolectric.shadows.ShadowSensorManager sensors = shadowOf(sensorManager());
		for (int type : new int[] {android.hardware.Sensor.TYPE_ACCELEROMETER, android.hardware.Sensor.TYPE_MAGNETIC_FIELD,
				android.hardware.Sensor.TYPE_ORIENTATION})
			sensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(type));
	}

	/**
	 * The device held still with gravity (x, y, z) in m/s² in a fixed magnetic field: the
	 * accelerometer and the compass each report it ten times, as at game rate.
	 */
	public void hold(float x, float y, float z) {
		android.hardware.SensorManager manager = sensorManager();
		for (int i = 0; i < 10; i++) {
			shadowOf(manager).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
					manager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), new float[] {x, y, z}).build());
			shadowOf(manager).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(
					manager.getDefaultSensor(android.hardware.Sensor.TYPE_MAGNETIC_FIELD), new float[] {5, 20, -40}).build());
		}
	}

	private android.hardware.SensorManager sensorManager() {
		return (android.hardware.SensorManager) app().getSystemService(android.content.Context.SENSOR_SERVICE);
	}
}
