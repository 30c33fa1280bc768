// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.impl.DownloaderService), which Maven does not serve.
// When started it asks the licensing server for the expansion files; that server's stand-in
// (LicenseChecker) always refuses, so the service reports STATE_FAILED_UNLICENSED and stops.
// Bound clients get a Messenger; see DownloaderServiceMarshaller and DownloaderClientMarshaller
// for the messages.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";

	private Messenger mClient;
	/** The last state, 0 before any; sent again to a client that registers later. */
	private int mState;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!LicenseChecker.allowsDownload(this, getPublicKey(), getSALT())) {
			mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
			sendState();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void sendState() {
		if (mClient == null || mState == 0) {
			return;
		}
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
		} catch (RemoteException e) {
			Log.e(TAG, "The client is gone", e);
		}
	}
}
