package com.welbebex.android.qbook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves a book's asset content to the media player. Its authority is the app's package, and an
 * address reads content://<package><bookPath>?id=<assetId>: the asset's blob from the book file at
 * bookPath.
 */
public class QBookAssetProvider extends ContentProvider {

	private static final String CONTENT_SQL_STR = "SELECT content FROM assets WHERE id=? order by scale";

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The blob is written to a file in the cache folder, so the player gets a seekable descriptor.
	 * An unknown asset or book gives FileNotFoundException.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String assetId = uri.getQueryParameter("id");
		File bookFile = new File(uri.getPath());
		if (assetId == null || !bookFile.isFile())
			throw new FileNotFoundException(uri.toString());

		byte[] content = null;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = db.rawQuery(CONTENT_SQL_STR, new String[] { assetId });
		try {
			if (cursor.moveToNext())
				content = cursor.getBlob(0);
		} finally {
			cursor.close();
			db.close();
		}
		if (content == null)
			throw new FileNotFoundException(uri.toString());

		File file = new File(getContext().getCacheDir(), "asset_" + assetId);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content);
			out.close();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
