/*
 * Builds the drawer's menu rows, one tappable image per row, and turns taps into local
 * MenuButtonClicked broadcasts. Each button's ImageView tag holds its state as NAME:ON or
 * NAME:OFF: isOptionOFF reads it, toggleImageView flips the tag and the image together, and
 * onClick broadcasts the new state. In QbookMainActivity five rows get PLAY, LANGUAGE, BG,
 * RECORDING and INFO buttons, which are stored in buttons by name so setButtonsOff and the
 * auto-play-off receiver can reach them later. Any other activity gets a paint menu instead. The
 * context must be an Activity, because inflation and the receiver's UI-thread hop cast it.
 */
package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.activities.PaintActivity;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.interfaces.IMenuAdapter;

import java.util.Enumeration;
import java.util.Hashtable;

public class PortraitMenuAdapter extends MenuAdapter implements View.OnClickListener, IMenuAdapter {
	private int selectedItem;
	
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Broadcast action that resets the PLAY button to its off state.
	 */
	public static String AUTO_PLAY_TURNED_OFF = "QBookNotification.action.AutoPlayTurnedOff";		// Auto Play turned OFF
	
	private static class ViewHolder {
		public ImageView imageView;
	}
	
	Context context;
	
	/**
	 * Buttons by name; filled only in QbookMainActivity, and a rebuilt row replaces the earlier
	 * entry for its name.
	 */
	Hashtable<String, ImageView> buttons;
	
	public PortraitMenuAdapter(Context context) {
		super(context, R.layout.drawer_menu_portrait_layout);
		
		this.context = context; 
		
		buttons = new Hashtable<String, ImageView>();
		broadcastReceiver = null;
		
        final PortraitMenuAdapter adapter = this ;
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		// The receiver stays registered from construction until destroyBroadcastReceiver is
		// called.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				((Activity) PortraitMenuAdapter.this.context).runOnUiThread(new Runnable() {
				     public void run() {
				    	// This runs on the UI thread because it changes an ImageView.
				    	String action = intent.getAction();
						if (AUTO_PLAY_TURNED_OFF.equals(action)) {
							ImageView imageView = buttons.get("PLAY");
							if (imageView != null) {
								// Passing false forces the off state whatever the tag says.
								toggleImageView(imageView, false);

							}
							adapter.notifyDataSetChanged();
						}
				     }
			    });
			}
		};
		localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(AUTO_PLAY_TURNED_OFF));					
	}
	
	/**
	 * Called by the owner (the drawer) when it is done with the adapter.
	 */
	public void destroyBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public Hashtable<String,ImageView> getButtons(){
		return buttons;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			Log.d("Gravity:", "getView() of PortraitMenyAdaptor.java: null " + position);
			convertView = setUpThumbnail(position, parent);
		} else {
			Log.d("Gravity:", "getView() of PortraitMenyAdaptor.java " + position);
			// A recycled row is reused only when its id equals the position; otherwise a fresh row
			// is inflated.
			if(convertView.getId() != position)
				convertView = setUpThumbnail(position, parent);
		}
		
		return convertView;
	}
	@Override
	public boolean areAllItemsEnabled() 
	{ 
		// No row is selectable as a list item; taps reach the ImageView's own click listener
		// instead.
		return false; 
	} 

	@Override
	public boolean isEnabled(int position) 
	{ 
		return false; 
	}
	
	@SuppressLint("NewApi")
	private View setUpThumbnail(int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = ((Activity)context).getLayoutInflater();
	
		View convertView = mInflater.inflate(R.layout.drawer_menu_portrait_layout, null);
		ImageView imageView= (ImageView) convertView.findViewById(R.id.Drawer_Menu_ImageView);
		
		Log.d("Gravity:", "setUp setUpThumbnail() of PortraitMenyAdaptor.java" );
		Log.d("Debug","cursor position - "+ position);
		
		
		// A position with no case here gets an image view with no tag, which onClick ignores.
		if(context instanceof QbookMainActivity) {
			switch (position) {
				case 0: // PLAY Menu
				{
					buttons.put("PLAY", imageView);

					QbookMainActivity mainActivity = (QbookMainActivity) context;

					boolean isAutoPlay = mainActivity.getIsAutoPlay();

					if(isAutoPlay )
					{
						imageView.setImageResource(R.drawable.stop);
						imageView.setTag("PLAY".concat(":").concat("ON"));
					}
					else
					{
						imageView.setImageResource(R.drawable.play);
						imageView.setTag("PLAY".concat(":").concat("OFF"));
					}
				}
				break;

					case 1:// Language
						imageView.setImageResource(R.drawable.language);
						imageView.setTag(new String("LANGUAGE".concat(":").concat("OFF")));
						buttons.put("LANGUAGE", imageView);
						break;

				case 2: { // Background Music
					// Background music counts as on when the preference has never been set.
					boolean isChecked = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("Sound.BackgroundMusic", true);
					buttons.put("BG", imageView);

					if(isChecked)
					{
						imageView.setImageResource(R.drawable.bg_on);
						imageView.setTag(new String("BG".concat(":").concat("ON")));
					}
					else
					{
						imageView.setImageResource(R.drawable.bg_off);
						imageView.setTag(new String("BG".concat(":").concat("OFF")));
					}
				}
				break;

					case 3: {

						imageView.setImageResource(R.drawable.recording);
						imageView.setTag(new String("RECORDING".concat(":").concat("OFF")));
						buttons.put("RECORDING", imageView);

					}
					break;

					case 4:
						buttons.put("INFO", imageView);
						imageView.setImageResource(R.drawable.info);
						imageView.setTag(new String("INFO".concat(":").concat("OFF")));
						break;
				}
				imageView.setOnClickListener(this);
		}
		else {
			// Outside the main activity, positions 2 and 3 both show INFO, and SHARE reuses the
			// language image.
			switch (position) {
				case 0: {
					imageView.setImageResource(R.drawable.paint);
					imageView.setTag(new String("PAINT".concat(":").concat("ON")));
					break;
				}
				case 1:
					imageView.setImageResource(R.drawable.language);
					imageView.setTag(new String("SHARE".concat(":").concat("OFF")));
					break;

				case 2:
				case 3:
					imageView.setImageResource(R.drawable.info);
					imageView.setTag(new String("INFO".concat(":").concat("OFF")));
					break;
			}
			imageView.setOnClickListener(this);
		}
		convertView.setTag(holder);
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		// Two rows in PaintActivity and six elsewhere; in the main activity row 5 has no case and
		// stays blank.
		if (context instanceof PaintActivity)
			return 2;
		
		return 6;
	}
	
	public void setSelectedItem(int position){
		selectedItem = position;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent("QBookNotification.action.MenuButtonClicked");
		ImageView iv = (ImageView)v;
		String tag = (String)v.getTag();
		if (tag == null) // a row past the handled positions, with no button set up
			return;
		
		// status is the state the button moves to: tag BG:OFF gives isOFF true and status ON.
		Boolean isOFF = isOptionOFF(tag);
		String status = isOFF ? "ON" : "OFF";

		// Outside the main activity there is no submenu.
		String activeSubMenu = (context instanceof QbookMainActivity) ? ((QbookMainActivity)context).getDrawer().getActiveSubMenu() : "";
		// While a submenu is open, only the button that owns it changes its image, though BG and
		// PLAY always toggle; the broadcast below is sent either way.
		if(activeSubMenu.equals("") ||
				tag.startsWith(activeSubMenu) ||
				tag.startsWith("BG") ||
				tag.startsWith("PLAY") )
			toggleImageView(iv);
		
		if(tag.startsWith("PLAY")) {
			intent.putExtra("NAME", "PLAY");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("BG")) {
			intent.putExtra("NAME", "BG");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("LANGUAGE")) {
			intent.putExtra("NAME", "LANGUAGE");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("RECORDING")) {
			intent.putExtra("NAME", "RECORDING");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("PAINT")) {
			intent.putExtra("NAME", "PAINT");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("GAME")){
			intent.putExtra("NAME", "GAME");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("INFO")) {
			intent.putExtra("NAME", "INFO");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		}
		else if(tag.startsWith("SHARE") && context instanceof PaintActivity) {
			((PaintActivity)context).sharePaint();
		}
	}
	
	/**
	 * Every registered button's tag has ON replaced by OFF, and each image becomes that button's
	 * off image.
	 */
	public void setButtonsOff() {
		Enumeration<String> en = buttons.keys();
		System.out.println("Display result:");
    	while(en.hasMoreElements()){
    		String key = en.nextElement();
    		ImageView iv = buttons.get(key);
    		toggleImageView(iv, false);
    	}
	}
	
	@Override
	public void toggleImageView(ImageView iv)
	{
		// A null state makes the overload read the current state from the tag.
		toggleImageView(iv, null);
	}
	
	@Override
	public void toggleImageView(ImageView iv, Boolean isOffOn)
	{
		String tag = (String)iv.getTag();
		// isOffOn means the button is currently off: true switches it on, false switches it off,
		// and null reads the tag.
		Boolean isOFF = null == isOffOn ? isOptionOFF(tag) : isOffOn;
		// replace acts on the whole tag, so a button name must not contain ON or OFF; for example
		// PAINT:ON turned off gives PAINT:OFF. Tags with no branch here, such as SHARE, stay
		// unchanged.
		if(tag.startsWith("PLAY")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.stop);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.play);
		}
		else if(tag.startsWith("BG")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.bg_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.bg_off);
		}
		else if(tag.startsWith("LANGUAGE")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.language_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.language);
		}
		else if(tag.startsWith("RECORDING")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.recording_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.recording);
		}
		else if(tag.startsWith("PAINT")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.paint_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.paint);
		}
		else if(tag.startsWith("GAME")){
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.game_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.game);
		}
		else if(tag.startsWith("INFO")) {
			if(isOFF)
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.info_on);
			else
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.info);
		}
	}

	private void sendBroadcastMessage(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Tag and image change together so that the state isOptionOFF reads matches what the user
	 * sees.
	 */
	private void updateImageView(ImageView v, String tag, int drawable) {
		v.setTag(tag);
		v.setImageResource(drawable);
	}
	
	private boolean isOptionOFF(String option)
	{
		String[] temp;
		temp = option.split(":");
		// The part after the first colon decides, ignoring case, so INFO:off counts as off.
		return temp[1].equalsIgnoreCase("OFF");
	}
}
