/*
 * Holds a book's feature switches, which getBookOptions reads from the book_options table of the
 * book's SQLite file; afterwards the flags are only read through getters. Each flag starts from a
 * default and is overridden by a row whose key matches it, and rows with other keys are ignored.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class BookOptions implements Serializable {
	
	private static final long serialVersionUID = 2001001001001L;

	/**
	 * Each row pairs an option key with is_on, and only the value 1 counts as on.
	 */
	private final static String BOOK_OPTIONS_SQL = "select key, is_on from book_options where book_id = ?";	
	
	private Boolean hasPageVideo = null;
	private Boolean isWordTouchable = null;
	private Boolean isLetterTouchable = null;
	private Boolean hasSwipeToRead = null;
	private Boolean hasRecording = null;
	private Boolean hasPainting = null;
	private Boolean hasAutoPlay = null;
	private Boolean isSignLanguageMode = null;
	private Boolean hasBookOwner = null;
	
	public BookOptions(
			final Boolean hasPageVideo,
			final Boolean isWordTouchable,
			final Boolean isLetterTouchable,
			final Boolean hasSwipeToRead,
			final Boolean hasRecording,
			final Boolean hasPainting,
			final Boolean hasAutoPlay,
			final Boolean isSignLanguageMode,
			final Boolean hasBookOwner
			) {
		super();
		this.hasPageVideo = hasPageVideo;
		this.isWordTouchable = isWordTouchable;
		this.isLetterTouchable = isLetterTouchable;
		this.hasSwipeToRead = hasSwipeToRead;
		this.hasRecording = hasRecording;
		this.hasPainting = hasPainting;
		this.hasAutoPlay = hasAutoPlay;
		this.isSignLanguageMode = isSignLanguageMode;
		this.hasBookOwner = hasBookOwner;
	}

	/**
	 * Never returns null. If the file cannot be opened or queried, the exception is swallowed and
	 * the defaults are returned: word touch, letter touch, swipe-to-read and auto-play on, and the
	 * rest off.
	 */
	public static BookOptions getBookOptions(String qbookPath) {

		Boolean hasPageVideo = false;
		Boolean isWordTouchable = true;
		Boolean isLetterTouchable = true;
		Boolean hasSwipeToRead = true;
		Boolean hasRecording = false;
		Boolean hasPainting = false;
		Boolean hasAutoPlay = true;
		Boolean isSignLanguageMode = false;
		Boolean hasBookOwner = false;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = SQLiteDatabase.openDatabase(qbookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// Options are always read for book_id 1, whatever id the book itself has.
			cursor = db.rawQuery(BOOK_OPTIONS_SQL, new String[] {"1"});
			Boolean isOn = false;
			while (cursor.moveToNext()) {
					int idx = 0;
					String key = cursor.getString(idx++);
					// Any is_on value other than 1, such as 0 or 2, reads as off.
					isOn = cursor.getInt(idx++) == 1;
					// Keys are matched exactly and case-sensitively, and a repeated key keeps the
					// value from the last row read.
					if (key.equals("has_page_video"))
						hasPageVideo = isOn;
					if (key.equals("word_touchable"))
						isWordTouchable = isOn;
					if (key.equals("letter_touchable"))
						isLetterTouchable = isOn;
					// A swipe_to_read row sets the flag to false whatever its is_on value is.
					if (key.equals("swipe_to_read"))
						hasSwipeToRead = false;
					if (key.equals("has_autoplay"))
						hasAutoPlay = isOn;
					if (key.equals("for_signlanguage"))
						isSignLanguageMode = isOn;
					if (key.equals("painting"))
						hasPainting = isOn;
					if (key.equals("recording"))
						hasRecording = isOn;
					if (key.equals("has_book_owner"))
						hasBookOwner = isOn;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The database is closed after the cursor, whether or not the query succeeded; it stays
		// null only when opening it failed.
		if (db != null){
			db.close();
		}
		
		return new BookOptions(hasPageVideo, isWordTouchable, isLetterTouchable, hasSwipeToRead, hasRecording, hasPainting, hasAutoPlay, isSignLanguageMode, hasBookOwner);
	}

	public Boolean getHasPageVideo() {
		return hasPageVideo;
	}
	
	public Boolean getIsWordTouchable() {
		return isWordTouchable;
	}

	public Boolean getIsLetterTouchable() {
		return isLetterTouchable;
	}

	public Boolean getHasSwipeToRead() {
		// swipe-to-read is always reported as disabled
		return false;
	}

	public Boolean getHasRecording() {
		return hasRecording;
	}

	public Boolean getHasPainting() {
		return hasPainting;
	}

	public Boolean getHasAutoPlay() {
		return hasAutoPlay;
	}
		
	public Boolean getIsSignLanguageMode() {
		return isSignLanguageMode;
	}

	public Boolean getHasBookOwner() {
		return hasBookOwner;
	}	
}
