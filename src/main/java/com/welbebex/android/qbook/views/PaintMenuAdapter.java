package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookUtils;
import com.welbebex.android.qbook.activities.PaintActivity;
import com.welbebex.android.qbook.interfaces.IMenuAdapter;

import java.util.Hashtable;

/**
 * A fixed menu of five icons. Each icon's tag has the form "NAME:STATE", which onClick and
 * toggleImageView parse.
 */
public class PaintMenuAdapter extends MenuAdapter implements View.OnClickListener, IMenuAdapter {
	
	BroadcastReceiver broadcastReceiver;
	
	Hashtable<String, ImageView> buttons;
	
	PaintActivity context;
	private int selectedItem;
		
	/**
	 * the constructor for the PaintMenuAdapter, assigns the class variables.
	 * @param context the context from which the activity was called from
	 */
	public PaintMenuAdapter(PaintActivity context) {
		
		super(context, R.layout.drawer_menu_landscape_layout);
		
		this.context = context;
		
		buttons = new Hashtable<String, ImageView>();
		
	}
	
	public Hashtable<String, ImageView> getButtons(){
		return buttons;
	}
	
	/**
	 * gets the view for the specified position
	 * @param position the posiiton on, to where it is set up
	 * @param convertView the given view
	 * @param parent, its parent view
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			
			convertView = setUpThumbnail(position, parent);
			
		}
		else {
			
			if (convertView.getId() != position) {
				
				convertView = setUpThumbnail(position, parent);
				
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Rows are disabled so the list does not handle them. Actions arrive only through each icon's
	 * own click listener.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		//Return false (Items in the PaintMenuAdapater are not to be enabled)
		return false;
	}
	
	@Override
	public boolean isEnabled(int index) {
		//Return false (Items in the PaintMenuAdapater are not to be enabled)
		return false;
	}
	
	/**
	 * Sets up the thumbnail for the specfied position in the adapter
	 * @param position the position of the adapter in which to set up
	 * @return the view to which the adapater has been set for the specified position.
	 */
	@SuppressLint("NewApi")
	private View setUpThumbnail(int position, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		LayoutInflater inflater = context.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.drawer_menu_paint, null);
		
		//Sets up the ImageView
		ImageView imageView = (ImageView) convertView.findViewById(R.id.Drawer_Menu_Landscape_ImageView1);
		imageView.setOnClickListener(this);
		
		// Positions map to icons in a fixed order, from 0 for back to 4 for delete. getCount must
		// stay at 5 to match.
		switch(position){	
		
			case 0:
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				params.topMargin = QBookUtils.pxToDp(context, 100);
				imageView.setBackgroundResource(R.drawable.hamburger);
				// Back starts as "ON" and the others as "OFF". Only the paint tag ever changes
				// state.
				imageView.setTag("BACK".concat(":").concat("ON"));
				break;
			case 1:
				imageView.setBackgroundResource(R.drawable.paint);
				imageView.setTag(new String("PAINT".concat(":").concat("OFF")));
				break;
			case 2:
				imageView.setBackgroundResource(R.drawable.undo);
				imageView.setTag(new String("UNDO".concat(":").concat("OFF")));
				break;
			case 3:
				imageView.setBackgroundResource(R.drawable.share);
				imageView.setTag(new String("SHARE".concat(":").concat("OFF")));
				break;
			case 4:
				imageView.setBackgroundResource(R.drawable.trash);
				imageView.setTag(new String("DELETE".concat(":").concat("OFF")));
				break;
		};
		
		convertView.setTag(holder);
		return convertView;
	}
		
	/**
	 * Gets the count for the adapater
	 */
	@Override
	public int getCount() {
		return 5;
	}
	
	public void setSelectedItem(int position) {
		selectedItem = position;
	}
	
	@Override
	public void onClick(View v) {
		ImageView iv = (ImageView) v;
		String currentTag = (String) v.getTag();
		
		// The state is read before toggling, so it is the state before the click. Clicking
		// "PAINT:OFF" sets "PAINT:ON" and calls showHidePaintPanel(true).
		Boolean isOFF = isOptionOFF(currentTag);
		
		//checks to see if Paint was selected and click
		if(currentTag.startsWith("PAINT")){
			toggleImageView(iv);
			context.showHidePaintPanel(isOFF);
		}
		
		// The names are distinct prefixes, so only one of these checks matches a tag.
		if(currentTag.startsWith("BACK")){
			//return to to main activity.
			context.returnToMainActivity();
		}
		
		if(currentTag.startsWith("DELETE")){
			context.deletePaintings();
		}
		
		if(currentTag.startsWith("SHARE")){
			context.sharePaint();
		}
		
		if(currentTag.startsWith("UNDO")){
			context.undo();
		}
	}
	
	@Override
	public void toggleImageView(ImageView iv) {
		toggleImageView(iv, null);
	}
	
	@Override
	public void toggleImageView(ImageView iv, Boolean isOffOn) {
		String CurrentTag = (String) iv.getTag();
		Boolean isOFF = null;
		if(isOffOn==null){
			isOFF = isOptionOFF(CurrentTag);
		}else{
			isOFF = isOffOn;
		}
		
		//Paint OFF is turned ON, Paint ON is turned OFF
		if(CurrentTag.startsWith("PAINT")){
			//turn ON
			if(isOFF)
				updateImageView(iv, CurrentTag.replace("OFF", "ON"), R.drawable.paint_on);
			else
				updateImageView(iv, CurrentTag.replace("ON", "OFF"), R.drawable.paint);
			
		}
	}
	
	private void updateImageView(final ImageView v, String tag, int DrawableResId){
		v.setTag(tag); //save the tag
		v.setBackgroundResource(DrawableResId);
	}
	
	/**
	 * The tag must hold a state after ":". Without one, temp[1] throws
	 * ArrayIndexOutOfBoundsException. "off" is matched in any case.
	 */
	private boolean isOptionOFF(String currentTag){
		boolean result = false;
		String[] temp = currentTag.split(":");
		result = temp[1].equalsIgnoreCase("OFF")?true:false;
		
		return result;
	}
	
	private static class ViewHolder {
		
		public ImageView imageView;
		
	}
	
}
