// Stand-in for Google Play's expansion zip file reader
// (com.android.vending.expansion.zipfile.ZipResourceFile), which Maven does not serve.
// Reads the expansion files with java.util.zip; a patch file's entry replaces the main file's
// entry of the same name.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

	public static final class ZipEntryRO {
		public final String mFileName;
		public final long mCompressedLength;
		private final ZipFile mZipFile;
		private final ZipEntry mEntry;

		ZipEntryRO(ZipFile zipFile, ZipEntry entry) {
			mFileName = entry.getName();
			mCompressedLength = entry.getCompressedSize();
			mZipFile = zipFile;
			mEntry = entry;
		}
	}

	private final LinkedHashMap<String, ZipEntryRO> mEntries = new LinkedHashMap<String, ZipEntryRO>();

	ZipResourceFile(String zipFileName) throws IOException {
		addPatchFile(zipFileName);
	}

	void addPatchFile(String zipFileName) throws IOException {
		ZipFile zipFile = new ZipFile(zipFileName);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			mEntries.put(entry.getName(), new ZipEntryRO(zipFile, entry));
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries.values().toArray(new ZipEntryRO[0]);
	}

	/** The entry's uncompressed content, or null when no file has that entry. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntryRO entry = mEntries.get(assetPath);
		return entry == null ? null : entry.mZipFile.getInputStream(entry.mEntry);
	}
}
