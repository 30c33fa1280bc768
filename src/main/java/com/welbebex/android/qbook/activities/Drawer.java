/*
 * Builds and drives the reader's slide-out menu: a column of menu buttons, a list of page
 * thumbnails read from the book's SQLite file, and a second panel that widens to show one sub-menu
 * at a time (language, recording, game, info, paint). Menu adapters report taps as local
 * broadcasts, and the receiver registered in the constructor turns them into panel toggles,
 * playback calls or a preference write. Switching between sub-menus takes two steps: the open
 * panel is collapsed, and when the layout's CHANGING transition ends, subDrawerDidDisappear taps
 * the queued button. Closing with a panel open collapses the panel first and retries later, and
 * the activity's drawerDidClose then receives the pending action.
 */
package com.welbebex.android.qbook.activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.CustomDrawerLayout;
import com.welbebex.android.qbook.interfaces.IMenuAdapter;
import com.welbebex.android.qbook.views.LandscapeMenuAdapter;
import com.welbebex.android.qbook.views.MenuAdapter;
import com.welbebex.android.qbook.views.PageThumbsAdapter;
import com.welbebex.android.qbook.views.PaintMenuAdapter;
import com.welbebex.android.qbook.views.PortraitMenuAdapter;
import com.welbebex.android.qbook.views.QBookViewPager;

import java.util.ArrayList;

public class Drawer {
	/**
	 * Button names and status values compared with the NAME and STATUS extras of menu broadcasts;
	 * LAUNCH_PAINT_MODE and FINISH_PAINT_MODE are stored in action and handed to drawerDidClose.
	 */
	public static final String ON = "ON";
	public static final String OFF = "OFF";
	public static final String SHARE = "SHARE";
	public static final String DELETE = "DELETE";
	public static final String UNDO = "UNDO";
	public static final String RECORDING = "RECORDING";
	public static final String BACK = "BACK";
	public static final String PLAY = "PLAY";
	public static final String BG = "BG";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String GAME = "GAME";
	public static final String INFO = "INFO";
	public static final String DILMITER = ":";
	public static final String PAINT = "PAINT";
	public static final String LAUNCH_PAINT_MODE = "LAUNCH_PAINT_MODE";
	public static final String FINISH_PAINT_MODE = "FINISH_PAINT_MODE";
	public static final String SUB_OPENED = "SUB_OPENED";
	public static final String SUB_CLOSED = "SUB_CLOSED";
	/**
	 * Kept so destroyBroadcastReceiver can unregister the same instance that was registered for
	 * both actions.
	 */
	BroadcastReceiver broadcastReceiver;		
	
	
	private Activity activity = null;
	private FrameLayout pageThumbsMenu = null;
	private ListView thumbNailListView = null;
	/**
	 * Name of the sub-menu panel now shown, or "" when none; closeDrawer checks for "" to decide
	 * whether it may close at once.
	 */
	private String activeSubMenu = "";
	private boolean isPlaying = false;
	private DrawerLayout drawerLayout;
	private PageThumbsAdapter thumbnailListViewAdapter;
	// The thumbnail adapter's cursor and its database, closed when the adapter is replaced.
	private Cursor thumbsCursor;
	private SQLiteDatabase thumbsDb;
	private MenuAdapter menuAdapter;
	private ArrayList<Language> languages;
	private ImageView hamburgerIV;
	/**
	 * Sub-menu queued by openNextSubMenu and opened once the current one has collapsed; "" means
	 * nothing is queued.
	 */
	private String nextSubMenuToShow = "";
	/**
	 * Pending action passed to the activity after the drawer closes, then reset to "".
	 */
	private String action = "";
	boolean drawerOpened = false;
	/**
	 * True from setOpenSubMenuParams until setClosedSubMenuParams.
	 */
	private boolean isSubMenuOpen;
	private String bookPath;


	public String getActiveSubMenu() {
		return activeSubMenu;
	}

	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}	

	/**
	 * Runs at the end of each CHANGING transition. If a sub-menu is queued, its button from the
	 * adapter's map is passed to the adapter's onClick as if tapped, and the name becomes active.
	 * Clearing the queue makes later transition ends do nothing. If the map has no such button,
	 * the name still becomes active but no panel is built here.
	 */
	public void subDrawerDidDisappear(){
		if(!nextSubMenuToShow.equals("")){			
			IMenuAdapter myMenuAdapter = ((IMenuAdapter)menuAdapter);
			ImageView imageView = myMenuAdapter.getButtons().get(nextSubMenuToShow);
			if (imageView != null){										
				myMenuAdapter.onClick(imageView);
			}
			activeSubMenu = nextSubMenuToShow; 
			nextSubMenuToShow = "";			
		}		
	}

	/**
	 * Pixel width of the whole DrawerLayout, not of one panel.
	 */
	public int getDrawerWidth(){
		return drawerLayout.getWidth();
	}

	public View getDrawerView(){
		return this.drawerLayout;		
	}

	/**
	 * Reopens the book database, asks the activity for a new thumbnail cursor, and puts a new
	 * adapter on it scrolled to selection. If the activity returns null, the list keeps its
	 * current adapter.
	 */
	public void updateThumbsAdapter(int selection)
	{

		SQLiteDatabase db = SQLiteDatabase.openDatabase(bookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);			
		Cursor cursor = ((BaseActivity)this.activity).getThumbSQLCursor(db);	
		Log.d("Gravity:", "UpdateThumbsAdapter() of Drawer.java");
		if (cursor != null){
			Log.d("Gravity:", "UpdateThumbsAdapter() of Drawer.java   *** 1");
			this.thumbnailListViewAdapter = new PageThumbsAdapter(this.activity,cursor);	
			thumbNailListView.setAdapter(this.thumbnailListViewAdapter);
			thumbNailListView.setSelection(selection);
			this.thumbNailListView.setBackgroundColor(Color.TRANSPARENT);	
			// The old cursor and database are closed only after setAdapter has swapped in the new
			// adapter, so the list never reads a closed cursor; the new pair is then kept for the
			// next swap.
			thumbsCursor.close();
			thumbsDb.close();
			thumbsCursor = cursor;
			thumbsDb = db;
		}						
	}

	/**
	 * Closes one layer per call and reports whether it did: first an open sub-menu, otherwise the
	 * drawer. Two calls with both open close the sub-menu, then the drawer; false comes back only
	 * when nothing was open.
	 */
	public boolean isMenuOrSubMenuOpen(){
		boolean isOpen = false;		

		if (isSubMenuOpen()){
			closeSubMenu();
			resetMenuOptionsStatus();			
			isOpen = true;		
		}
		else if (isDrawerOpen()){
			showHideMenu();
			isOpen = true;
		}
		return isOpen;
	}

	public ListView getThumbNailListView(){
		return thumbNailListView;
	}

	/**
	 * Language rows in display order; loadSupportedLanguages reads the columns by position, so the
	 * table's first six columns must be id, name, default display, description, filter flag and
	 * sort order.
	 */
	private final static String FILTERS_SQL_STR = "SELECT *  FROM FILTERS where language_filter = 1 order by sort_order";

	/**
	 * Opens and closes its own read-only connection; an empty table gives an empty list.
	 */
	public ArrayList<Language> loadSupportedLanguages(){
		ArrayList<Language> filters = new ArrayList<Language>();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(this.bookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor c = db.rawQuery(FILTERS_SQL_STR, new String[] {});

		while(c.moveToNext()) {
			int column = 0;        
			int id = c.getInt(column);
			column++;
			String name = c.getString(column);
			column++;
			String defaultDisplay = c.getString(column);
			column++;
			String discription = c.getString(column);
			column++;
			int languageFilter = c.getInt(column);
			column++;
			int sortOrder = c.getInt(column);
			column++; 

			Language filter = new Language();

			filter.setId(id);
			filter.setName(name);
			filter.setDefaultDisplay(defaultDisplay);
			filter.setDiscription(discription);
			filter.setLanguageFilter(languageFilter);
			filter.setSortOrder(sortOrder);

			filters.add(filter);				
		}
		c.close();
		db.close();

		return filters;

	}


	/**
	 * Order matters: the menu adapter is created before the receiver is registered, because the
	 * receiver's handlers use it. The languages list is loaded before any language panel can be
	 * built from it.
	 */
	public Drawer(Activity ac, String bookPath){
		this.activity = ac;
		this.bookPath = bookPath;
		this.drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
		// Transparent scrim, so the content beside the open drawer is not dimmed.
		this.drawerLayout.setScrimColor(Color.TRANSPARENT);
		View mainRoot = activity.findViewById(R.id.mainRoot);
		((CustomDrawerLayout)this.drawerLayout).setDrawerViewWithoutIntercepting(mainRoot);
		((CustomDrawerLayout)drawerLayout).setDrawer(this);
		RelativeLayout container = (RelativeLayout)this.drawerLayout.findViewById(R.id.drawer1container); 

		// tiled copy of the background bitmap that reports no minimum size
        BitmapDrawable background = (BitmapDrawable)container.getBackground();       
        // The view's suggested minimum size includes its background's, so zero here lets the
        // container be smaller than the bitmap.
        BitmapDrawable newBackground = new BitmapDrawable(background.getBitmap()){

			@Override
			public int getMinimumWidth() {
				return 0;
			}

			@Override
			public int getMinimumHeight() {
				return 0;
			}
        };
        // The new drawable does not inherit tiling, so the original's tile modes are copied.
        newBackground.setTileModeXY(background.getTileModeX(), background.getTileModeY());
        container.setBackgroundDrawable(newBackground);

		this.languages = this.loadSupportedLanguages();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.left_drawer);

		ImageView drawerLogo = (ImageView)activity.findViewById(R.id.Drawer_Logo);
		if (drawerLogo != null){
			drawerLogo.setClickable(true);
			((CustomDrawerLayout)this.drawerLayout).setLogoImageView(drawerLogo);
		}
		// CHANGING animates the drawer's children over 200 ms when a child's size changes, as when
		// the sub-menu panel widens or collapses. Its end is the signal for opening a queued
		// sub-menu.
		final LayoutTransition lt = layout.getLayoutTransition();
		lt.enableTransitionType(LayoutTransition.CHANGING);
		lt.setDuration(200);
		lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

		final Drawer drawer = this;
		lt.addTransitionListener(new LayoutTransition.TransitionListener(){

			@Override
			public void startTransition(LayoutTransition transition,
					ViewGroup container, View view, int transitionType) {

			}
			@Override
			public void endTransition(LayoutTransition transition,
					ViewGroup container, View view, int transitionType) {
				// endTransition can fire once per animated view, so one resize may call
				// subDrawerDidDisappear several times; only the first call finds a queued name.
				if (transitionType == LayoutTransition.CHANGING){
					drawer.subDrawerDidDisappear();
				}
			}

		});
		layout.setLayoutTransition(lt);

		this.setUpThumbnails();
		// Locks the drawer closed and, 270 ms later, reports an empty action to drawerDidClose.
		this.disableDrawerOpenningUponGesture();	
		this.setUpHamburgerIV();
		this.setUpDrawerHamburgerIV();
		this.setUpMenuOption();
		this.setupBroadcastReceiver();
	}


	/**
	 * One unregister removes the receiver from both actions. The landscape and portrait menu
	 * adapters release their own receivers; the paint adapter gets no such call here.
	 */
	public void destroyBroadcastReceiver(){

		LocalBroadcastManager.getInstance(activity).unregisterReceiver(this.broadcastReceiver);
		this.broadcastReceiver = null;
		if (menuAdapter instanceof LandscapeMenuAdapter) ((LandscapeMenuAdapter)menuAdapter).destroyBroadcastReceiver();
		if (menuAdapter instanceof PortraitMenuAdapter) ((PortraitMenuAdapter)menuAdapter).destroyBroadcastReceiver();

	}

	private void setupBroadcastReceiver() {


		broadcastReceiver= new BroadcastReceiver() {    
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				// Only the main reading activity reacts; in the paint activity both broadcasts are
				// ignored.
				if (Drawer.this.activity instanceof QbookMainActivity){
					QbookMainActivity mainActivity = (QbookMainActivity)Drawer.this.activity;

					if (action.equalsIgnoreCase("QBookNotification.action.MenuButtonClicked")){			
						String buttonName = intent.getStringExtra("NAME");
						// Only "ON" (any case) means on; any other status value means off.
						boolean isOn = intent.getStringExtra("STATUS").equalsIgnoreCase("ON") ? true : false;


						// LANGUAGE, PLAY and BG ignore case; the other names must match exactly.
						if (buttonName.equalsIgnoreCase(LANGUAGE)){
							Drawer.this.showHideLanguagePanel(isOn);
						}
						else if (buttonName.equals(RECORDING)){
							Drawer.this.showHideRecordingPanel(isOn);	
						}
						else if (buttonName.equals(GAME)){
							Drawer.this.showHideGamePanel(isOn);
						}
						else if (buttonName.equals(INFO)){
							Drawer.this.showHideInfoPanel(isOn);
						}
						else if (buttonName.equals(PAINT)){
							// Stored so that the delayed callback in closeDrawer passes
							// LAUNCH_PAINT_MODE to the activity.
							Drawer.this.action = LAUNCH_PAINT_MODE;
							Drawer.this.closeDrawer();
						}
						else if (buttonName.equalsIgnoreCase(PLAY)){

							// Turning play on starts playback and toggles the drawer, which closes
							// it if open; turning it off only stops playback.
							if (isOn){						
								Drawer.this.isPlaying = true;														
								mainActivity.playButtonPressed();
								Drawer.this.showHideMenu();
							}	
							else{
								Drawer.this.isPlaying = false;
								mainActivity.stopButtonPressed();						
							}

						}
						else if (buttonName.equalsIgnoreCase(BG)){
							Log.i("APP_I", "Button BG Music status: "+ isOn);
							// The preference is committed first, so a listener that reads it after
							// the broadcast already sees the new value.
							SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Drawer.this.activity.getApplicationContext());
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("Sound.BackgroundMusic", isOn);
							editor.commit();

							Intent intentBG = new Intent("QBookNotification.action.AllowBackgroundMusicChanged");
							intentBG.putExtra("QBookNotification.param.IsAllowBackgroundMusicOn", isOn);
							LocalBroadcastManager.getInstance(Drawer.this.activity).sendBroadcast(intentBG);
						}
					}
					else if (action.equals("QBookNotification.action.CloseMenu")){

						// Closing is delayed by 100 ms after the request.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override 
							public void run() {   						
								Drawer.this.closeDrawer();
							}
						}, 100);		

					}
				}
			}
		};
		LocalBroadcastManager.getInstance(activity).registerReceiver(this.broadcastReceiver, new IntentFilter("QBookNotification.action.MenuButtonClicked"));
		LocalBroadcastManager.getInstance(activity).registerReceiver(this.broadcastReceiver, new IntentFilter("QBookNotification.action.CloseMenu"));
	}





	/**
	 * The main activity gets a landscape or portrait adapter based on orientation at construction
	 * time; any other activity is cast to PaintActivity. The 60 top margin is in pixels.
	 */
	private void setUpMenuOption(){
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.Drawer_LinearLayout_First);
		ListView listView = new ListView(activity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);        	
		params.setMargins(0,60, 0, 0);

		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setLayoutParams(params);
		if (activity instanceof QbookMainActivity){
			if (appIsInLandscapeMode()){        		
				menuAdapter = new LandscapeMenuAdapter(activity);
			}
			else {
				menuAdapter = new PortraitMenuAdapter(activity);	        		
			}
		}
		else{
			menuAdapter = new PaintMenuAdapter((PaintActivity)activity);
		}
		listView.setAdapter(menuAdapter);



		layout.addView(listView);
	}	

	/**
	 * The database and cursor stay open in fields for as long as the adapter uses them and are
	 * released by updateThumbsAdapter. The panel width is PageThumbsAdapter.Layout_width converted
	 * from dp to pixels.
	 */
	private void setUpThumbnails(){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(this.bookPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);			
		Cursor cursor = ((BaseActivity)activity).getThumbSQLCursor(db);
		if (cursor == null) {Log.d("Gravity:","Cursor is null");} else Log.d("Gravity:","Cursor is not null");
		Log.d("Gravity:","setUpThumbnails() of Drawer.java  " + this.bookPath);
		this.pageThumbsMenu = (FrameLayout)activity.findViewById(R.id.Drawer_FrameLayout_Thumbnails);		
		this.pageThumbsMenu.setLayoutParams(new LinearLayout.LayoutParams(PageThumbsAdapter.convertDpToPixel(PageThumbsAdapter.Layout_width, this.activity), LinearLayout.LayoutParams.MATCH_PARENT));

		this.thumbNailListView = new ListView(activity,null);	
		this.thumbNailListView.setLayoutParams(params);
		this.thumbNailListView.setDividerHeight(0);
		this.thumbNailListView.setVerticalScrollBarEnabled(false);
		this.thumbNailListView.setSelection(0);
		this.thumbNailListView.setBackgroundColor(Color.TRANSPARENT);
		this.thumbNailListView.setSelector(this.activity.getResources().getDrawable(R.drawable.listview_selector)); 

		Log.d("Gravity:","11111111    setUpThumbnails() of Drawer.java  " + this.bookPath);
		this.thumbnailListViewAdapter = new PageThumbsAdapter(activity, cursor);
		thumbsCursor = cursor;
		thumbsDb = db;

		this.thumbNailListView.setAdapter(this.thumbnailListViewAdapter);
		this.thumbnailListViewAdapter.notifyDataSetChanged();

		this.pageThumbsMenu.addView(this.thumbNailListView);
	}	

	public void openKiwaWebsite(){
		// Sends ACTION_VIEW for the address; startActivity throws ActivityNotFoundException if no
		// app can handle it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example"));
		this.activity.startActivity(browserIntent);
	}

	
    /**
     * Queues the target and collapses the current panel; the end of the resulting CHANGING
     * transition opens it through subDrawerDidDisappear.
     */
    private void openNextSubMenu(String nextSubMenu){	
    	this.nextSubMenuToShow = nextSubMenu;
    	closeSubMenu();
    }

	/**
	 * With INFO open, turning LANGUAGE on queues LANGUAGE and collapses INFO first. With nothing
	 * open, or LANGUAGE already active, the panel is built and widened at once; off collapses it.
	 * The recording, game and info methods follow the same three cases.
	 */
	private void showHideLanguagePanel(boolean isOn){

		if (!activeSubMenu.equals("")  && isOn && !activeSubMenu.equals(LANGUAGE)){
			openNextSubMenu(LANGUAGE);
		}    				
		else if (isOn){
			activeSubMenu = LANGUAGE; 
			DrawerLayoutBuilder.buildLanguageView(this.activity, this.languages);
			 setOpenSubMenuParams();
		}
		else{ //isOn == false
			setClosedSubMenuParams();
		}			
	} 

	private void showHideRecordingPanel(boolean isOn){
		if (!activeSubMenu.equals("")  && isOn && !activeSubMenu.equals(RECORDING)){
			openNextSubMenu(RECORDING);
		}
		else if (isOn){
			activeSubMenu = RECORDING; 
			DrawerLayoutBuilder.buildRercordingView(this.activity);
			setOpenSubMenuParams();
		}
		else{
			setClosedSubMenuParams();
		}
	}

	private void showHideGamePanel(boolean isOn){
		if (!activeSubMenu.equals("")  && isOn && !activeSubMenu.equals(GAME)){
			openNextSubMenu(GAME);
		}    				
		else if (isOn){
			activeSubMenu = GAME; 
			DrawerLayoutBuilder.buildGameView(this.activity);
			setOpenSubMenuParams();
		}
		else{
			setClosedSubMenuParams();
		}
	}

	/**
	 * Has no queue branch: on always builds the paint view and widens the panel directly.
	 */
	public void showHidePaintPanel(boolean isOn){

		if (isOn){			
			activeSubMenu = PAINT; 
			DrawerLayoutBuilder.buildPaintView(this.activity);
			setOpenSubMenuParams();
		}
		else {
			setClosedSubMenuParams();
		}        		
	}

	private void showHideInfoPanel(boolean isOn){
		if (!activeSubMenu.equals("")  && isOn && !activeSubMenu.equals(INFO)){
			openNextSubMenu(INFO);
		}
		else if (isOn){
			activeSubMenu = INFO; 
			DrawerLayoutBuilder.buildInfoView(this.activity);
			setOpenSubMenuParams();

		}
		else{
			setClosedSubMenuParams();
		}
	}
	

	 /**
	  * 260 dp becomes pixels at the screen density, e.g. 520 px at density 2.0. Removing the
	  * panel's own transition makes its content change without animation.
	  */
	 private void setOpenSubMenuParams(){		     
	     LinearLayout subMenuLayout = (LinearLayout) activity.findViewById(R.id.left_drawer_2);    		
	   	 DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();

	 	 float subLayoutWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 260, metrics);
	 	 subMenuLayout.setLayoutTransition(null);
	 	 ((BaseActivity)this.activity).moveViewOnSubMenuOpen();	 
	 	 this.setSubMenuOpen(true);
	 	 
	 	 LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)subMenuLayout.getLayoutParams();
	 	 layoutParam.width = (int)subLayoutWidth;
	 	 subMenuLayout.setLayoutParams(layoutParam);    		    		 
	 }
	
	 /**
	  * Width 0 hides the panel, and clearing activeSubMenu lets closeDrawer finish without
	  * retrying.
	  */
	 private void setClosedSubMenuParams(){
	     activeSubMenu = ""; 
		 LinearLayout subMenuLayout = (LinearLayout) activity.findViewById(R.id.left_drawer_2);
		 subMenuLayout.setLayoutTransition(null);
		 ((BaseActivity)this.activity).moveViewOnSubMenuClose();
		 LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)subMenuLayout.getLayoutParams();
		 layoutParam.width = 0;
		 subMenuLayout.setLayoutParams(layoutParam);
		 this.setSubMenuOpen(false);    	
	}
	

	/**
	 * Rebinds every menu row so the buttons are redrawn from the adapter's current state.
	 */
	private void resetMenuOptionsStatus(){		
		this.menuAdapter.notifyDataSetChanged();
	}

	/**
	 * The button is 136/1384 of the screen height; a 1920 px tall screen gives 136*1920/1384 = 188
	 * after integer division. Multiplying first keeps the fraction from being truncated to 0, and
	 * bringToFront keeps the button above the drawer.
	 */
	private void setUpHamburgerIV() 
	{     	
		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();

		int usableHeight = metrics.heightPixels;
		int hambSize = 136 * usableHeight / 1384;
		hamburgerIV = (ImageView)activity.findViewById(R.id.ImageView_Hamburger);
		hamburgerIV.bringToFront();
		hamburgerIV.getLayoutParams().width = hambSize;
		hamburgerIV.getLayoutParams().height = hambSize;

		
		hamburgerIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				showHideMenu();
			}
		});		
	}

	private void setUpDrawerHamburgerIV()
	{
		ImageView hamburgerIV = (ImageView)activity.findViewById(R.id.Drawer_Hamburger);

		hamburgerIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{

			}
		});
	}
	

	/**
	 * Collapses whichever panel is active, then marks none active.
	 */
	private void closeSubMenu(){
		resetMenuOptionsStatus();
		openCloseSubMenu(false, activeSubMenu);
		activeSubMenu = "";

	}

	private void openSubMenu(String subMenu){
		openCloseSubMenu(true, subMenu);
	}

	/**
	 * When closing, activeSubMenu is set to the name first, so the panel method skips its queue
	 * branch and takes the off path. An unknown or empty name matches no branch and does nothing.
	 */
	private void openCloseSubMenu(Boolean isOn, String submenu){
		if (!isOn){activeSubMenu = submenu;}

		if (submenu.equalsIgnoreCase(LANGUAGE)){
			showHideLanguagePanel(isOn);	   				}
		else if (submenu.equalsIgnoreCase(GAME)){
			showHideGamePanel(isOn);			}
		else if (submenu.equalsIgnoreCase(INFO)){
			showHideInfoPanel(isOn);	    	}						    	   	
		else if (submenu.equalsIgnoreCase(PAINT)){
			showHidePaintPanel(isOn);
		}
		else if (submenu.equalsIgnoreCase(RECORDING)){
			showHideRecordingPanel(isOn);		}

	}	

		

	/**
	 * Uses the layout's real state, not the drawerOpened flag.
	 */
	public void showHideMenu(){
		Log.i("APP_I", "showHideMenu()");
		if (this.isDrawerOpen()){
			closeDrawer();	
		}
		else {
			openDrawer();			
		}
	}	

	private void disableDrawerOpenningUponGesture(){
		// only open the drawer from hamburger clicks, not from drag gesture
		this.closeDrawer();
	}

	/**
	 * In the main activity, page swiping is turned off and the play button is set to the opposite
	 * of auto-play. The current page's thumbnail is highlighted: pages count from 1, so page 5
	 * selects row 4. The drawer is then shown by locking it open.
	 */
	private void openDrawer(){
		if (this.activity instanceof QbookMainActivity){
			boolean isAutoPlay = ((QbookMainActivity)this.activity).getIsAutoPlay();
	
			((QBookViewPager)((QbookMainActivity)this.activity).viewPager).setIsScrollEnabled(false);

			IMenuAdapter myMenuAdapter = ((IMenuAdapter)menuAdapter);
			ImageView imageView = myMenuAdapter.getButtons().get(PLAY);
			
			if (imageView != null){
				myMenuAdapter.toggleImageView(imageView, !isAutoPlay);	
				menuAdapter.notifyDataSetChanged();
			}
			
			
			int position = ((QbookMainActivity)this.activity).getPageNumber() - 1;
			((PageThumbsAdapter)this.getThumbNailListView().getAdapter()).setSelectedItem(position);
			((PageThumbsAdapter)this.getThumbNailListView().getAdapter()).notifyDataSetChanged();			
			this.getThumbNailListView().setSelection(position);
		}		
		drawerOpened = true;
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.left_drawer);
		LayoutTransition lt = layout.getLayoutTransition();

		lt.setDuration(200);
		layout.setLayoutTransition(lt);
		this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN); 		
	} 

	public void closeDrawerAndLaunchActivity(){
		closeDrawer();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override 
			public void run() { 

			}
		}, 350 );
	}
	
	/**
	 * With no sub-menu open, it locks closed and after 270 ms gives the pending action to the
	 * activity and clears it. Otherwise it shortens the transition to 130 ms, collapses the
	 * sub-menu, and calls itself again after 200 ms, when activeSubMenu is "" and the first path
	 * runs.
	 */
	private void closeDrawer(){
		 drawerOpened = false;
	     if (this.activeSubMenu != null && this.activeSubMenu.equals("")){
				
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override 
					public void run() {   
                			
						((BaseActivity)Drawer.this.activity).drawerDidClose(Drawer.this.action);
						Drawer.this.action = "";
					}
				}, 270 );
			}
			else{
				LinearLayout layout = (LinearLayout) activity.findViewById(R.id.left_drawer);
				LayoutTransition lt = layout.getLayoutTransition();
				lt.setDuration(130);
				layout.setLayoutTransition(lt);
				closeSubMenu();	
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override 
					public void run() {   
                			
						closeDrawer();
					}
				}, 200 );

			}
	     
	     
	}

	/**
	 * Like the paint button, but the action later passed to drawerDidClose is FINISH_PAINT_MODE.
	 */
	public void finishPaintMode(){
		this.action = FINISH_PAINT_MODE;		
		this.closeDrawer();		
	}

	public boolean isDrawerOpen(){		
		// Treats the DrawerLayout's child at index 1 as the drawer; index 0 is the main content.
		return this.drawerLayout.isDrawerOpen(this.drawerLayout.getChildAt(1));		
	}
	
	private boolean isSubMenuOpen() {
		return isSubMenuOpen;
	}

	private void setSubMenuOpen(boolean isSubMenuOpen) {
		this.isSubMenuOpen = isSubMenuOpen;
	}
		

	/**
	 * One row of the FILTERS table as read by loadSupportedLanguages.
	 */
	public static class Language
	{
		private String defaultDisplay;
		private String discription;
		private int id;
		private int languageFilter;
		private String name;
		private int sortOrder;

		public Language() {
		}

		/**
		 * Sets only name and description; the int fields stay 0 and defaultDisplay stays null.
		 */
		public Language(String name, String discription) {
			this.name = name;
			this.discription = discription;
		}

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDefaultDisplay() {
			return this.defaultDisplay;
		}

		public void setDefaultDisplay(String defaultDisplay) {
			this.defaultDisplay = defaultDisplay;
		}

		public String getDiscription() {
			return this.discription;
		}

		public void setDiscription(String discription) {
			this.discription = discription;
		}

		public int getLanguageFilter() {
			return this.languageFilter;
		}

		public void setLanguageFilter(int languageFilter) {
			this.languageFilter = languageFilter;
		}

		public int getSortOrder() {
			return this.sortOrder;
		}

		public void setSortOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}
	}

	private boolean appIsInLandscapeMode(){
		// Reads orientation at call time, so the result reflects the current configuration.
		return this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;		
	}		

	private void adjustMenuWidthToLandscape(){

		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.left_drawer_1);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// Sets the first menu column to 300 dp converted to pixels.
		params.width = PageThumbsAdapter.convertDpToPixel(300, activity);

		layout.setLayoutParams(params);

	}

	

}
