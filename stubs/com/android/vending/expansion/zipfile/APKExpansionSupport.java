// Stand-in for Google Play's expansion zip file reader
// (com.android.vending.expansion.zipfile.APKExpansionSupport), which Maven does not serve.
// Opens the app's main and patch expansion files found in Helpers' obb folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * The main file of mainVersion with the patch file of patchVersion over it; a version of 0
	 * or a missing file is skipped. Null when neither file is there.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException {
		ZipResourceFile result = null;
		for (int i = 0; i < 2; i++) {
			boolean main = i == 0;
			int version = main ? mainVersion : patchVersion;
			File file = new File(Helpers.generateSaveFileName(ctx, Helpers.getExpansionAPKFileName(ctx, main, version)));
			if (version > 0 && file.exists()) {
				if (result == null) {
					result = new ZipResourceFile(file.getPath());
				} else {
					result.addPatchFile(file.getPath());
				}
			}
		}
		return result;
	}
}
