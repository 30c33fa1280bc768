/*
 * Lists images stored as blobs in column 0 of a database cursor, one list row per cursor row.
 * getCount reports the cursor's row count, so the ArrayAdapter's own list, left empty by the
 * constructor, is never consulted. getView moves the shared cursor to the requested position and
 * decodes that blob. It can rescale the image through Asset.createScaledBitmap, then shows it in
 * an ImageView kept in a ViewHolder tag.
 */
package com.welbebex.android.qbook.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welbebex.android.qbook.content.Asset;

public class DrawerAdapter extends ArrayAdapter<String> {
	Context context; 
    int layoutResourceId;
    Cursor cursor;
    /**
     * Any value other than 1.0 makes getBitmap rescale every decoded image by this factor.
     */
    double scaleFactor=-1.0;
    public DrawerAdapter(Context context, int layoutResourceId, Cursor cursor) {
        super(context, layoutResourceId);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.cursor = cursor;
    }
    
 
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       View row = convertView;
       ViewHolder holder = null;

       if (row == null) {
           LayoutInflater inflater = ((Activity)context).getLayoutInflater();
           row = inflater.inflate(layoutResourceId, parent, false);

           holder = new ViewHolder();
           
           int col=0;
           // Reads column 0 of the row at the given position.
           cursor.moveToPosition(position);
           byte[] imgByte = cursor.getBlob(col++);
           
           Bitmap bm = getBitmap(imgByte);
           // The image sits in a fixed 420 by 430 pixel box centered in the row. The inflated
           // layout's root must be a FrameLayout for the cast below.
           FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(420, 430);
           lp.gravity = Gravity.CENTER_HORIZONTAL |  Gravity.CENTER_VERTICAL;
           View myView = getMyView(position, row, parent);
           FrameLayout fl = (FrameLayout) myView;
           ImageView iv = new ImageView(context);
           iv.setImageBitmap(bm);
           fl.addView(iv,lp);
           // The image view is added only when a row is inflated. A recycled row gets the image
           // of its new position below.
           holder.imageView = iv;
           row.setTag(holder);
       }
      
       else {
           holder = (ViewHolder) row.getTag();
           // The cursor is shared across calls, so it must be repositioned on every call before
           // reading.
           cursor.moveToPosition(position);
           holder.imageView.setImageBitmap(getBitmap(cursor.getBlob(0)));
       }

       return row;

   }
   
   public View getMyView(int position, View convView , ViewGroup parent){
       	   // The row itself: the base getView would look up an item in its empty list.
       return convView;
   }
   
   private Bitmap getBitmap(byte[] content){
    	Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
		if(scaleFactor!=1.0){
			Bitmap scaledBitmap = Asset.createScaledBitmap(bitmap, scaleFactor);
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		
		return bitmap;
    }
    
 
   @Override
   public int getCount(){
   	// This count is also the range of positions getView is asked for, so each position is a valid
   	// cursor row.
   	return cursor.getCount();

   }
 
   
   private static class ViewHolder {
       public ImageView imageView;
   }
}
