// Stand-in for Google Play's licensing server (the License Verification Library's checker), which
// cannot be had. The real server answers a licensed app with its expansion file list; this one
// ALWAYS REFUSES, whatever key, salt or package it is given.
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.util.Log;

class LicenseChecker {

	private LicenseChecker() {
	}

	/** Asks for the licence of context's package: the answer is always a refusal. */
	static boolean allowsDownload(Context context, String publicKey, byte[] salt) {
		Log.i("DownloaderService", "Licence refused for " + context.getPackageName());
		return false;
	}
}
