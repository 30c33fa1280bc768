/*
 * Opens the sample book from a temporary copy and checks what Book, Page, Element, Asset, Font and
 * FilterOptions read from it. Each test gets a fresh copy, so tests that write rows into the
 * database or write font files beside it cannot affect the others. The language saved in the
 * default preferences under "Main.CurrentLanguage" decides which pages openBook returns.
 * Font.loadedFonts is static and is therefore shared by every test in the run.
 */
package com.welbebex.android.qbook.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The sample book (target/book/WT0003, built from src/main/book) read through Book, Page, Element,
 * Asset and Font.
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so every test copies
	 * the book afresh.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private String bookPath;

	@Before
	public void setUp() throws Exception {
		// The activity serves as the Context for openBook and for the default shared preferences.
		activity = Robolectric.buildActivity(Activity.class).create().get();
		File book = new File(folder.getRoot(), "WT0003");
		// The book is a single SQLite file. Files.copy throws if the target already exists, which
		// the new folder rules out.
		Files.copy(new File("target/book/WT0003").toPath(), book.toPath());
		bookPath = book.getPath();
	}

	private void saveLanguage(String language) {
		// commit() writes synchronously, so the next openBook already sees the new language.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Main.CurrentLanguage", language).commit();
	}

	@Test
	public void openBookGivesThePagesOfTheSavedOrDefaultLanguage() {
		// With no language saved yet, a 1024x768 screen gives four pages and a scale factor of
		// exactly 1.0.
		Book book = Book.openBook(bookPath, 1024, 768, activity);
		assertEquals(4, book.getPages().size());
		assertEquals(1.0, book.getScaleFactor(), 1e-9);
		assertEquals(1, book.getPages().get(0).getPageNr());

		saveLanguage("mi");
		assertEquals(4, Book.openBook(bookPath, 512, 768, activity).getPages().size());

		saveLanguage("fr");
		// A language the book has no pages for gives an empty list, not null or an exception.
		assertTrue(Book.openBook(bookPath, 1024, 768, activity).getPages().isEmpty());
	}

	@Test
	public void aPageLoadsItsElementsWithAssetsAttributesSubTextsAndTimings() {
		saveLanguage("en");
		Page page = Book.openBook(bookPath, 1024, 768, activity).getPages().get(0);
		// loadElements uses a database the caller opens, and the caller closes it afterwards.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY);
		page.loadElements(db, "en", null);
		db.close();

		Element text = null;
		for (Element e : page.getElements()) {
			if (e.getType() == Element.TYPE_TEXT_ZONE)
				text = e;
		}
		assertNotNull(text);
		Asset textAsset = text.getAssets().get(0);
		assertEquals("The cat sits in the sun.", textAsset.getText());
		assertEquals("BookFont", textAsset.getTextAttributes().get(0).getFont().getFontname());
		assertEquals(1, textAsset.getParagraphAttributes().get(0).getAlignment());

		List<TextTiming> timings = text.getTextTimings();
		assertEquals("cat", timings.get(1).getName());
		// "The " is four characters long, so "cat" begins at offset 4.
		assertEquals(4, timings.get(1).getLocation());
		SubText cat = text.getSubTexts().get(4);
		assertEquals("cat", cat.getName());
		// The subtext for a word lists the whole word first, then one child per letter.
		assertArrayEquals(new String[] {"cat", "c", "a", "t"}, new String[] {cat.getChildren().get(0).getName(),
				cat.getChildren().get(1).getName(), cat.getChildren().get(2).getName(), cat.getChildren().get(3).getName()});
	}

	@Test
	public void loadFontsWritesTheFontBesideTheBook() {
		Book book = Book.openBook(bookPath, 1024, 768, activity);
		File font = new File(folder.getRoot(), "BookFont.ttf");
		// loadFonts writes BookFont.ttf into the book's own folder and registers it under key 1.
		assertFalse(font.exists());
		Font.loadFonts(book);
		assertTrue(font.length() > 0);
		assertTrue(Font.loadedFonts.containsKey(1));
	}

	@Test
	public void filterOptionsTakeSwipeToReadFromTheBookOrOnByDefault() {
		// With no filter_options rows, swipe-to-read defaults to on.
		assertTrue(FilterOptions.getFilterOptions("en", bookPath).getHasSwipeToRead());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO filter_options VALUES (1, 'swipe_to_read', 1)");
		db.execSQL("INSERT INTO filter_options VALUES (2, 'swipe_to_read', 0)");
		db.close();
		// These asserts hold only if "en" reads the row whose first value is 1 and "mi" the row
		// whose first value is 2.
		assertTrue(FilterOptions.getFilterOptions("en", bookPath).getHasSwipeToRead());
		assertFalse(FilterOptions.getFilterOptions("mi", bookPath).getHasSwipeToRead());
	}

	@Test
	public void aPictureScaledByAHalfPlusAnExtraHalfCanBeDrawn() throws Exception {
		byte[] png = Files.readAllBytes(new File("src/main/book/media/anim_1.png").toPath());
		Asset asset = new Asset(1, "anim_1", null, "image/png", 0.5, 100, 100, 0, 1.0, "anim_1.png", png, "");
		asset.setExtraScale(0.5);
		Bitmap bitmap = asset.getBitmap();
		assertFalse(bitmap.isRecycled());
		assertEquals(100, bitmap.getWidth());
	}

	@Test
	public void aFontThatCannotBeWrittenIsNotRegistered() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READWRITE);
		// The file name points into a fonts subfolder that does not exist beside the book, so
		// writing the font fails.
		db.execSQL("UPDATE assets SET filename = 'fonts/BookFont.ttf' WHERE id = 1");
		db.close();
		// The static map may still hold key 1 from another test, so it is cleared before the load.
		Font.loadedFonts.clear();
		Font.loadFonts(Book.openBook(bookPath, 1024, 768, activity));
		assertFalse(Font.loadedFonts.containsKey(1));
	}
}
