// Stand-in for Google Play's expansion file downloader library
// (com.google.android.vending.expansion.downloader.Helpers), which Maven does not serve.
// Only the file name and path helpers the app calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class Helpers {

	private Helpers() {
	}

	/**
	 * "main.<versionCode>.<package>.obb" for the main file, "patch.<versionCode>.<package>.obb" otherwise.
	 */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/**
	 * The app's obb folder: <external storage>/Android/obb/<package>.
	 */
	public static String getSaveFilePath(Context c) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return getSaveFilePath(c) + "/" + fileName;
	}

	/**
	 * True only when the file is in the obb folder with exactly fileSize bytes. A file of another
	 * size is deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.exists()) {
			return false;
		}
		if (file.length() == fileSize) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}
}
