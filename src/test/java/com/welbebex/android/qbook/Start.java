package com.welbebex.android.qbook;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as a user starts it on a 1024x768 tablet (README: mvn -q test -Dtest=Start):
 * Google Play has put the expansion file in place, the user grants what is asked, the launcher
 * starts the app; the splash installs the book and opens it. Then the user's actions given in
 * -Dstart.actions run (tap:X,Y on the topmost window, swipe:left|right, back, wait:MS). Prints
 * what the screen shows and writes target/screen.png. With -Dstart.noExpansionFile=true the
 * device did not get the expansion file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity activity = Boolean.getBoolean("start.noExpansionFile") ? host.startAppWithoutExpansionFile() : host.startApp();
		for (String action : System.getProperty("start.actions", "").trim().split("\\s+")) {
			if (action.isEmpty())
				continue;
			String[] a = action.split("[:,]");
			View top = host.windows(activity).get(host.windows(activity).size() - 1);
			Rect frame = host.windowFrame(activity, top);
			if (a[0].equals("tap"))
				AppHost.tap(top, Integer.parseInt(a[1]) - frame.left, Integer.parseInt(a[2]) - frame.top);
			else if (a[0].equals("swipe"))
				AppHost.swipe(activity.getWindow().getDecorView(), a[1].equals("left") ? 900 : 100, a[1].equals("left") ? 100 : 900);
			else if (a[0].equals("back"))
				activity.onBackPressed();
			host.idle(a[0].equals("wait") ? Long.parseLong(a[1]) : 1000);
			activity = host.follow(activity);
		}
		System.out.println("== " + activity.getClass().getName());
		System.out.print(host.describe(activity));
		host.writePng(activity, new File("target/screen.png"));
		System.out.println("== target/screen.png");
	}
}
