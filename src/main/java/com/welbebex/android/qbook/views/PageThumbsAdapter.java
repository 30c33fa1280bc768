package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.activities.QbookMainActivity;

// Adapter for the heading + thumbnail layout which is used for the page drawer
public class PageThumbsAdapter extends ArrayAdapter<String> {

	public static int Layout_inner_width = 150;
	public static int Layout_inner_height = 126;
	
	public static int Layout_width = 155;
	public static int Layout_height = 28;
	
	Context context;
	
	/**
	 * Each instance keeps its own cursor: the reader's pages, paint mode's sketches.
	 */
	Cursor cursor; 

	private int selectedItem;
	double scaleFactor = -1;
	private int lastWidth = 0;
	private int lastHeight = 0;
	
	private static final int COL_CONTENT_INDEX = 3;
	
	// Constructor for PageThumbsAdapter, simple insures that cursor is assigned for this object.
	public PageThumbsAdapter(Context context, Cursor cursor) {
		super(context, R.layout.drawer_layout);	// Android requires super constuctor, sending it the id refernece to its layout file.
			
		Log.d("Gravity:", "***In CONSTRUCTOR of PageThumbadAptor********************* ");

		this.context = context;
		
		if(this.cursor == null) {
			
			this.cursor = cursor;

			if(this.cursor == null)
			{
				Log.d("Gravity:", "******************Cursor is null in PageThumbadaptor********************* ");
			}
		}
	}
	
	/**
	 * GetView method for the Page thumbnail Adapter, ensures that the view sent back uses the correct thumbnail/heading
	 * converView the given view
	 * position the position on, to where it is set up
	 * parent, its parent view
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("Gravity:", "*** GetView() of PageThumbadapter" + position);
		
		if (position <= 0) {
			Log.d("Debug", "This is the last page");
		}
		
		if (convertView == null) {
			
			convertView = setUpThumbnail(position, parent);
			
		}
		else {
			
			// A recycled view is rebuilt whenever its id differs from the requested position, so a
			// reused row never shows another row's title.
			if (convertView.getId() != position) {
				convertView = setUpThumbnail(position, parent);
			}
			
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
		}
		
		return convertView;
	}
	
	/**
	 * Sets up the thumbnail sent to it, incudes the heading/image
	 * @param position the posiiton of the thumbnail to set up
	 * @return the view to which the thumnail/heading have been placed
	 */
	@SuppressLint("NewApi")
	private View setUpThumbnail(int position, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		// The context must be an Activity for this cast, and a QbookMainActivity for the click
		// handler below.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View convertView = inflater.inflate(R.layout.drawer_layout, null);
		
		Log.d("Gravity:", "****Here in Set up Thumbnail of PageThumbadapter:");
		
		Button btnTitle = (Button) convertView.findViewById(R.id.btnTitle); //button that is the heading for the view
		
		
		ImageView ivSelectedImage = (ImageView) convertView.findViewById(R.id.SelectedImage); //marker shown for the selected page
		
		// The heading button carries its row position as its id.
		btnTitle.setId(position);
		
		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.Drawer_Root_RelativeLayout);
		
		// Each row gives the page number in column 0 and the title in column 1.
		cursor.moveToPosition(position); //moves the cursor too the correct posiiton for when the cursor is used
		final int pageNumber = cursor.getInt(0);
		String sTitle = cursor.getString(1);
		
		// A title starting with "**" is shown in bold without the markers. Every "**" in it is
		// removed, not only the prefix, so "**Intro" becomes "Intro".
		if(sTitle.startsWith("**") ){
			
			sTitle = sTitle.replace("**", "");
			
			SpannableString spanString = new SpannableString(sTitle);
			spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);

			btnTitle.setText(spanString);
		}else{
			
			btnTitle.setText(sTitle);
		}
		
		// The jump uses the page number from the cursor row, not the list position, so row order
		// and page order may differ.
		btnTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!(context instanceof QbookMainActivity)) { ((android.widget.AdapterView<?>) parent).performItemClick(v, position, position); return; }
				//pageNumber-1 because viewPager is counted from 0,1,2,3,... while QBOOK page number start from 1.
				
				((QbookMainActivity)context).viewPager.setCurrentItem(pageNumber - 1);
				((QbookMainActivity)context).getDrawer().showHideMenu();
				
			}
		});
		
		// Views keep the marker state they were built with. A later setSelectedItem shows only on
		// rows built after it.
		if (position == selectedItem) {
			
			ivSelectedImage.setVisibility(View.VISIBLE);
			ivSelectedImage.bringToFront(); //highlight current page.
			
			
		} else {
			
			ivSelectedImage.setVisibility(View.INVISIBLE);
			
		}
		
		convertView.setTag(holder);
		
		return convertView;
	}
		
	/**
	 * Gets the count for the adaptor
	 */
	@Override
	public int getCount() {
		
		// The row count follows this adapter's cursor.
		return cursor.getCount();
		
	}

	/**
	 * set the selected object/page to this object
	 * @param position position to be set to selected.
	 */
	public void setSelectedItem(int position) {
		
		selectedItem = position;
		
	}
	
	
    /**
     * Scales by density against 160 dpi and truncates toward zero. For example, 10 dp at 240 dpi
     * gives 15 px.
     */
    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
	
    public int getDensity(){
    	
    	        Resources resources = context.getResources();
    	        DisplayMetrics metrics = resources.getDisplayMetrics();
    	        // Integer truncation gives 1 at 240 dpi (1.5) and 0 at 120 dpi.
    	        return  (int)(metrics.densityDpi / 160f);
    	    
    }
    
	/**
	 * keeps a reference to the button object.
	 *
	 */
	private static class ViewHolder {
	
		public ImageView imageView;
		
	}
	
}
