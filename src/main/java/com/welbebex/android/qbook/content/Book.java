/*
 * Loads a book from a read-only SQLite file. openBook reads the first BOOKS row into a Book and
 * derives one scale factor that fits the book's base size to the screen. It then loads the pages
 * tagged with the current language filter, and each page shares that scale factor. Per-page
 * auto-play durations are queried from the same file on the first request and cached in the
 * instance, so bookPath must name a readable database when they are first asked for.
 */
package com.welbebex.android.qbook.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welbebex.android.qbook.QBookApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Book extends AbstractQbookObject {

	private static final long serialVersionUID = 1001001001008L;

	private static final String TAG = "Book";
	private final static String BOOK_SQL_STR = "SELECT DISTINCT * FROM BOOKS";
	/**
	 * For each page, sums the text_timings durations of each element of type 300. Through SQLite's
	 * bare-column rule with max(), it keeps the element with the largest total. For example, a
	 * page 3 whose elements 10 and 11 total 4.5 and 7.2 yields (3, 11, 7.2). Pages with no such
	 * timings produce no row.
	 */
	private final static String MAX_PAGES_TEXT_DURATION_SQL_STR = 
			"select x.page_number as id, x.element_id as element_id, max(sum) from " +
			"(select p.page_number , e.id as element_id, sum(tt.duration) as sum " +
				"from "+ 
				" pages p, " + 
				" elements e," + 
				" text_timings tt " + 
			" where e.type = 300 AND e.page_id = p.id AND tt.element_id = e.id " + 
			" group by p.page_number, e.id order by sum) x group by x.page_number";

	String bookPath = null;
	private String title = null;
	private String description = null;
	List<Page> pages = null;
	Map<Integer, AutoPlayPageDuration> autoPlayPageDurationsMap = null;
	int baseHeight;
	int baseWidth;
	int version;
	String versionName;
	
	/**
	 * Selects pages tagged with the filter named after the language and belonging to the given
	 * book id, in page_number order. The loop reads the p.* columns by position, so it depends on
	 * the table's column order.
	 */
	private final static String PAGES_SQL_STR = "SELECT  p.* FROM pages p, pages_filters pf, filters f WHERE pf.page_id = p.id and pf.filter_id=f.id and f.name=? and p.book_id=? ORDER BY page_number";	

	public Book(String bookPath, int id, String title, String description,
			int baseHeight, int baseWidth, int version, String versionName) {
		super(id);
		this.bookPath = bookPath;
		this.title = title;
		this.description = description;
		this.baseHeight = baseHeight;
		this.baseWidth= baseWidth;
		this.version = version;
		this.versionName = versionName;
	}
	
	/**
	 * Returns null when the path is missing, is a directory, or has no BOOKS row. Only the first
	 * BOOKS row is used, and the activity serves only to read the language preference.
	 */
	public static Book openBook(String qBookPath, float screenWidth, float screenHeight, Activity activity) {
		Book book = null;
		Log.d("QBookPath: ", " "+qBookPath);
		File f = new File(qBookPath);
		if(f.exists() && !f.isDirectory()) {
			Log.d("File exists: ", " " + f.getPath());
			SQLiteDatabase db = SQLiteDatabase.openDatabase(qBookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = db.rawQuery(Book.BOOK_SQL_STR, new String[] {});
			 
			try {
				if (cursor.moveToNext()) {
					int idx = 0;
					int id = cursor.getInt(idx++);
					String title = cursor.getString(idx++);
					String description = cursor.getString(idx++);
					int baseWidth = cursor.getInt(idx++);
					int baseHeight = cursor.getInt(idx++);
					int version = cursor.getInt(idx++);
					String versionName = cursor.getString(idx++);
					// The constructor takes height before width, so the order differs from the
					// column order read above.
					book = new Book(qBookPath, id, title, description, baseHeight, baseWidth, version, versionName);
					// Fits the base page inside the screen while keeping its aspect ratio. For
					// example, a 1080x1920 screen and a 768x1024 base give w 1.40625 and h 1.875,
					// so 1.40625 is used and height is left over.
					double w = screenWidth / baseWidth;
					double h = screenHeight / baseHeight;
					book.scaleFactor = Math.min(w,  h);
					Log.i("Gravity:", "scaleFactor is "+book.scaleFactor+" (w: "+w+" h: "+h+")");
				}
			} finally {
				cursor.close();
			}
			if(book != null) {
				// loading pages
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
						activity.getApplicationContext());
				// The language names the filter, so pages without a pages_filters row for it are
				// not loaded. The config default applies only when no preference is stored.
				String defaultLanguageName = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());				
				cursor = db.rawQuery(Book.PAGES_SQL_STR, new String[] {
						defaultLanguageName,
						String.valueOf(book.getId()) });
				List<Page> pages = new ArrayList<Page>();
				try {
					while (cursor.moveToNext()) {
						int idx = 0;
						int pageId = cursor.getInt(idx++);
						String pageTitle = cursor.getString(idx++);
						int bookId = cursor.getInt(idx++);
						int baseWidth = cursor.getInt(idx++);
						int baseHeight = cursor.getInt(idx++);
						int pageNumber = cursor.getInt(idx++);
						// the additional_info column is optional, so it is looked up by name
						String additonalInfo = "";
						int additionalInfoIdx = cursor
								.getColumnIndex("additional_info");
						if (additionalInfoIdx > 0) {
							additonalInfo = cursor
									.getString(additionalInfoIdx);
						}
						// Skips any row whose book_id differs from the opened book's id.
						if (book.getId() == bookId) {
							// Every page gets the book's scale factor and zero offsets, not a
							// factor derived from its own base size.
							Page page = new Page(pageId, pageTitle, book, pageNumber,
									book.scaleFactor,  // scaleFactor
									0.0, 0.0,     // offsets left, right
									baseWidth, baseHeight, additonalInfo);
							pages.add(page);
						}
					}
				} finally {
					cursor.close();
				}
				book.setPages(pages);
			}
			
			db.close();
		}
		return book;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public List<Page> getPages() {
		return pages;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return this.title + " (" + this.pages.size() + " pages)";
	}

	public String getBookPath() {
		return bookPath;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getVersion() {
		return version;
	}

	public String getVersionName() {
		return versionName;
	}

	/**
	 * Runs the query only while the map is unset and returns the same map afterwards, keyed by
	 * page number. Pages without timed text have no entry, so lookups for them give null.
	 */
	public Map<Integer, AutoPlayPageDuration> getAutoPlayPageDurations() {
		if(autoPlayPageDurationsMap == null) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(this.bookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = db.rawQuery(Book.MAX_PAGES_TEXT_DURATION_SQL_STR, new String[] {});
			try {
				autoPlayPageDurationsMap = new Hashtable<Integer, AutoPlayPageDuration>();
				while (cursor.moveToNext()) {
					int idx = 0;
					int pageNumber = cursor.getInt(idx++);
					int elementId = cursor.getInt(idx++);
					double soundDuration = cursor.getDouble(idx++);
					
					AutoPlayPageDuration pageElementDurationPair = new AutoPlayPageDuration(pageNumber, elementId, soundDuration);
					autoPlayPageDurationsMap.put(pageNumber, pageElementDurationPair);
				}
			} finally {
				cursor.close();
			}
			db.close();			
		}
		return autoPlayPageDurationsMap;
	}
}
