/*
 * Supplies the rows of a color picker list. Each string item is parsed with Color.parseColor and
 * drawn as a filled circle, and the row at the selected position gets a white ring background.
 * Rendering the selected row also sets the brush color of the hosting PaintActivity's paint
 * surface, so the adapter's context must be that activity.
 */
package com.welbebex.android.qbook.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.activities.PaintActivity;
import com.welbebex.android.qbook.views.RingDrawable;

import java.util.ArrayList;

public class ColorSelectorAdapter extends ArrayAdapter<String> {        
	
	public static final int NOT_SELECTED = -1;
	/**
	 * Starts at 0, so the first color is highlighted and applied to the brush on first render.
	 * NOT_SELECTED matches no position and leaves every row plain.
	 */
	private int selectedPos = 0;
	
	public ColorSelectorAdapter(Context context, ArrayList<String> colors) {
		super(context, 0, colors);
	} 
	
	public void setSelection(int pos) {
	    selectedPos = pos;
	    notifyDataSetChanged();
	}
	
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
        	Log.d("Debug", "Color testing - "+position);
        	convertView = LayoutInflater.from(getContext()).inflate(R.layout.colorselector_list_item, parent, false);
        }
        
        String color  = this.getItem(position);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        // parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // strings it cannot parse.
        circle.getPaint().setColor(Color.parseColor(color));
        circle.setPadding(1, 1, 1, 1);
        
        ImageView imageCircle = (ImageView) convertView.findViewById(R.id.imageCircle );
        imageCircle.clearColorFilter();
        imageCircle.setColorFilter(android.graphics.Color.argb(255, 255, 255, 255));
        
        imageCircle.setBackground(circle);
        
        if(position == selectedPos){
        	((PaintActivity)this.getContext()).paintSurfaceView.setBrushColor(Color.parseColor(color));
            
            RingDrawable bgShape = new RingDrawable(0x3f, 0x02, (float)0, (float)0);
            bgShape.setColor(0xffffffff);
            convertView.setBackground(bgShape);
            
        }else{
        	// Clearing the background matters because a recycled row may still carry the ring from
        	// when it was selected.
        	convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }
        
        
        
        return convertView;
    }
    
}
