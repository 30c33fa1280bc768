/*
 * Registers the fonts named by a book's text attributes and makes sure each font file exists next
 * to the book database. loadFonts joins text_attributes to assets by font name and resolves each
 * asset filename against the database's folder. It skips paths that land outside that folder and
 * writes a missing file from the asset's content blob. Only fonts whose file already existed, or
 * was written without error, go into the static loadedFonts table keyed by asset id.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class Font extends AbstractQbookObject {

    private final static String TAG = "qbook.Font";

    private static final long serialVersionUID = 1001001001023L;

    /**
     * Static, so these tables are shared by every book loaded in the process. A later font with
     * the same asset id replaces the earlier entry.
     */
    public static final Hashtable<Integer, Font> loadedFonts = new Hashtable<Integer, Font>();
    public static final Hashtable<String, Font> unloadedFonts = new Hashtable<String, Font>();

    private final static String FONT_SQL_STRING = "SELECT DISTINCT a.id, ta.font_name, a.filename from text_attributes ta, assets a where a.identifier = ta.font_name";
    private final static String FONT_CONTENT_SQL_STRING = "SELECT content from  assets where id=?";

    private final String fontname;
    private final String filename;

    public static void loadFonts(Book book) {

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(book.getBookPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            File bookFile = new File(book.getBookPath());
            File bookFolder = bookFile.getParentFile();

            cursor = db.rawQuery(FONT_SQL_STRING, new String[]{});

            while (cursor.moveToNext()) {

                int fontID;
                String fontName;
                String filename;
                int nIndex = 0;
                fontID = cursor.getInt(nIndex);
                ++nIndex;
                fontName = cursor.getString(nIndex);
                ++nIndex;
                filename = cursor.getString(nIndex);
                ++nIndex;

                // The stored filename is resolved relative to the folder holding the book
                // database.
                File file = new File(bookFolder, filename);

                // Example: with folder /data/b1 and filename ../x/f.ttf, the canonical path
                // /data/x/f.ttf does not start with /data/b1/, so the font is skipped.
                if (!isInsideFolder(bookFolder, file)) {
                    Log.w(TAG, "Load font " + fontName + " not possible - file outside book folder");
                    continue;
                }

                Font font = new Font(fontID, fontName, file.getAbsolutePath());
                File fontFile = new File(file.getAbsolutePath());

                // extract the font from the database when it is not yet on disk
                if(!fontFile.exists())
                {

                    Cursor cursorContent = db.rawQuery(FONT_CONTENT_SQL_STRING, new String[]{String.valueOf(fontID)});

                    try {
                        // Only the first content row is used. A missing row is logged, and the
                        // font is not registered.
                        if (cursorContent.moveToNext()) {
                            int colIndex = cursorContent.getColumnIndex("content");
                            byte[] fontBytes = cursorContent.getBlob(colIndex);

                            Font.dumpFontToFile(font.filename, fontBytes);
                            // Reached only when dumpFontToFile returned normally, because it
                            // throws after any write failure and control jumps to the catch below.
                            Font.loadedFonts.put(font.id, font);
                        } else {
                            Log.w(TAG, "Load font " + font.fontname + " not possible - no content found");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error: " + ex.getMessage());
                    } finally {
                        cursorContent.close();
                    }

                }
                else
                {
                    Font.loadedFonts.put(fontID, font);
                }

                Log.i(TAG, "Load font " + fontName + " done");
            }
            // The finally block repeats these closes for the error path. Each close there is
            // wrapped so a failure while closing is ignored.
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e(TAG, "Error: " + ex.getMessage());
        } finally {
            try {if (cursor != null) cursor.close();} catch (Exception ex) {}
            try {if (db != null) db.close();} catch (Exception ex) {}
        }
    }

    public Font(int id, String fontname, String filename) {

        super(id);
        this.fontname = fontname;
        this.filename = filename;


    }

    public String getFontname() {
        return fontname;
    }

    public String getFilename() {
        return filename;
    }

    private static boolean isInsideFolder(File folder, File file)
    {
        try {
            // A null folder falls back to the current directory. The trailing separator stops a
            // prefix match across names: base /books/a without it would accept /books/ab/f.ttf. An
            // IOException while resolving paths returns false, which skips the font.
            String base = (folder != null ? folder : new File("")).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates or overwrites the file. On a failure the partial file is deleted and the error is
     * logged and thrown, so the caller does not register the font.
     */
    private static void dumpFontToFile(String fileName, byte[] content) throws IOException
    {
        FileOutputStream outpufFile = null;
        try {

            Log.i(TAG, "Save font to " + fileName);

            outpufFile = new FileOutputStream(fileName);
            outpufFile.write(content);
            outpufFile.close();

        } catch (Exception e) {
            Log.e(TAG, "dumpFontToFile: " + e.getMessage());
            try {if (outpufFile != null) outpufFile.close();} catch (IOException ex) {}
            new File(fileName).delete();
            throw e;
        }
    }
}
