/*
 * Checks the download path when the expansion file is missing, with AppHost binding and starting
 * the manifest's services because Robolectric runs none itself. The first test expects the splash
 * to show the download progress screen and log the unlicensed failure state. It also expects the
 * downloader service to stop itself and the splash to start no activity. The second test expects
 * the alarm receiver to start the downloader service before the file is installed and to leave no
 * start queued afterwards.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.QBookDownloaderService;
import com.welbebex.android.qbook.WT0003.QBookAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class DownloadTest {

	private final AppHost host = new AppHost();

	@Test
	public void withoutTheExpansionFileTheSplashShowsTheDownloadThatTheLicenceRefuses() throws Exception {
		Activity splash = host.startAppWithoutExpansionFile();

		String screen = host.describe(splash);
		assertTrue(screen, screen.contains("\"Download progress\"") && screen.contains("\"Downloading expansion files...\""));
		assertTrue(ShadowLog.getLogsForTag("QBookSplashActivity").stream().anyMatch(l -> l.msg.equals("New State: " + IDownloaderClient.STATE_FAILED_UNLICENSED)));
		// services holds each service controller AppHost created, keyed by class name, so this is
		// the instance that ran onStartCommand.
		assertTrue(shadowOf(host.services.get(QBookDownloaderService.class.getName()).get()).isStoppedBySelf());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void theAlarmAndTheSplashStartTheServiceOnlyWhileTheFileIsMissing() throws Exception {
		Intent alarm = new Intent(host.app(), QBookAlarmReceiver.class);
		host.app().sendBroadcast(alarm);
		// idle(0) runs no 50 ms steps but still idles the main looper, which delivers the
		// broadcast to the receiver.
		host.idle(0);
		// getNextStartedService removes the start it returns, so the check after startApp sees
		// only starts queued later.
		assertEquals(QBookDownloaderService.class.getName(), shadowOf(host.app()).getNextStartedService().getComponent().getClassName());

		host.startApp();
		host.app().sendBroadcast(alarm);
		host.idle(0);
		assertNull(shadowOf(host.app()).getNextStartedService());
	}
}
