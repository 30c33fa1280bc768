// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.IDownloaderService), which Maven does not serve.
// What a client asks of the download service (only the call the app makes).
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	/** Registers the client's messenger; the service sends its states and progress there. */
	void onClientUpdated(Messenger clientMessenger);
}
