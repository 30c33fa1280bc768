/*
 * Represents one asset row of a book's SQLite database, found at
 * element.getPage().getBook().bookPath, and turns its stored blob into text or a bitmap. Content,
 * text attributes and paragraph attributes are loaded lazily. Each of these getters opens the
 * database read-only, queries by the asset id, closes it and caches the result in a field. The
 * highlighted color is instead queried anew on every call. The two static helpers rescale bitmaps
 * and are also used by DrawerAdapter.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class Asset extends AbstractVisibleQBookObject {
	private static final long serialVersionUID = 1001001001004L;

	
	private final String type;
	private final double duration;
	private final double scale;
	private final String filename;
	/**
	 * Null until getContent loads it. It stays null, and is queried again on the next call, if the
	 * database has no row for this id.
	 */
	private byte[] content;
	/**
	 * getBitmap() adds this to scaleFactor, so 0.5 plus 0.25 gives a 0.75 scale. It has no effect
	 * while scaleFactor is 1.0.
	 */
	private double extraScale = 0; 
	private String additionalInfo;
	
	public String colorHighlighted;
	
	/**
	 * Several rows may share an id. Ordering by scale means getContent keeps the blob with the
	 * smallest scale value.
	 */
	private static final String CONTENT_SQL_STR = "SELECT DISTINCT content FROM assets WHERE id=? order by scale";
	
	private static final String PARAGRAPH_ATTRIBUTES_SQL_STR = "SELECT  * from paragraph_attributes WHERE asset_id=?";
	private static final String TEXT_ATTRIBUTES_SQL_STR = "SELECT  * from text_attributes WHERE asset_id=? and status=0";
	
	private static final String TEXT_HIGHLIGHTED_COLOR_SQL_STR = "SELECT  color_foreground from text_attributes WHERE asset_id=?";
	
	private static final String FONT_FILENAME_SQL_STR = "SELECT  filename from assets WHERE identifier=?";

	
	List<TextAttribute> textAttributes = null;
	List<ParagraphAttribute> paragraphAttributes = null;
	
	private final Element element;
	
	
	public Asset(int id, String identifier, Element element, String type, double scaleFactor, double width, double height, double duration, double scale,
				String filename, byte[] content, String additionalInfo) {
		super(id, identifier, scaleFactor, 0, 0, width, height);
		this.element = element;
		this.type = type;
		this.duration = duration;
		this.scale = scale;
		this.filename = filename;
		this.content = content;
		this.additionalInfo = additionalInfo;
	}
	
	/**
	 * Scales both sides by the same factor, so 200x100 at 1.5 becomes 300x150. The source is
	 * recycled whenever a new bitmap is returned, so callers must use only the result.
	 */
	public static Bitmap createScaledBitmap(Bitmap bitmap, double scaleFactor) {
		    
			int width = bitmap.getWidth();
		    int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale((float)scaleFactor , (float)scaleFactor);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
			// createBitmap may return the source itself when nothing changes, and that bitmap must
			// not be recycled.
			if(bitmap != scaledBitmap)
				bitmap.recycle();
			
			return scaledBitmap;
	}
	
	public static Bitmap createScaledBitmap(Bitmap bitmap, int w, int h) {
	    
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Casting before dividing keeps the ratio fractional: 200/400 in int arithmetic is 0, but
		// as floats it is 0.5.
		matrix.postScale((float)w/width , (float)h/height);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,0,0,width,height,matrix,true);
		if(bitmap != scaledBitmap)
			bitmap.recycle();
		
		return scaledBitmap;
    }

	public String getType() {
		return type;
	}

	public double getDuration() {
		return duration;
	}

	public double getScale() {
		return scale;
	}

	public String getFilename() {
		return filename;
	}
	
	public double getExtraScale() {
		return extraScale;
	}

	
	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setExtraScale(double extraScale) {
		this.extraScale = extraScale;
	}

	public byte[] getContent(){
		
		if(id == 5670){
		}
		// lazy load
		if(content == null)
		{
			SQLiteDatabase db = SQLiteDatabase.openDatabase(element.getPage().getBook().bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			
			Cursor cursor = db.rawQuery(CONTENT_SQL_STR, new String[] {String.valueOf(this.id)});
			
			try {
				if (cursor.moveToNext()) {
					int col = 0;
					content = cursor.getBlob(col++);
				}
			} finally {
				cursor.close();
			}
			db.close();
		}
		return content;
	}
	

	public String getText(){
		
		String text;
		// Non-text assets yield an error string instead of throwing.
		if(!type.startsWith("text"))
			text = "Error: "+type;
		else
		{
			byte[] content = getContent();
			if(this.id ==5670){
				Log.d("Got Assit", "Asset ID: "+id+"  identifier: "+identifier+"  filename: "+filename);
			}
			text = new String(content,Charset.defaultCharset());
		}
			
		return text;	
	}
	
	public Bitmap getBitmap(){
		
		Bitmap bitmap = null;
		if(!type.startsWith("image"))
			bitmap = null;
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// RGB_565 uses two bytes per pixel and drops alpha; dithering softens the resulting
			// banding.
			options.inPreferredConfig = Bitmap.Config.RGB_565; 
			options.inDither = true;
			// getContent() is evaluated before content.length, so the field is loaded by the time
			// its length is read.
			bitmap = BitmapFactory.decodeByteArray(getContent(), 0, content.length, options);
			
			if(scaleFactor!=1.0){
				Bitmap scaledBitmap = createScaledBitmap(bitmap, scaleFactor+extraScale);
				if(bitmap != scaledBitmap)
					bitmap.recycle();
				bitmap=scaledBitmap;
			}
		}
			
		return bitmap;	
	}
	
	
	public Bitmap getBitmap(int scaledWidth, int scaledHeight){
		
		Bitmap bitmap = null;
		if(!type.startsWith("image"))
			bitmap = null;
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
	        // A sample size of 2 halves each dimension while decoding, so 800x600 becomes 400x300.
	        options.inSampleSize = 2;
	        bitmap = BitmapFactory.decodeByteArray(getContent(), 0, content.length,options);
	        if(scaledWidth==bitmap.getWidth() && scaledHeight!=bitmap.getHeight())
	        {
	        	
	        }
		}
			
		return bitmap;	
	}

	public String getContentUrlString(){
		// Returns the book file path with the id appended as a further segment.
		return element.getPage().getBook().bookPath+"/"+id;
	}
	
	public List<TextAttribute> getTextAttributes(){
		// The result is cached after the first load, even when empty. Non-text assets get the
		// field's initial null.
		if(type.startsWith("text") && textAttributes == null){
			SQLiteDatabase db = SQLiteDatabase.openDatabase(element.getPage().getBook().bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			
			Cursor cursor = db.rawQuery(TEXT_ATTRIBUTES_SQL_STR, new String[] {String.valueOf(this.id)});
			
			try {
				textAttributes = new ArrayList<TextAttribute>();
				// Columns are read by position, so this relies on the table's column order: id,
				// asset id, position, length, font asset id, font name, size, scale factor and
				// foreground color.
				while(cursor.moveToNext()){
					int col = 0;
					int id = cursor.getInt(col++);
					int asset_id = cursor.getInt(col++);
					int position = cursor.getInt(col++);
					int length = cursor.getInt(col++);
					int font_asset_id = cursor.getInt(col++) ;
					String fontName = cursor.getString(col++) ;
					double fontSize = cursor.getDouble(col++);
					double attrScaleFactor = cursor.getDouble(col++) ;
					String colorForeground = cursor.getString(col++);
					
					// Fonts resolve first from the shared loaded cache by asset id, then from the
					// unloaded cache by name. A miss queries the assets table for the file name
					// and adds a new Font to the unloaded cache, so later attributes with that
					// name skip the query.
					Font font = Font.loadedFonts.get(font_asset_id);
					if(font == null){
						font = Font.unloadedFonts.get(fontName);
						if(font == null){
							// look up the font file by its identifier and cache it as unloaded
							Cursor fontCursor = db.rawQuery(FONT_FILENAME_SQL_STR, new String[] { fontName});
							// Stays null when no asset has this identifier; the Font is still
							// created and cached.
							String fontfilename = null;
								try {
									if (fontCursor.moveToNext()) {
										int i = 0;
										fontfilename = fontCursor.getString(i++);
									}
								} finally {
									fontCursor.close();
							}
							
							font = new Font(0, fontName, fontfilename);
							Font.unloadedFonts.put(fontName, font);
						}
						
					}
					
			        col = cursor.getColumnIndex("status");
			        int status = cursor.getInt(col);
			        
					TextAttribute textAttribute = new TextAttribute(id, this, position, length, font, fontSize, colorForeground, status);
					textAttributes.add(textAttribute);
					
					// Copies the asset's current scale factor, so a later change to it does not
					// reach attributes already cached.
					textAttribute.scaleFactor = this.scaleFactor;
				}
			} finally {
				cursor.close();
			}
			
			db.close();
		}
		return textAttributes;
		
	}
	
	

	
	public String getTextHighLightedColor(){
		
		// Not cached: every call queries again, and unlike getTextAttributes no status filter
		// applies.
		if(type.startsWith("text")){
			SQLiteDatabase db = SQLiteDatabase.openDatabase(element.getPage().getBook().bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			
			Cursor cursor = db.rawQuery(TEXT_HIGHLIGHTED_COLOR_SQL_STR, new String[] {String.valueOf(this.id)});
			
			try {
				
				while(cursor.moveToNext()){
					int col = 0;
					// With several rows, the last one read wins. With none, the previous value is
					// returned.
					colorHighlighted = cursor.getString(col++);
					
				}
			} finally {
				cursor.close();
			}
			
			db.close();
		}
		
		return colorHighlighted;
		
		
		
	}
	
	
	public List<ParagraphAttribute> getParagraphAttributes(){
		// Caches the same way as getTextAttributes. Columns are again read by position: id, asset
		// id, position, length, alignment, then first-line, head and tail indents.
		if(type.startsWith("text") && paragraphAttributes == null){
			
			SQLiteDatabase db = SQLiteDatabase.openDatabase(element.getPage().getBook().bookPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			
			Cursor cursor = db.rawQuery(PARAGRAPH_ATTRIBUTES_SQL_STR, new String[] {String.valueOf(this.id)});
			
			try {
				paragraphAttributes = new ArrayList<ParagraphAttribute>();
				while(cursor.moveToNext()){
					int col = 0;
					int id = cursor.getInt(col++);
					int asset_id = cursor.getInt(col++);
					int position = cursor.getInt(col++);
					int length = cursor.getInt(col++);
					int alignment = cursor.getInt(col++);
					int indent_first = cursor.getInt(col++);
					int indent_head = cursor.getInt(col++);
					int indent_tail = cursor.getInt(col++);
					
					
					ParagraphAttribute paragraphAttribute = new ParagraphAttribute(id, asset_id, position, length, alignment, indent_first, indent_head, indent_tail);
					paragraphAttributes.add(paragraphAttribute);
					
					paragraphAttribute.scaleFactor = this.scaleFactor;
				}
			} finally {
				cursor.close();
			}
			db.close();
		}
		return paragraphAttributes;
		
	}
	
	
	public static Asset GetAssetFromCursor(Cursor cursor, Element element){
		// Columns here are looked up by name, so their order in the query does not matter.
		int col = cursor.getColumnIndex("id");
		int id = cursor.getInt(col);
		
		col = cursor.getColumnIndex("identifier");
		String identifier = cursor.getString(col);
		col = cursor.getColumnIndex("type");
		String type =cursor.getString(col);
		col = cursor.getColumnIndex("width");
		if(col<=0)
			col = cursor.getColumnIndex("width");
		double width = cursor.getDouble(col);
		col = cursor.getColumnIndex("height");
		if(col<=0)
			col = cursor.getColumnIndex("height");
		
		double height = cursor.getDouble(col);
		col = cursor.getColumnIndex("duration");
		double duration = cursor.getDouble(col);
		col = cursor.getColumnIndex("scale");
		double scale = cursor.getDouble(col);
		col = cursor.getColumnIndex("filename");
		String filename = cursor.getString(col);
		
		col = cursor.getColumnIndex("additional_info");
		String additionalInfo = cursor.getString(col);
		
		if(id==5670 || id == 3705){
			Log.d("Got Assit", "Asset ID: "+id+"  identifier: "+identifier+"  filename: "+filename);
		}
		
		// Content is passed as null so getContent fetches it on first use. A scale factor of 1
		// means getBitmap() does not rescale.
		return new Asset(id, identifier, element, type, 1, width, height, duration, scale, filename, null, additionalInfo);
	}
}
