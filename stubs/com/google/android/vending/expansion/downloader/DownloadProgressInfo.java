// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.DownloadProgressInfo), which Maven does not serve.
// Download progress in bytes, the fields the app reads.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
}
