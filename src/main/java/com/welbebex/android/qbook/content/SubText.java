/*
 * Models one timed, positioned piece of an Element's text, with its asset, track and a list of
 * children, built from database cursor rows. Two factories read the same columns by name:
 * GetSubTextFromCursor1 also builds the Asset from that row and seeds the children list with the
 * object itself, while GetSubTextFromCursor takes the Asset from the caller, records the parent id
 * and leaves children empty. On the second path, build every SubText first, then call
 * GetSubTextChildrens on each, because it links children by matching parent_sub_text_id across the
 * complete flat list.
 */
package com.welbebex.android.qbook.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SubText extends AbstractVisibleQBookObject {

	private static final String TAG = "SubText";
	private static final String SUB_TEXTS_CHILDREN_SQL_STR = "SELECT  s.* FROM sub_texts s  WHERE s.parent_sub_text_id = ?" ;
	private static final String ASSETS_SQL_STR = "SELECT  id, identifier, type, width, height," +
			" duration, scale, filename, additional_info  FROM assets WHERE id =? " ;
	private static final long serialVersionUID = 3443204289146418168L;

	public Element element;
	/**
	 * Both factories here pass null, so getParent returns null for objects they build.
	 */
	SubText parent;
	/**
	 * Set only by GetSubTextFromCursor, after construction; GetSubTextFromCursor1 leaves it at 0.
	 * GetSubTextChildrens matches on it.
	 */
	public int parent_sub_text_id;
	Asset asset;
	int assetId;
	String name;
	int location;
	int length;
	int trackNumber;
	
	/**
	 * Holds the same id the constructor hands to the superclass.
	 */
	int sub_text_id;
	double originX, originY;
	double x,y, width, height;
	
	public int getSub_text_id() {
		return sub_text_id;
	}

	public void setSub_text_id(int sub_text_id) {
		this.sub_text_id = sub_text_id;
	}
	/**
	 * After GetSubTextFromCursor1 or GetSubTextChildrens, index 0 holds this object itself, so
	 * real children start at index 1.
	 */
	List<SubText> children;
	int preRendered;
	int presentationAssetID;
	
	String command;
	
	public SubText(int id, Element element, SubText parent, List<SubText> children, Asset asset, int assetId, String name, int location, int length, int trackNumber, double originX, double originY, double x, double y, double width, double height, int preRendered, int presentationAssetID, String command) {
		// The identifier joins the element's identifier and the id with an underscore, so
		// identifier page3 with id 12 gives page3_12. The scale comes from the element, and x, y,
		// width and height go to the superclass while the origin stays in this class.
		super(id, element.getIdentifier() + "_" + id, element.getScaleFactor(),x,y,width,height );
		sub_text_id = id;
		this.element = element;
		this.parent = parent;
		this.asset = asset;
		this.assetId = assetId;
		this.name = name;
		this.location = location;
		this.length = length;
		this.trackNumber = trackNumber;
		this.originX = originX;
		this.originY = originY;
		this.children = children;
		this.preRendered = preRendered;
		this.presentationAssetID = presentationAssetID;
		this.command = command;
	}

	// Builds a SubText and its Asset from the same cursor row
	public static SubText GetSubTextFromCursor1(Cursor cursor, Element element, SQLiteDatabase db) {
		
		// The cursor must sit on a row that has every column read below; only command may be
		// absent.
		int columnNumber = cursor.getColumnIndex("idsub");
		int id = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("asset_id");
		int assetID = cursor.getInt(columnNumber);

		columnNumber = cursor.getColumnIndex("name");
		String name = cursor.getString(columnNumber);
		
		columnNumber = cursor.getColumnIndex("location");
		int location = cursor.getInt(columnNumber); 
		
		columnNumber = cursor.getColumnIndex("length");
		int length = cursor.getInt(columnNumber); 
		
		columnNumber = cursor.getColumnIndex("track_number");
		int trackNumber = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("origin_x");
		double originX = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("origin_y");
		double originY =cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("x");
		double x = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("y");
		double y = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("subwidth");
		double width =  cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("subheight");
		double  height = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("prerendered");
		int preRendered = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("presentation_asset_id");
		int presentationAssetID = cursor.getInt(columnNumber);
		
		String command =""; 
		columnNumber = cursor.getColumnIndex("command");
		// getColumnIndex returns -1 for a missing column, in which case command stays empty.
		if (columnNumber > -1) {			
			command = cursor.getString(columnNumber);
		}
		
		// Debug logging is limited to the sub text with this exact name.
		if (name.equals("whero")) {
			Log.d("Got SubText", "SubText ID: " + id + " Asset ID: " + assetID +" name: " + name);
		}
		
		List<SubText> listSubTextChildren = new ArrayList<SubText>();
		
		// Reads from the same row, so the cursor must not move between the reads above and this
		// call.
		Asset asset = Asset.GetAssetFromCursor(cursor, element);
		
		SubText subText = new SubText(id, element, null, listSubTextChildren, asset, assetID, name, location, length, trackNumber, originX, originY, x, y, width, height, preRendered, presentationAssetID, command);
		// Add 'self' to the children list
		subText.children.add(0, subText);
		
		// At this point the children list holds only the object itself.
		return subText;
		
	}

	public static SubText GetSubTextFromCursor(Cursor cursor, Element element, SQLiteDatabase db, Asset asset) {
		
		int columnNumber = cursor.getColumnIndex("idsub");
		int id = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("asset_id");
		int assetID = cursor.getInt(columnNumber);

		columnNumber = cursor.getColumnIndex("name");
		String name = cursor.getString(columnNumber);
		
		columnNumber = cursor.getColumnIndex("location");
		int location = cursor.getInt(columnNumber); 
		
		columnNumber = cursor.getColumnIndex("length");
		int length = cursor.getInt(columnNumber); 
		
		columnNumber = cursor.getColumnIndex("track_number");
		int trackNumber = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("origin_x");
		double originX = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("origin_y");
		double originY =cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("x");
		double x = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("y");
		double y = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("subwidth");
		double width =  cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("subheight");
		double  height = cursor.getDouble(columnNumber);
		
		columnNumber = cursor.getColumnIndex("prerendered");
		int preRendered = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("parent_sub_text_id");
		int parentSubTextId = cursor.getInt(columnNumber);
		
		columnNumber = cursor.getColumnIndex("presentation_asset_id");
		int presentationAssetID = cursor.getInt(columnNumber);
		
		String command =""; 
		columnNumber = cursor.getColumnIndex("command");
		if (columnNumber > -1) {			
			command = cursor.getString(columnNumber);
		}
		
		List<SubText> listSubTextChildren = new ArrayList<SubText>();
		
		SubText subText = new SubText(id, element, null, listSubTextChildren, asset, assetID, name, location, length, trackNumber, originX, originY, x, y, width, height, preRendered, presentationAssetID, command);
		// The constructor takes no parent id, so it is set here for GetSubTextChildrens to match
		// on.
		subText.parent_sub_text_id = parentSubTextId;
		
		return subText;
		
	}
	
	/**
	 * Scans the whole list in order, appending each entry whose parent_sub_text_id equals this
	 * object's id, then inserts the object itself at index 0. For parent ids [5, 7, 5] and id 5
	 * the result is [self, first, third]. Each call appends again, so calling it twice duplicates
	 * entries.
	 */
	public static void GetSubTextChildrens(SubText subText, List<SubText> subTexts) {
		
			// Search through our list of Sub Texts till we find the ones that are
			// "children" of this one and add them to our list of children		
			for (SubText subTextChild : subTexts) {
				if (subTextChild.parent_sub_text_id == subText.id) {
					
					subText.children.add(subTextChild);
				}
			}
		// Add 'self' to the children list
		subText.children.add(0, subText);
				
	}
	
	public Element getElement() {
		return element;
	}
	
	public SubText getParent() {
		return parent;
	}
	
	public Asset getAsset() {
		return asset;
	}

	public int getAssetId() {
		return assetId;
	}

	public String getName() {
		return name;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int value) {
		location = value;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int value) {
		length = value;
	}

	public int getTrackNumber() {
		return trackNumber;
	}
	
	public double getOriginX() {
		return originX;
	}

	public double getOriginY() {
		return originY;
	}
	
	public int getPreRendered() {
		return preRendered;
	}
	
	public int getPresentationAssetID() {
		return presentationAssetID;
	}
	
	/**
	 * Returns the field's list itself, so changes made through it change this object; its first
	 * entry is this object once it has been filled.
	 */
	public List<SubText> getChildren() {
		return children;
	}
}
