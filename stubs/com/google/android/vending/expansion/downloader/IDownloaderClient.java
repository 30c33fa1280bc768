// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.IDownloaderClient), which Maven does not serve.
// The callbacks a download client gets and the states the app names, plus the refused licence.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
	int STATE_DOWNLOADING = 1;
	int STATE_COMPLETED = 2;
	int STATE_PAUSED_ROAMING = 3;
	int STATE_PAUSED_BY_REQUEST = 4;
	int STATE_PAUSED_WIFI_DISABLED = 5;
	int STATE_PAUSED_NEED_CELLULAR_PERMISSION = 6;
	int STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 7;
	int STATE_PAUSED_NETWORK_UNAVAILABLE = 8;
	int STATE_PAUSED_NEED_WIFI = 9;
	int STATE_PAUSED_NETWORK_SETUP_FAILURE = 10;
	int STATE_FAILED = 11;
	int STATE_FAILED_FETCHING_URL = 12;
	int STATE_FAILED_SDCARD_FULL = 13;
	int STATE_FAILED_CANCELED = 14;
	/** The licensing server refused the app, so there is no file list to download. */
	int STATE_FAILED_UNLICENSED = 15;

	/** The service is bound; its messenger is the one to hand to DownloaderServiceMarshaller.CreateProxy. */
	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
