/*
 * Drives the app's start under Robolectric on a 1024x768 landscape screen through AppHost, which
 * plays Google Play, the launcher and the device. The tests check four paths: the splash installs
 * the book from the expansion file and opens MainActivity; the content provider serves an asset's
 * bytes by id; a refresh intent reopens the reader at a given page; and a damaged expansion file
 * leaves no book. A fifth test has the asset splash open a book copied beside its external files
 * folder. Each test has its own AppHost, and startApp clears the static players and broadcast
 * manager before launching.
 */
package com.welbebex.android.qbook.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.welbebex.android.qbook.AppHost;
import com.welbebex.android.qbook.QBookApplication;
import com.google.android.vending.expansion.downloader.Helpers;
import com.welbebex.android.qbook.WT0003.DownloadActivity;
import com.welbebex.android.qbook.WT0003.MainActivity;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.views.ImageAssetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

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
		// describe prints screen coordinates, the window frame plus the view's location, so this
		// prefix pins the text cell at x 62, y 556 and leaves its size free.
		assertTrue(screen, screen.contains("AudioTextView \"The cat sits in the sun.\" [62,556 "));
		assertTrue(screen, screen.contains("ImageAssetView [112,24 800x500]"));
	}

	@Test
	public void theProviderServesAnAssetsBytesAndNothingForAnUnknownId() throws Exception {
		Activity activity = host.startApp();
		// The provider's address is the package followed by the book file's path, with the asset
		// id as a query; AppHost.decode reads the same form, opening uri.getPath() as the
		// database.
		String address = "content://" + activity.getPackageName() + host.bookPath() + "?id=";

		InputStream in = activity.getContentResolver().openInputStream(Uri.parse(address + "111"));
		byte[] served = in.readAllBytes();
		in.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(host.bookPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT content FROM assets WHERE id = 111", null);
		c.moveToNext();
		// The served stream must equal byte for byte the content blob of row 111 read straight
		// from the book's assets table.
		assertArrayEquals(c.getBlob(0), served);
		c.close();
		db.close();

		try {
			// An id that is not in the assets table must throw FileNotFoundException; fail()
			// catches a stream handed back instead.
			activity.getContentResolver().openInputStream(Uri.parse(address + "999999"));
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void aRefreshLaunchOpensTheReaderAtTheGivenPage() throws Exception {
		Activity first = host.startApp();
		// The refresh goes straight to DownloadActivity, not through the launcher, with IsRefresh
		// set and page 3 asked for.
		Intent refresh = new Intent(first, DownloadActivity.class).putExtra("IsRefresh", true).putExtra("RefreshPageNumber", 3);
		Activity splash = host.start(refresh);
		host.idle(500);
		// follow builds the activity the splash started, and the cast requires it to be a
		// QbookMainActivity.
		QbookMainActivity main = (QbookMainActivity) host.follow(splash);
		host.idle(1000);
		assertEquals(3, main.getCurrentPageNumber());
	}

	@Test
	public void aDamagedExpansionFileLeavesNoBrokenBookAndASoundOneInstallsLater() throws Exception {
		host.newProcess();
		host.installExpansionFile();
		// The download went wrong in the book's data; the file keeps its size.
		RandomAccessFile obb = new RandomAccessFile(new File(Helpers.getSaveFilePath(host.app()), AppHost.EXPANSION_FILE.getName()), "rw");
		// 1000 bytes are overwritten at the middle of the file, so a check on size alone would
		// still pass it.
		obb.seek(obb.length() / 2);
		obb.write(new byte[1000]);
		obb.close();
		// launch alone starts only the splash and follows nowhere; after 3 s no book file may
		// exist at bookPath.
		host.launch();
		host.idle(3000);
		assertFalse(new File(host.bookPath()).exists());

		// startApp copies the sound expansion file over the damaged one with REPLACE_EXISTING and
		// runs the whole start again.
		Activity activity = host.startApp();
		assertTrue(activity instanceof MainActivity);
		assertEquals(host.bookPath(), ((Book) ((QBookApplication) activity.getApplication()).getAttribute("Book")).getBookPath());
	}

	/** The asset splash, as an app whose book comes with its assets would launch it. */
	public static class AssetSplash extends QBookSplashAssetActivity {
		@Override
		protected Class<?> getDownloadActivityClass() {
			return AssetSplash.class;
		}

		@Override
		protected Class<?> getMainActivityClass() {
			return MainActivity.class;
		}
	}

	@Test
	public void theAssetSplashOpensTheBookItsAssetsBroughtAndSurvivesAMissingExpansionFile() throws Exception {
		// Built outside AppHost, so host.controllers stays empty and idle draws no frames; it only
		// runs the clock and waits for app threads.
		AssetSplash splash = Robolectric.buildActivity(AssetSplash.class).setup().get();
		host.idle(3000);
		QBookApplication app = (QBookApplication) splash.getApplication();
		// Passes as long as InstallQBook throws nothing when the device has no expansion file.
		splash.InstallQBook(splash); // no expansion file on this device: no crash

		// Where the assets' copy puts the book.
		File book = new File(splash.getExternalFilesDir(null).getParent(), "WT0003");
		// Files.copy without REPLACE_EXISTING throws if a book is already at that path, so the
		// copy needs a fresh external files folder.
		Files.copy(new File("target/book/WT0003").toPath(), book.toPath());
		splash.NewInstall(splash);
		assertEquals(book.getPath(), ((Book) app.getAttribute("Book")).getBookPath());
	}
}
