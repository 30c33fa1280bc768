package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.views.ImageAssetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class AppStartTest {

	private final AppHost host = new AppHost();

	@Test
	public void theLauncherInstallsTheBookAndOpensItsFirstPage() throws Exception {
		Activity activity = host.startApp();

		assertTrue(activity instanceof MainActivity);
		assertTrue(new File(host.bookPath()).isFile());
		Book book = (Book) ((QBookApplication) activity.getApplication()).getAttribute("Book");
		assertEquals(host.bookPath(), book.getBookPath());
		String screen = host.describe(activity);
		assertTrue(screen, screen.contains("AudioTextView \"The cat sits in the sun.\" [62,556 "));
		assertTrue(screen, screen.contains("ImageAssetView [112,24 800x500]"));
	}

	@Test
	public void theProviderServesAnAssetsBytesAndNothingForAnUnknownId() throws Exception {
		Activity activity = host.startApp();
		String address = "content://" + activity.getPackageName() + host.bookPath() + "?id=";

		InputStream in = activity.getContentResolver().openInputStream(Uri.parse(address + "111"));
		byte[] served = in.readAllBytes();
		in.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.bookPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT content FROM assets WHERE id = 111", null);
		c.moveToNext();
		assertArrayEquals(c.getBlob(0), served);
		c.close();
		db.close();

		try {
			activity.getContentResolver().openInputStream(Uri.parse(address + "999999"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}
}
