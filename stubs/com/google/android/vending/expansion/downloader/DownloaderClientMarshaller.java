// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller), which Maven does not serve.
// Starts the download service when the main expansion file is missing, and makes the client stub
// that turns the service's messages into IDownloaderClient calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	/** The service was started: it must ask the licensing server for the files first. */
	public static final int LVL_CHECK_REQUIRED = 1;

	/** Service to client: arg1 is the new IDownloaderClient.STATE_* value. */
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	/** To the client: replyTo is the service's messenger. */
	public static final int MSG_ONSERVICECONNECTED = 12;

	public static final String EXTRA_PENDING_INTENT = "EPI";

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		Intent service = new Intent(context, serviceClass);
		service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
		return startIfRequired(context, service);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		Intent service = new Intent(context, serviceClass);
		service.putExtras(notificationClient);
		return startIfRequired(context, service);
	}

	private static int startIfRequired(Context context, Intent service) throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		String mainFile = Helpers.getExpansionAPKFileName(context, true, versionCode);
		if (new File(Helpers.generateSaveFileName(context, mainFile)).exists()) {
			return NO_DOWNLOAD_REQUIRED;
		}
		context.startService(service);
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ONDOWNLOADSTATE_CHANGED:
					client.onDownloadStateChanged(msg.arg1);
					break;
				case MSG_ONSERVICECONNECTED:
					client.onServiceConnected(msg.replyTo);
					break;
				}
			}
		};
		final Messenger messenger = new Messenger(handler);
		final ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Message msg = Message.obtain(handler, MSG_ONSERVICECONNECTED);
				msg.replyTo = new Messenger(service);
				msg.sendToTarget();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		return new IStub() {
			@Override
			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				c.unbindService(connection);
			}

			@Override
			public Messenger getMessenger() {
				return messenger;
			}
		};
	}
}
