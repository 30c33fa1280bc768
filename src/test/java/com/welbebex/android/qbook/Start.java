package com.welbebex.android.qbook;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start, as a user starts it on a 1024x768 tablet (README: mvn -q test -Dtest=Start):
 * Google Play has put the expansion file in place, the user grants what is asked, the launcher
 * starts the app; the splash installs the book and opens it. Prints what the screen shows and
 * writes target/screen.png. With -Dstart.noExpansionFile=true the device did not get the expansion file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity activity = Boolean.getBoolean("start.noExpansionFile") ? host.startAppWithoutExpansionFile() : host.startApp();
		System.out.println("== " + activity.getClass().getName());
		System.out.print(host.describe(activity));
		host.writePng(activity, new File("target/screen.png"));
		System.out.println("== target/screen.png");
	}
}
