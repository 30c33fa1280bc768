/*
 * Builds the landscape drawer menu rows, each holding up to two image buttons whose tag string
 * "NAME:ON" or "NAME:OFF" carries both the button's identity and its current state. Rows are
 * inflated in setUpThumbnail, which also records buttons in a name-keyed table. Taps go to
 * onClick, which flips the tag and background through toggleImageView and broadcasts a
 * MenuButtonClicked intent with NAME and STATUS extras. A local broadcast receiver registered in
 * the constructor listens for auto-play being switched off and resets the play button.
 */
package com.welbebex.android.qbook.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.activities.PaintActivity;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.BookOptions;
import com.welbebex.android.qbook.interfaces.IMenuAdapter;

import java.util.Enumeration;
import java.util.Hashtable;

public class LandscapeMenuAdapter extends MenuAdapter implements View.OnClickListener, IMenuAdapter {
	
	Context context;
	private int selectedItem; 
	/**
	 * Buttons by name, such as "PLAY" or "BG"; inflating a row again replaces the earlier entry
	 * for the same name, so the table holds the views from the most recent inflation.
	 */
	Hashtable<String, ImageView> buttons;
	/**
	 * Read once from the configuration when the adapter is created; when true, getCount reports
	 * one row and that row shows the language and info buttons.
	 */
	Boolean useChapterInsteadOfLanguage = QBookApplication.getConfigManager().useChapterInsteadOfLanguage();
	/**
	 * Action that the receiver built in the constructor is registered for.
	 */
	public static String AUTO_PLAY_TURNED_OFF = "QBookNotification.action.AutoPlayTurnedOff";
	BroadcastReceiver broadcastReceiver;
	
	public LandscapeMenuAdapter(Context context){
		super(context, R.layout.drawer_menu_landscape_layout);
		
		this.context = context;
		this.buttons = new Hashtable<String, ImageView>();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		final LandscapeMenuAdapter adapter = this;
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The callback casts the adapter's context to Activity to post its work on the UI
				// thread, so this adapter must be built with an Activity.
				final Intent finalIntent = intent;
				
				((Activity)LandscapeMenuAdapter.this.context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						String action = finalIntent.getAction();
						
						if (LandscapeMenuAdapter.AUTO_PLAY_TURNED_OFF.equals(action)) {
							ImageView playBtn = LandscapeMenuAdapter.this.buttons.get("PLAY");														
							if (playBtn != null) {
								// Passing false treats the button as on and forces its off state,
								// so "PLAY:ON" becomes "PLAY:OFF" with the play image, without
								// sending a click broadcast.
								toggleImageView(playBtn,false);
							}
							adapter.notifyDataSetChanged();
						}
						
					}
				});
					
							
			}
		};
		
		IntentFilter autoPlayTurnedOffKevyIntentFilter = new IntentFilter(AUTO_PLAY_TURNED_OFF);
		// Registration here is paired with destroyBroadcastReceiver; until that call the receiver
		// and this adapter stay held by the local broadcast manager.
		lbm.registerReceiver(broadcastReceiver, autoPlayTurnedOffKevyIntentFilter);
		
	}
	
	/**
	 * Called by the owner (the drawer) when it is done with the adapter.
	 */
	public void destroyBroadcastReceiver() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public Hashtable<String, ImageView> getButtons() {
			
		return buttons;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d("Gravity:", "In setUpThumbnail of LandscapeMenuAdaaptor");
		
		// A recycled row is reused only when its view id equals the requested position; otherwise
		// a fresh row is inflated, which also re-registers its buttons in the table.
		if (convertView == null) {
			convertView = setUpThumbnail(position,parent);
		} else {
			
			if (convertView.getId() != position) {
				
				convertView = setUpThumbnail(position,parent);

			}
		}
		
		return convertView;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows never take list clicks; each image view handles its own taps through onClick.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressLint("NewApi")
	private View setUpThumbnail(int position,ViewGroup parent) {
		
		final ViewHolder holder = new ViewHolder();
		LayoutInflater mInflater = ((Activity)context).getLayoutInflater();
		final View item = mInflater.inflate(R.layout.drawer_menu_landscape_layout, null);
		
		final ImageView imageView1 = (ImageView) item.findViewById(R.id.Drawer_Menu_Landscape_ImageView1);
		final ImageView imageView2 = (ImageView) item.findViewById(R.id.Drawer_Menu_Landscape_ImageView2);

		// In chapter mode the position is ignored: each row gets language and info, both starting
		// OFF.
		if (useChapterInsteadOfLanguage) {
			imageView1.setBackgroundResource(R.drawable.language);
			imageView1.setTag(new String("LANGUAGE".concat(":").concat("OFF")));
			imageView1.setOnClickListener(this);
			imageView2.setBackgroundResource(R.drawable.info);
			imageView2.setTag(new String("INFO".concat(":").concat("OFF")));
			imageView2.setOnClickListener(this);
			buttons.put("LANGUAGE", imageView1);
			buttons.put("INFO", imageView2);
		} else {
			
			// Inside the main activity the row position picks the buttons, and their starting
			// state comes from the activity and the preferences; elsewhere a row shows a single
			// button.
			if (context instanceof QbookMainActivity) {
				
				QbookMainActivity mainActivity = (QbookMainActivity)context;
				BookOptions bookOptions = mainActivity.getBookOptions();
				
				switch (position) {
					case 0:
							
							buttons.put("PLAY", imageView1);
							// Row 0: play shows the stop image while auto-play is running, and the
							// background-music button follows the stored preference, which counts
							// as on when it was never saved.
							boolean autoPlayOn = mainActivity.getIsAutoPlay();
							
							if (autoPlayOn){
								imageView1.setBackgroundResource(R.drawable.stop);
								imageView1.setTag("PLAY".concat(":").concat("ON"));
							}else{
								imageView1.setBackgroundResource(R.drawable.play);
								imageView1.setTag("PLAY".concat(":").concat("OFF"));
							}
							
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
							boolean isChecked  = prefs.getBoolean("Sound.BackgroundMusic",true);	
							
							buttons.put("BG", imageView2);	
							
							if (isChecked) {
								imageView2.setBackgroundResource(R.drawable.bg_on);
								imageView2.setTag(new String("BG".concat(":").concat("ON")));
							} else {
								imageView2.setBackgroundResource(R.drawable.bg_off);
								imageView2.setTag(new String("BG".concat(":").concat("OFF")));
							}
							
							break;
					case 1:
							
							imageView1.setBackgroundResource(R.drawable.language);
							imageView1.setTag(new String("LANGUAGE".concat(":").concat("OFF")));
							buttons.put("LANGUAGE", imageView1);
							buttons.put("INFO", imageView2);
							imageView2.setBackgroundResource(R.drawable.info);
							imageView2.setTag(new String("INFO".concat(":").concat("OFF")));
							break;
					case 2: 
						
						// Row 2 depends on the book options: with both recording and painting,
						// recording goes left and paint right; with only painting, paint takes the
						// left slot and the right view gets no image or tag here; with neither,
						// both views get none.
						if (bookOptions.getHasRecording()) {
							imageView1.setBackgroundResource(R.drawable.recording);
							imageView1.setTag(new String("RECORDING".concat(":").concat("OFF")));
							buttons.put("RECORDING", imageView1);
						}
						
						if (bookOptions.getHasPainting())
						{
							if (bookOptions.getHasRecording())
							{
								imageView2.setBackgroundResource(R.drawable.paint);
								imageView2.setTag(new String("PAINT".concat(":").concat("OFF")));
								buttons.put("PAINT", imageView2);
							}else{
								imageView1.setBackgroundResource(R.drawable.paint);
								imageView1.setTag(new String("PAINT".concat(":").concat("OFF")));
								buttons.put("PAINT", imageView1);
							}
						}
						
						break;
					case 3:
							
						imageView1.setBackgroundResource(R.drawable.paint);
						imageView1.setTag(new String("RECORDING".concat(":").concat("OFF")));
						buttons.put("PAINT", imageView1);
						// Row 3 shows only its left button; the right one is hidden.
						imageView2.setVisibility(View.GONE);
						
						break;
					default:
						
						break;
				}
	
				imageView1.setOnClickListener(this);
				imageView2.setOnClickListener(this);
				
				
			} else {
				
				// Outside the main activity only the left view is used: row 0 is paint shown as
				// ON, row 1 is share, and rows 2 and 3 are info. None of these are put in the
				// buttons table, so setButtonsOff leaves them alone.
				imageView2.setVisibility(View.GONE);
				switch (position) {
					case 0:
							imageView1.setBackgroundResource(R.drawable.paint);
							imageView1.setTag(new String("PAINT".concat(":").concat("ON")));
							break;
					case 1:
							imageView1.setBackgroundResource(R.drawable.language);
							// onClick shares the painting (in paint mode) and the image never changes.
							imageView1.setTag(new String("SHARE".concat(":").concat("OFF")));
							break;
					case 2:
							// falls through
					case 3:
							imageView1.setBackgroundResource(R.drawable.info);
							imageView1.setTag(new String("INFO".concat(":").concat("OFF")));
							break;
					default:
						break;
				}
				
				imageView1.setOnClickListener(this);
			}
			
			item.setTag(holder);
		}
		
		return item;
		
	}
	
	public int getCount() {
		// Three rows, positions 0 to 2, unless chapter mode reduces it to one.
		int cnt = 3; 

		if (useChapterInsteadOfLanguage) {
			cnt = 1;
		}
		else {
			if (context instanceof PaintActivity) {
			}
		}
		
		return cnt;
	}
	
	public void setSelectedItem(int item) {
		selectedItem = item;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent("QBookNotification.action.MenuButtonClicked");
		ImageView iv = (ImageView)v;
		String tag = (String) v.getTag();
		if (tag == null) {
			// an empty slot (no button was set up in it)
			return;
		}
		// Status is the state the button is moving to, read from the tag before any toggle: a tap
		// on "BG:ON" sends STATUS "OFF".
		boolean isOFF = isOptionOFF(tag);
		String status = null;
		
		if (isOFF) {
			status = "ON";
		} else {
			status = "OFF";
		}
		
		// Outside the main activity there is no submenu.
		String activeSubMenu = (context instanceof QbookMainActivity) ? ((QbookMainActivity)context).getDrawer().getActiveSubMenu() : "";
		
		// The image flips only when no submenu is open, when the tag belongs to the open submenu,
		// or for background music and play, which flip regardless; paint never flips here, but its
		// broadcast below is still sent.
		if (activeSubMenu.equals("") 
		|| tag.startsWith(activeSubMenu)
		|| tag.startsWith("BG") || tag.startsWith("PLAY")) {
			
			if (!tag.startsWith("PAINT")) {
				toggleImageView(iv);
			}
		}
		
		// The broadcast goes out for each known name whether or not the image was flipped above;
		// SHARE sends nothing and calls the share action only when the context is the paint
		// activity.
		if (tag.startsWith("PLAY")) {
			intent.putExtra("NAME", "PLAY");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("BG")) {
			intent.putExtra("NAME", "BG");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("LANGUAGE")) {
			intent.putExtra("NAME", "LANGUAGE");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("RECORDING")) {
			intent.putExtra("NAME", "RECORDING");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("PAINT")) {
			intent.putExtra("NAME", "PAINT");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("GAME")) {
			intent.putExtra("NAME", "GAME");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("INFO")) {
			intent.putExtra("NAME", "INFO");
			intent.putExtra("STATUS", status);
			sendBroadcastMessage(intent);
		} else if (tag.startsWith("SHARE") && context instanceof PaintActivity) {
			((PaintActivity)context).sharePaint();
		}
	}
	
	public void setButtonsOff()
	{
		// A Hashtable enumerates its keys in no fixed order, which does not matter here because
		// each button is handled on its own.
		Enumeration<String> en = buttons.keys();
		
		System.out.println("Display result:");
		while(en.hasMoreElements())
		{
			String key = en.nextElement();
			ImageView iv = buttons.get(key);
			// Every tag is switched to OFF ("BG:ON" becomes "BG:OFF"), and every button gets its
			// own off image.
			toggleImageView(iv, false);
		}
	}
	
	public void toggleImageView(ImageView iv) {
		toggleImageView(iv, null);
	}
	
	/**
	 * When isOffOn is null the current tag decides; otherwise the caller's value stands in for the
	 * current off state, so true forces ON and false forces OFF. For example "RECORDING:OFF" with
	 * null becomes "RECORDING:ON" with the recording_on image. Tags with any other prefix, such as
	 * SHARE, are left unchanged.
	 */
	public void toggleImageView(ImageView iv, Boolean isOffOn) {
		
		String tag = (String) iv.getTag();
		Boolean isOFF;
		
		if (isOffOn == null) {
			isOFF = isOptionOFF(tag);
		} else {
			isOFF = isOffOn;
		}
		
		// A forced value that matches the current state leaves the tag as it was, because replace
		// finds nothing to swap, while the same image is set again.
		if (tag.startsWith("PLAY")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.stop);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.play);
			}
		} else if (tag.startsWith("BG")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.bg_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.bg_off);
			}
		} else if (tag.startsWith("LANGUAGE")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.language_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.language);
			}
		} else if (tag.startsWith("RECORDING")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.recording_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.recording);
			}
		} else if (tag.startsWith("PAINT")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.paint_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.paint);
			}
		} else if (tag.startsWith("GAME")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.game_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.game);
			}
		} else if (tag.startsWith("INFO")) {
			if (isOFF) {
				updateImageView(iv, tag.replace("OFF", "ON"), R.drawable.info_on);
			} else {
				updateImageView(iv, tag.replace("ON", "OFF"), R.drawable.info);
			}
		}
	}
	
	private void sendBroadcastMessage(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Tag and image change together, so the next tap reads the state that is being shown.
	 */
	private void updateImageView(ImageView v, String tag, int drawable) {
		v.setTag(tag);
		v.setBackgroundResource(drawable);
	}
	
	/**
	 * Takes the part after the first colon, ignoring case; a tag without a colon would fail on the
	 * index, so each tag set in this class carries one.
	 */
	private boolean isOptionOFF(String option) {
		String[] temp = option.split(":");
		return temp[1].equalsIgnoreCase("OFF");
	}
	
	private static class ViewHolder {
		public ImageView imageView;
	}
}
