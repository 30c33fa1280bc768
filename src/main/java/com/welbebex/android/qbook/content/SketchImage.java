/*
 * Lists sketch images either from the app's packaged sketch_images asset folder or from a book
 * database's paint module, and decodes each one's bitmap on demand. Instances built with a Context
 * read their image from the assets. Instances built with a book path fetch the image bytes from
 * the database on the first getContent and cache them. getBitmap decodes the image and, when
 * scaleFactor is not 1.0, swaps in a scaled copy and recycles the original.
 */
package com.welbebex.android.qbook.content;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SketchImage extends AbstractVisibleQBookObject {
    private static final String CONTENT_SQL_STR = "SELECT DISTINCT content FROM assets WHERE id=? and scale = 1.0";
    /**
     * Same query as the one above, but with the book id bound as a parameter instead of fixed at
     * 1.
     */
    private static final String SKETCH_IMAGES_SQL_STR = "SELECT a.id, ea.sort_order, a.identifier, a.type, a.scale,  a.width, a.height, a.content FROM extra_modules e, extra_modules_assets ea, assets a WHERE e.type_description = 'paint' AND e.book_id = 1 AND e.id = ea.extra_module_id AND ea.asset_id = a.id and scale = 1.0 ORDER BY ea.sort_order";
    private static final String SKETCH_IMAGES_SQL_STR_DB = "SELECT a.id, ea.sort_order, a.identifier, a.type, a.scale,  a.width, a.height, a.content FROM extra_modules e, extra_modules_assets ea, assets a WHERE e.type_description = 'paint' AND e.book_id = ? AND e.id = ea.extra_module_id AND ea.asset_id = a.id and scale = 1.0 ORDER BY ea.sort_order";

    private static final String TAG = "SketchImage";
    private static final String ASSET_PATH = "sketch_images";

    private static final long serialVersionUID = 1001001001004L;

    private final String bookPath;
    private final int pageNumber;
    private final String type;
    private final double scale;

    private byte[] content;
    private final Context context;

    /**
     * Makes one asset-backed image per file in the folder, with the MIME type taken from the text
     * after the last dot. Example: "cat.jpg" gives "image/jpg", while "cat" or ".cat" (dot at
     * index 0) falls back to "image/png". Every image gets a scale of 1.
     */
    public static List<SketchImage> getSketchImages(Context context, double scaleFactor, double width, double height) {
        List<SketchImage> sketchImages = new ArrayList<SketchImage>();
        AssetManager assetMgr = context.getAssets();
        try {
            String[] fileList = assetMgr.list(SketchImage.ASSET_PATH);
            for (int i = 0, pageNumber = 1, id = pageNumber; i < fileList.length; i++) {
                String fileName = fileList[i];
                Log.i(TAG, "SketchImage " + fileName);
                String extension = "png";
                int dotPosition = fileName.lastIndexOf('.');
                if (dotPosition > 0) {
                    extension = fileName.substring(dotPosition+1);
                }
                SketchImage sketchImage = new SketchImage(context, scaleFactor, id, pageNumber, fileName, "image/"+extension, 1, width, height);
                sketchImages.add(sketchImage);
            }
        } catch (IOException e) {
            Log.w(TAG, "Error: "+e.toString());
        }
        return sketchImages;
    }

    /**
     * Reads the paint module of book id 1, keeping only scale 1.0 assets; each asset's sort_order
     * becomes its page number. The image bytes are not read here; getContent fetches them later.
     */
    public static List<SketchImage> getSketchImages(String bookPath, double scaleFactor) {
        List<SketchImage> sketchImages = new ArrayList<SketchImage>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(SKETCH_IMAGES_SQL_STR, new String[]{});
        while (cursor.moveToNext()) {
            int i = 0;
            int id = cursor.getInt(i++);
            int pageNumber = cursor.getInt(i++);
            String identifier = cursor.getString(i++);
            String type = cursor.getString(i++);
            double scale = cursor.getDouble(i++);
            double width = cursor.getDouble(i++);
            double height = cursor.getDouble(i++);

            SketchImage sketchImage = new SketchImage(bookPath, scaleFactor, id, pageNumber, identifier, type, scale, width, height);
            sketchImages.add(sketchImage);
        }
        cursor.close();
        db.close();
        return sketchImages;
    }
    /**
     * Same as the method above, but for the given book id.
     */
    public static List<SketchImage> getSketchImages(String bookPath, double scaleFactor, int bookid) {
        List<SketchImage> sketchImages = new ArrayList<SketchImage>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        Cursor cursor = db.rawQuery(SKETCH_IMAGES_SQL_STR_DB, new String[]{bookid+""});
        while (cursor.moveToNext()) {
            int i = 0;
            int id = cursor.getInt(i++);
            int pageNumber = cursor.getInt(i++);
            String identifier = cursor.getString(i++);
            String type = cursor.getString(i++);
            double scale = cursor.getDouble(i++);
            double width = cursor.getDouble(i++);
            double height = cursor.getDouble(i++);

            SketchImage sketchImage = new SketchImage(bookPath, scaleFactor, id, pageNumber, identifier, type, scale, width, height);
            sketchImages.add(sketchImage);
        }
        cursor.close();
        db.close();
        return sketchImages;
    }

    /**
     * Database-backed instance: context is null, which makes getBitmap read the bytes through
     * getContent.
     */
    public SketchImage(String bookPath, double scaleFactor, int id, int pageNumber, String identifier, String type, double scale, double width, double height) {
        super(id, identifier, scaleFactor, 0.0, 0.0, width, height);
        this.context = null;
        this.bookPath = bookPath;
        this.pageNumber = pageNumber;
        this.type = type;
        this.scale = scale;
    }
    /**
     * Asset-backed instance: bookPath is null, and the identifier is used as the file name under
     * sketch_images.
     */
    public SketchImage(Context context, double scaleFactor, int id, int pageNumber, String identifier, String type, double scale, double width, double height) {
        super(id, identifier, scaleFactor, 0.0, 0.0, width, height);
        this.context = context;
        this.bookPath = null;
        this.pageNumber = pageNumber;
        this.type = type;
        this.scale = scale;
    }

    public int getPageNumber() {
        return pageNumber;
    }
    public String getType() { return this.type; }

    public double getScale() {
        return scale;
    }

    /**
     * Opens the book read-only on the first call and caches the first matching blob. If no row
     * matches, content stays null, so every later call queries again.
     */
    public byte[] getContent() {
        if (content == null) {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Cursor cursor = db.rawQuery(CONTENT_SQL_STR, new String[]{String.valueOf(this.id)});
            if (cursor.moveToNext()) {
                int i = 0;
                content = cursor.getBlob(i++);
            }
            cursor.close();
            db.close();
        }
        return content;
    }

    public Bitmap getBitmap() {
        Bitmap b = null;
        if (context == null) {
            // getContent runs first, so content is filled before its length is read.
            b = BitmapFactory.decodeByteArray(this.getContent(), 0, this.content.length);
        } else {
            try {
                // The stream is closed only after a successful decode; an IOException is logged
                // and the method returns null.
                InputStream istr = context.getAssets().open(ASSET_PATH + "/" + identifier);
                b = BitmapFactory.decodeStream(istr);
                istr.close();
            } catch (IOException e) {
                Log.e(TAG, "Error: "+e.toString());
                return null;
            }
        }
        // Example: with a scaleFactor of 0.5, the caller receives only the scaled copy, because
        // the full-size bitmap is recycled here.
        if (b != null && this.scaleFactor != 1.0) {
            Bitmap b2 = Asset.createScaledBitmap(b, this.scaleFactor);
            b.recycle();
            b = b2;
        }
        return b;
    }

}
