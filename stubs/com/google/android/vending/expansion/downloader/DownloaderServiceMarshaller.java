// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller), which Maven does not serve.
// Wraps the download service's messenger as an IDownloaderService.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	/** Client to service: replyTo is the client's messenger. */
	public static final int MSG_REQUEST_CLIENT_UPDATE = 20;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try {
					service.send(msg);
				} catch (RemoteException e) {
					Log.e("DownloaderService", "The download service is gone", e);
				}
			}
		};
	}
}
