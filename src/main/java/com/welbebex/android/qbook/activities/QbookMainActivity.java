/*
 * Shows a book's pages in a ViewPager, one PageFragment per page, with an optional store page
 * after the last one. The Book comes from the application, and FilterOptions and BookOptions are
 * built from the saved language. The activity listens on LocalBroadcastManager for playback and UI
 * notifications. From these it turns pages during auto-play, advances video pages, or moves to the
 * page matching a sign video's position. pageNumber (1-based) follows the pager's 0-based item
 * through onPageSelected, and pageFragmentsHt holds the live fragments that the adapter creates
 * and destroys. Comic books also lose swiping, get fading arrows, and turn accelerometer and
 * magnetic readings into parallax broadcasts, while subclasses supply text margin and gravity.
 */
package com.welbebex.android.qbook.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.content.BookOptions;
import com.welbebex.android.qbook.content.Element;
import com.welbebex.android.qbook.content.FilterOptions;
import com.welbebex.android.qbook.activities.Drawer.Language;
import com.welbebex.android.qbook.content.Page;
import com.welbebex.android.qbook.content.SignVideo;
import com.welbebex.android.qbook.content.TextTiming;
import com.welbebex.android.qbook.events.DrawerClosedEvent;
import com.welbebex.android.qbook.fragments.EndPageFragment;
import com.welbebex.android.qbook.popovers.OptionsPopover;
import com.welbebex.android.qbook.popovers.PopoverView;
import com.welbebex.android.qbook.popovers.PopoverView.PopoverViewDelegate;
import com.welbebex.android.qbook.popovers.VideoListPopover;
import com.welbebex.android.qbook.views.AudioPlayer;
import com.welbebex.android.qbook.views.AudioTextView;
import com.welbebex.android.qbook.views.HorizontalListView;
import com.welbebex.android.qbook.views.PageFragment;
import com.welbebex.android.qbook.views.PageThumbsAdapter;
import com.welbebex.android.qbook.views.QBookViewPager;
import com.welbebex.android.qbook.views.ResizeAnimation;
import com.welbebex.android.qbook.views.TextViewParameter;
import com.welbebex.android.qbook.views.TouchImageView;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class QbookMainActivity extends BaseActivity implements Constants, OnPageChangeListener, OnItemClickListener, QBookNotifications, TextViewParameter, PopoverViewDelegate, OnPreparedListener, SensorEventListener, OnTouchListener  {
	private static final String STORETEXT = "storetext.txt";

	private static final String TAG = "QbookMainActivity";

	/**
	 * Yields the name of each language filter whose 'for_signlanguage' option is switched on;
	 * goToSignLanguage reads only the first row and changes nothing when there is none.
	 */
	private static final String SIGNLANGUAGE_SQL = "select name from filters f, filter_options o where f.language_filter = 1 and o.filter_id = f.id and o.key = 'for_signlanguage' and o.is_on = 1";

	/**
	 * The single parameter is the 1-based page number, bound as text; the first row's content blob
	 * becomes the low-resolution backplate of a new page fragment, and when there is no row that
	 * image stays null.
	 */
	private static final String PAGE_THUMB_IMAGE_SQL = "SELECT a.content  FROM page_thumbs pt, assets a, pages p WHERE p.page_number = ? and pt.asset_id = a.unique_id and p.Id = pt.page_id";

	private static final String PAGE_THUMBS_SQL_ENDPAGE = "SELECT  p.page_number as _id, a.width, a.height, a.content FROM pages p, page_thumbs pt, page_thumbs_filters ptf, filters f,assets a WHERE f.name = ?  AND pt.id = ptf.page_thumb_id AND f.id=ptf.filter_id AND pt.asset_id = a.unique_id AND p.id = pt.page_id  union all SELECT   500 as _id, 0 as width, 0 as height, null as content order by p.page_number";

	/**
	 * Lists every page's number and identifier with no filter, so the thumbnail cursor built from
	 * it has one row per page in the book database.
	 */
	private static final String PAGE_THUMBS_SQL = "SELECT  p.page_number, p.identifier FROM pages p";
	
	/**
	 * Gives each language filter's name and description in sort order; the language popover shows
	 * the description and uses the name both to switch language and to mark the current one.
	 */
	private static final String LANGUAGES_SQL = "SELECT  name, description  FROM filters where language_filter = 1 order by sort_order";
	
	/**
	 * Each instance has its own drawer. The current language is static, so every instance
	 * shares it; onCreate overwrites both.
	 */
	public Drawer drawer;

	/**
	 * Read from the "Main.CurrentLanguage" preference, with the configured default as fallback, in
	 * onCreate, changeLanguage and getThumbSQLCursor; FilterOptions are looked up with it, so it
	 * must hold the wanted language before those lookups.
	 */
	public static String currentLanguage = "";

	
	public Book getBook() {
		return book;
	}
	
	public FilterOptions getFilterOptions() {
		return filterOptions;
	}
	
	public BookOptions getBookOptions() {
		return bookOptions;
	}
	
	/**
	 * Applies the flag at once, with no delay even when it turns stopping back on.
	 */
	public void setCanStop(Boolean canStop) {
		setCanStop(canStop, Boolean.valueOf(false));
	}
	
	public int getPageNumber() {
		return pageNumber;
	}
	
	/**
	 * Runs when the float video view, registered by setFloatVideoView, has loaded a source. Comic
	 * and sign-language books play at once, while other books only rewind and stay paused until
	 * something starts them. A collapsed float view is expanded again and the minimize button
	 * switches back to its minimise image.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		floatVideoView.setVisibility(View.VISIBLE);
		mp.setLooping(false);
		Boolean isComic = QBookApplication.getConfigManager().isComic();
		if (isComic || QBookApplication.getConfigManager().isSignLanguageBook())
			mp.start();
		else
			mp.seekTo(0);
		if (floatViewMinimizeAnimation != null && floatViewMinimizeAnimation.getIsCollapsed()) {
			floatViewMinimizeAnimation.expand();
			minimizeButton.setBackgroundResource(R.drawable.sign_language_minimise_button);
		}
	}

	/**
	 * False takes effect at once, so stopping is blocked immediately. True with changeWithDelay is
	 * applied by a runnable after 500 ms that calls this method again without delay, and true
	 * without delay is applied at once. stopButtonPressed acts only while the flag is true.
	 */
	public void setCanStop(Boolean canStop, Boolean changeWithDelay) {
		final Boolean canStopAttrib = canStop;
		if (!canStop) {
			this.canStop = canStop;
		} else if (changeWithDelay) {
			// Re-enable stopping only after a short delay
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setCanStop(canStopAttrib, Boolean.valueOf(false));
				}
			}, 500);
		} else {
			this.canStop = canStopAttrib;
		}
	}

	public boolean getIsAutoPlay() {
		return isAutoPlay;
	}
	
	/**
	 * Request code used by onCreate; onRequestPermissionsResult has no case for it, so its answer
	 * triggers nothing beyond the grant itself.
	 */
	private final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
	/**
	 * Request code used by startRecording; a grant under this code makes
	 * onRequestPermissionsResult call startRecording again.
	 */
	private final int REQUEST_RECORD_AUDIO_PERMISSION_START_RECORDING = 201;
	/**
	 * 1-based number of the page on screen, the pager item plus one once onPageSelected has run;
	 * it can reach one past the book's pages when the store page is shown.
	 */
	protected int pageNumber  = 1;

	@Override
	public abstract double getMarginIncreaseFactor();
	
	@Override
	public abstract int getTextGravity();
	
	private HorizontalListView listView = null;
	private ViewGroup uiMenu = null;
	private int uiMenuVisibility = View.GONE;
	/**
	 * Top margins of the thumbnail strip when hidden, just below the screen, and when shown, both
	 * set by initPageThumbMenu.
	 */
	private int thumbMenuGonePos; 
	private int thumbMenuVisiblePos;
	/**
	 * Vertical positions of the top menu when hidden (-90 dp) and shown (0), set by initQBookMenu.
	 */
	private int uiMenuGonePos; 
	private int uiMenuVisiblePos;
	private ViewGroup pageThumbsMenu = null;
	private Button stopButton = null;
	/**
	 * Changed only through setAutoPlay, which also broadcasts the new state and locks or unlocks
	 * swiping.
	 */
	private boolean isAutoPlay = false;
	private FragmentStatePagerAdapter fragmentAdapter;
	/**
	 * Maps the pager's 0-based position to its live page fragment. The adapter's getItem adds
	 * entries and destroyItem removes them, and the store page is never stored. A lookup with
	 * viewPager.getCurrentItem() can therefore return null.
	 */
	protected Hashtable<Integer, PageFragment> pageFragmentsHt = new Hashtable<Integer, PageFragment>();
	/**
	 * Created while the activity is built on the main thread, so every runnable posted to it
	 * touches views on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The one delayed page turn currently queued. Each new auto-play turn cancels the previous one
	 * first, the runnables clear it when they run, and setAutoPlay(false) removes it.
	 */
	private Runnable reservedPageTurningRun;
	private Boolean canStop = true;
	public Book book;
	protected FilterOptions filterOptions;
	public BookOptions bookOptions;

	private double scaleFactorWidth = 0;
	private double scaleFactorHeight = 0;
	public ViewPager viewPager;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	/**
	 * Screen size in pixels taken in onCreate and not refreshed on rotation; doUpdate's landscape
	 * test and the thumbnail strip position keep using these values.
	 */
	private int usableWidth;
	private int usableHeight;
	/**
	 * Filled in onCreate from the CustomSpacing string array, one integer key and one float
	 * spacing per entry.
	 */
	private Map<Integer, Float> _customSpacingArray;
	public MediaController mediaController = null;
	// ***** Comic Book members ****
	private float[] accelValues = new float[3];
	private float[] compassValues = new float[3];
	private float[] inR = new float[9];
	private float[] inclineMatrix = new float[9];
	private float[] orientationValues = new float[3];
	/**
	 * Azimuth, pitch and roll in radians from SensorManager.getOrientation, read by doUpdate.
	 */
	private float[] prefValues = new float[3];

	private SensorManager senSensorManager;
	private Sensor senAccelerometer, compass, orient;
	/**
	 * Becomes true once accelerometer and magnetic readings have both arrived, judged by a nonzero
	 * value, and stays true for the life of the activity.
	 */
	private boolean ready = false;
	/**
	 * Angles in degrees captured on the first update as the zero point for parallax; both being 0
	 * means no zero point has been taken yet.
	 */
	private float baseAngleX = 0;
	private float baseAngleY = 0;
	/**
	 * Last pitch and roll that were broadcast; a new ParallaxMoving broadcast needs a change of
	 * more than one degree from these.
	 */
	private double previousPitch = 0;
	private double previousRoll = 0;

	// Only every tenth sensor update is processed.
	private int counter;
	protected Book toggleImageView;
	
	/**
	 * Compass heading in degrees, kept between 0 and 360 by doUpdate.
	 */
	private float mAzimuth;
	private double mInclination;

	
	// Receiver for "custom-event-name" messages
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "message" extra is only logged here; it is null when the sender leaves it out.
			String message = intent.getStringExtra("message");
			Log.d("receiver", "Got message: " + message);
			try {
				EditText editText = null;
		        
		        if(true == false){
		            try { 
		                InputStream inputStream =  context.openFileInput(QbookMainActivity.STORETEXT);
		                
		                if ( inputStream != null ) {
		                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		                    String receiveString = "";
		                    StringBuilder stringBuilder = new StringBuilder();

		                    try {      
		                     while ( (receiveString = bufferedReader.readLine()) != null ) {
		                          stringBuilder.append(receiveString);
		                   }
		                  inputStream.close();
		                  if (stringBuilder.toString().equals("")) {
		                      editText.setEnabled(true);
		                  } else {
		                      editText.setEnabled(false);
		                  }
		                  editText.setText(stringBuilder.toString());
		                  }

		                  catch (FileNotFoundException e) {

		                  } catch (Throwable t) {
		                       Log.d("Error", "There is an error reading the file" + t.toString());}

		                  }
		        
		                else {
		                    editText.setText("");
		                    editText.setEnabled(true);
		                }
		            } 
		            catch (FileNotFoundException e)
		            {

		            }
		        }
		           
		    } catch (Throwable t) {
		    	 Log.d("Error", "Error = " + t.getStackTrace());
		    }
		      
		      
		    }
		  };
	
	// New Language was selected. Lets load the page with it
	public void loadPageWithNewLanguage(int pageNumberToLoad) {
		QBookApplication app = ((QBookApplication)getApplication());

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());     
		fadeIn.setDuration(1000);

		Animation fadeOut = new AlphaAnimation(1, 0);  
		fadeOut.setInterpolator(new AccelerateInterpolator());    
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);

		AnimationSet animation = new AnimationSet(false); 
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(Animation.INFINITE); 
		// Fade used by the navigation arrows, reloaded here just as in onCreate.
		fadeInAnimation  = AnimationUtils.loadAnimation(this, R.anim.fade);
		// lets load book 
		book = (Book)app.getAttribute("Book");

		// Looked up with the static currentLanguage, which changeLanguage sets before calling this
		// method.
		filterOptions = FilterOptions.getFilterOptions(currentLanguage, book.getBookPath());
		bookOptions = BookOptions.getBookOptions(book.getBookPath());

		ViewGroup rootView = (ViewGroup)viewPager.getRootView();
		// A new adapter makes the pager ask for its pages again through this activity's getItem.
		this.fragmentAdapter  = new PageFragmentStatePagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(this);

		// ViewPager raises limits below 1 to 1, so this keeps one page on each side, as onCreate's
		// setting does.
		viewPager.setOffscreenPageLimit(0);

		Boolean isComic = QBookApplication.getConfigManager().isComic();
		
		if (isComic) {
			//Disable swiping on comic books
			((QBookViewPager)this.viewPager).setIsScrollEnabled(false);
		}

		Boolean isRefresh =  true;
		int refreshPageNumber = pageNumberToLoad;
		// isRefresh is fixed to true here, so the pager always moves; for example pageNumberToLoad
		// 4 selects pager item 3.
		if (isRefresh) {
			Log.d("ItemChange", "1");
			// Pager positions are 0-based; chapter mode in changeLanguage loads page 1, position 0.
			viewPager.setCurrentItem(refreshPageNumber - 1);
		}

		hideNavigationArrows();

		// The receivers registered before (onCreate's or the last language change's) are replaced,
		// not stacked.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		// Routes playback and UI notifications for the current page. Notifications other than
		// video stop and completion drive auto-play page turns, going home and comic taps. Video
		// stop and completion either advance a video page or move the pager to the page matching a
		// sign video's position.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String intentAction = intent.getAction();

				Page currentPage = null;

				// Past the book's pages, as on the store page, currentPage stays null; with 12
				// pages and pageNumber 13 the lookup is skipped.
				if(pageNumber <= book.getPages().size())
				currentPage = book.getPages().get(pageNumber - 1);

				// During auto-play on an ordinary page, only TextBlockFinishedPlaying and
				// VideoPlayerCompleted get through. On a video page, outside auto-play, or with no
				// current page, every action goes on.
				if (currentPage != null && isAutoPlay && !("QBookNotification.action.TextBlockFinishedPlaying" == intentAction || intentAction == "QBookNotification.action.VideoPlayerCompleted" || currentPage.isVideoPage())) {
					return;
				}
				if ("QBookNotification.action.VideoPlayerStopped" != intentAction && "QBookNotification.action.VideoPlayerCompleted" != intentAction)  {
					// Cancelling first keeps at most one auto-play turn queued.
					if (isAutoPlay == true && "QBookNotification.action.TextBlockFinishedPlaying" == intentAction) {
						if (reservedPageTurningRun != null) {
							handler.removeCallbacks(reservedPageTurningRun);
							reservedPageTurningRun = null;
						}

						reservedPageTurningRun = getPageTurnRunnable();

						boolean playOriginalAudio = false;

						// The book's own narration is assumed unless the reader chose their own
						// and a recording exists for this language and page. With a recording,
						// nothing is posted here and recordedAudioFinishedPlaying queues the turn
						// when the recording ends.
						playOriginalAudio = !PreferenceManager.getDefaultSharedPreferences(QbookMainActivity.this).getBoolean("Narration.UseMyNarration", false);  
						if (!playOriginalAudio) {
							File recordedAudioFile = getRecordedAudioFile();
							if (!recordedAudioFile.exists()) {
								playOriginalAudio = true;
							}
						}

						if (playOriginalAudio) {
							// A one-second pause before the next page.
							handler.postDelayed(reservedPageTurningRun, 1000);
						}

					} else if ("QBookNotification.action.MainActivityGoHome" == intentAction) {
						goHome();
					} else if ("QBookNotification.action.ActivityWindowWillOpen" == intentAction)  {
					} else if ("QBookNotification.action.UserTappedOnScreen" == intentAction && !isAutoPlay) {
						// Outside auto-play, a tap on a comic page reveals that page's next group.
						if (currentPage != null && QBookApplication.getConfigManager().isComic()) currentPage.ShowNextGroup();
					}
				} else {
					// On a video page the pager moves to item pageNumber, the next page, since
					// items are 0-based: pageNumber 5 selects item 5, which is page 6.
					if (currentPage != null && currentPage.isVideoPage()) {
						Log.d("ItemChange", "2");
						viewPager.setCurrentItem(pageNumber);
					} else {
						// currentStartTimes is set only once a sign video has been played, so stop
						// and completion notifications are ignored before that.
						if (currentStartTimes == null) {
							return;
						}
						// Completion moves to the item of the last start time, for example item 2
						// when there are three start times.
						if ("QBookNotification.action.VideoPlayerCompleted" == intentAction) {
							Log.d("ItemChange", "3");
							viewPager.setCurrentItem(currentStartTimes.length - 1);
						} else {
							int position = intent.getIntExtra("VideoPlayer.Position", 0);

							// Picks the item whose start-time range holds the position. With start
							// times {0, 10, 25}, position 12 stops at 25 and gives item 1, while
							// position 30 reaches the last entry and gives item 2. The initial 1
							// stands only when the array is empty.
							int i = 0;
							int pageToMove = 1;
							while (i <= currentStartTimes.length-1) {
								int startTime = currentStartTimes[i];
								
								if (startTime > position) {
									pageToMove = i - 1;
									break;
								}
								
								if (i == currentStartTimes.length-1 && position >= startTime)
									pageToMove = currentStartTimes.length-1;
								
			
								i++;
							}
							final int finalPageToMove = pageToMove;
							reservedPageTurningRun = new Runnable() {
								@Override
								public void run() {
									Log.d("ItemChange", "4");
									viewPager.setCurrentItem(finalPageToMove);
									reservedPageTurningRun = null;
								}
							};
			
							// Stored in reservedPageTurningRun so that stopping auto-play can
							// remove it before it runs.
							handler.postDelayed(reservedPageTurningRun, 100);

							Log.d("QbookMainActivity", "Move PageViewer to position: "+ position);
						}
					}  
				}
			}
		};
		// The receiver is registered once per action; LocalBroadcastManager keeps every filter,
		// and a single unregisterReceiver call removes them all.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.TextBlockFinishedPlaying"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.MainActivityGoHome"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.ActivityWindowWillOpen"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.UserTappedOnScreen"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.VideoPlayerStopped"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.VideoPlayerCompleted"));

		// Only comic books use the sensors; the accelerometer is registered here at the normal
		// rate, and onResume registers it again at game rate along with the compass and
		// orientation sensors.
		if (isComic) {
			// Initialize the sensor manager and accelerometer
			senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			senAccelerometer = senSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			senSensorManager.registerListener(this, senAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			compass = senSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			orient = senSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
			      new IntentFilter("custom-event-name"));
	}
	
	/**
	 * Sets up the reader: window flags and layout, the drawer, options for the saved language, the
	 * pager, broadcast receivers and comic sensors, and finally the custom spacing table. The
	 * application must already hold the book under "Book", since its path is used throughout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Asks for microphone access up front; startRecording checks again and asks under its own
		 // code if access is still missing.
		 if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) 
                 != PackageManager.PERMISSION_GRANTED) {

             ActivityCompat.requestPermissions(this,
                     new String[]{Manifest.permission.RECORD_AUDIO},
                     REQUEST_RECORD_AUDIO_PERMISSION);
		 }
		

		// Starts empty for this instance; the adapter fills it as pages are created.
		pageFragmentsHt = new Hashtable<Integer, PageFragment>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		QBookApplication.setCurrentActivity(this);
		// A saved choice wins; without one the configured default language is used.
		currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
		Log.d("Gravity:", "Current Language is:" + currentLanguage);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_in);
		// Both window requests must come before setContentView, which the layout choice below
		// calls.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		usableWidth = displayMetrics.widthPixels;
		usableHeight = displayMetrics.heightPixels;
		
		// Landscape and portrait use separate layouts, with reference sizes of 1024 by 768 and 768
		// by 1024.
		if (appIsInLandscapeMode()) {
			scaleFactorWidth = usableWidth / 1024;
			scaleFactorHeight = usableHeight / 768;
			setContentView(R.layout.activity_main);
		} else {
			Log.d("Gravity:", "In Portrait mode");
			scaleFactorWidth = usableWidth / 768;
			scaleFactorHeight = usableHeight / 1024;
			setContentView(R.layout.activity_main_portrait);
		}
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		leftArrow = (ImageButton) findViewById(R.id.arrowLeft);
		rightArrow = (ImageButton) findViewById(R.id.arrowRight);
		leftArrow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				navigateLeft();
			}
		});
		rightArrow.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				navigateRight();
			}
		});

		QBookApplication app = ((QBookApplication)getApplication());

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());     
		fadeIn.setDuration(1000);

		Animation fadeOut = new AlphaAnimation(1, 0);  
		fadeOut.setInterpolator(new AccelerateInterpolator());    
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);

		AnimationSet animation = new AnimationSet(false); 
		animation.addAnimation(fadeIn);
		animation.addAnimation(fadeOut);
		animation.setRepeatCount(Animation.INFINITE); 
		fadeInAnimation  = AnimationUtils.loadAnimation(this, R.anim.fade);
		// lets load book 
		book = (Book)app.getAttribute("Book");

		// The drawer reads the same book database; clicks on its thumbnails reach onItemClick with
		// the pager position of the chosen page.
		drawer = new Drawer(this, book.getBookPath());
		
		Log.d("Gravity:", "MainActivity oncreate()   Thumbnails count:**: " + drawer.getThumbNailListView().getCount());
		
		drawer.getThumbNailListView().setOnItemClickListener(this);

		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mainRoot = (FrameLayout)findViewById(R.id.mainRoot);
		final LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
		final ImageView leftHamburger = (ImageView) findViewById(R.id.Drawer_Hamburger);
		
		mDrawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, R.drawable.hamburger,  R.string.toggletest, R.string.toggletest) {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			    float hamburgerRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			    
			    // Slides the main content with the drawer and stops 10 dp short of the hamburger.
			    // A 300 px drawer, a 48 px hamburger and 10 dp of 20 px at density 2, half open,
			    // give (300 - 48 - 20) * 0.5 = 116 px.
			    float moveFactor = (leftDrawer.getWidth() - leftHamburger.getWidth() - hamburgerRightMargin) * slideOffset;
			    mainRoot.setTranslationX(moveFactor);// This code is for animating the main content
			}
			};
			drawer.getDrawerLayout().setDrawerListener(mDrawerToggle);
			
			//for showing the tutorial
			showTutorial();

		filterOptions = FilterOptions.getFilterOptions(currentLanguage, book.getBookPath());
		bookOptions = BookOptions.getBookOptions(book.getBookPath());

		ViewGroup rootView = (ViewGroup)viewPager.getRootView();
		this.fragmentAdapter  = new PageFragmentStatePagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(fragmentAdapter);
		viewPager.setOnPageChangeListener(this);

		// One page on each side is kept alive, so pageFragmentsHt normally holds up to three
		// fragments.
		viewPager.setOffscreenPageLimit(1);

		Boolean isComic = QBookApplication.getConfigManager().isComic();
		
		if (isComic) {
			//Disable swiping on comic books
			((QBookViewPager)this.viewPager).setIsScrollEnabled(false);
		}

		Intent intent = getIntent();
		// A relaunch after a language change passes these extras; RefreshPageNumber 7 selects
		// pager item 6, and without IsRefresh the pager stays on item 0.
		Boolean isRefresh = intent.getBooleanExtra("IsRefresh", false);
		int refreshPageNumber = intent.getIntExtra("RefreshPageNumber", 1);
		if (isRefresh) {
			Log.d("ItemChange", "1");
			viewPager.setCurrentItem(refreshPageNumber - 1);
		}

		hideNavigationArrows();

		// Same handling as the receiver built in loadPageWithNewLanguage, which replaces this one
		// on a language change.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String intentAction = intent.getAction();

				Page currentPage = null;


				Log.d("Gravity:", "**** Book pages: "+ book.getPages().size());


				if(pageNumber <= book.getPages().size())
					currentPage = book.getPages().get(pageNumber - 1);

				if (currentPage != null && isAutoPlay && !("QBookNotification.action.TextBlockFinishedPlaying" == intentAction || intentAction == "QBookNotification.action.VideoPlayerCompleted" || currentPage.isVideoPage())) {
					return;
				}
				if ("QBookNotification.action.VideoPlayerStopped" != intentAction && "QBookNotification.action.VideoPlayerCompleted" != intentAction)  {
					if (isAutoPlay == true && "QBookNotification.action.TextBlockFinishedPlaying" == intentAction) {
						if (reservedPageTurningRun != null) {
							handler.removeCallbacks(reservedPageTurningRun);
							reservedPageTurningRun = null;
						}

						reservedPageTurningRun = getPageTurnRunnable();

						boolean playOriginalAudio = false;

						playOriginalAudio = !PreferenceManager.getDefaultSharedPreferences(QbookMainActivity.this).getBoolean("Narration.UseMyNarration", false);  
						if (!playOriginalAudio) {
							File recordedAudioFile = getRecordedAudioFile();
							if (!recordedAudioFile.exists()) {
								playOriginalAudio = true;
							}
						}

						if (playOriginalAudio) {
							handler.postDelayed(reservedPageTurningRun, 1000);
						}

					} else if ("QBookNotification.action.MainActivityGoHome" == intentAction) {
						goHome();
					} else if ("QBookNotification.action.ActivityWindowWillOpen" == intentAction)  {
					} else if ("QBookNotification.action.UserTappedOnScreen" == intentAction && !isAutoPlay) {
						if (currentPage != null && QBookApplication.getConfigManager().isComic()) currentPage.ShowNextGroup();
					}
				} else {
					// On a video page, stop or completion moves on one page; elsewhere the start
					// times tell the page.
					if (currentPage != null && currentPage.isVideoPage()) {
						Log.d("ItemChange", "2");
						viewPager.setCurrentItem(pageNumber);
					} else {
						if (currentStartTimes == null) {
							return;
						}
						if ("QBookNotification.action.VideoPlayerCompleted" == intentAction) {
							Log.d("ItemChange", "3");
							viewPager.setCurrentItem(currentStartTimes.length - 1);
						} else {
							int position = intent.getIntExtra("VideoPlayer.Position", 0);

							int i = 0;
							int pageToMove = 1;
							while (i <= currentStartTimes.length-1) {
								int startTime = currentStartTimes[i];

								if (startTime > position) {
									pageToMove = i - 1;
									break;
								}

								if (i == currentStartTimes.length-1 && position >= startTime)
									pageToMove = currentStartTimes.length-1;


								i++;
							}
							final int finalPageToMove = pageToMove;
							reservedPageTurningRun = new Runnable() {
								@Override
								public void run() {
									Log.d("ItemChange", "4");
									viewPager.setCurrentItem(finalPageToMove);
									reservedPageTurningRun = null;
								}
							};

							handler.postDelayed(reservedPageTurningRun, 100);

							Log.d("QbookMainActivity", "Move PageViewer to position: "+ position);
						}
					}  
				}
			}
		};
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.TextBlockFinishedPlaying"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.MainActivityGoHome"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.ActivityWindowWillOpen"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.UserTappedOnScreen"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.VideoPlayerStopped"));

		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.VideoPlayerCompleted"));

		if (isComic) {
			// Initialize the sensor manager and accelerometer
			senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			senAccelerometer = senSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			senSensorManager.registerListener(this, senAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			compass = senSensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			orient = senSensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("custom-event-name"));

		
		// Each entry has the form "key|spacing", so "12|1.5" maps 12 to 1.5f. A malformed entry
		// throws and ends parsing, keeping the entries read before it.
		String[] customSpacingEntries =getResources().getStringArray(R.array.CustomSpacing);
		
		// Entries have the form "key|spacing"
		_customSpacingArray = new HashMap<Integer, Float>();
		try {
			for(String item : customSpacingEntries)
			{
				// The pipe is escaped because split takes a regular expression, where a bare pipe
				// means alternation.
				String[] splittedItem = item.split("\\|");
				_customSpacingArray.put(Integer.parseInt(splittedItem[0]), Float.parseFloat(splittedItem[1]));
			}
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Called when the reader's own recording finishes; it queues the next auto-play turn after 200
	 * ms, the step the TextBlockFinishedPlaying handler leaves out when a recording is in use.
	 */
	public void recordedAudioFinishedPlaying() {
		reservedPageTurningRun = getPageTurnRunnable();
		handler.postDelayed(reservedPageTurningRun, 200);
	}
	/**
	 * The runnable turns auto-play off on the book's last page instead of moving on, so auto-play
	 * never reaches the store page. Otherwise it selects item pageNumber, the next page:
	 * pageNumber 3 of 10 selects item 3, which is page 4.
	 */
	private Runnable getPageTurnRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				if (pageNumber == book.getPages().size()) {
					setAutoPlay(false);
				} else {
					Log.d("ItemChange", "5");
					viewPager.setCurrentItem(pageNumber);
				}
				reservedPageTurningRun = null;
			}
		};
	}
	
	public Drawer getDrawer()
	{
		return drawer;
	}
	
	/**
	 * While the drawer's menu or submenu is open, back is consumed here and does not leave the
	 * activity.
	 */
	@Override
    public void onBackPressed() {
        if (!drawer.isMenuOrSubMenuOpen())
        {
            super.onBackPressed();
        }
    }
	
	public void navigateLeft()
	{
		if (mediaController != null)  {
			mediaController.hide();
		}
		
		
		// Page 1 has nothing to its left. The field changes before the pager moves, so pageNumber
		// 3 becomes 2 and item 1 is selected.
		if (pageNumber > 1)
		{
			Log.d("ItemChange", "6");
			pageNumber -= 1;
			viewPager.setCurrentItem(pageNumber -1);
			hideNavigationArrows();
		}
	}
	
	public void navigateRight()
	{
		if (mediaController != null)  {
			mediaController.hide();
		}
		// The store page counts too: with 12 pages and a store page, the reader can move up to
		// page 13 (item 12) and stops there.
		int totalPages = book.getPages().size();
		Boolean hasPlayStorePage = QBookApplication.getConfigManager().hasPlayStorePage();
		if(hasPlayStorePage)
			totalPages += 1;
		
		if (pageNumber < totalPages)
		{
			Log.d("ItemChange", "7");
			pageNumber += 1;
			viewPager.setCurrentItem(pageNumber -1);
			hideNavigationArrows();
		}
	}
	
	
	private ActionBarDrawerToggle mDrawerToggle;
	Animation fadeInAnimation;

	/**
	 * Non-comic books never show the arrows. Comic books hide the right arrow and show the fading
	 * left one only past page 1; showRightArrow reveals the right arrow later.
	 */
	public void hideNavigationArrows()
	{
		Boolean isComic = QBookApplication.getConfigManager().isComic();
		if (!isComic) {
			rightArrow.setVisibility(View.INVISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
		} else {
			rightArrow.clearAnimation();
			rightArrow.setVisibility(View.INVISIBLE);
			
			if (pageNumber > 1) {
				leftArrow.startAnimation(fadeInAnimation);
				leftArrow.setVisibility(View.VISIBLE);
			} else {
				leftArrow.clearAnimation();
				leftArrow.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Treats the left arrow as hideNavigationArrows does. For comic books it also shows the right
	 * arrow while a later page exists, the store page included, so with 12 pages and a store page
	 * it shows on pages 1 to 12.
	 */
	public void showRightArrow()
	{
		Boolean isComic = QBookApplication.getConfigManager().isComic();
		if (!isComic) {
			rightArrow.setVisibility(View.INVISIBLE);
			leftArrow.setVisibility(View.INVISIBLE);
		} else {
			if (pageNumber > 1) {
				leftArrow.startAnimation(fadeInAnimation);
				leftArrow.setVisibility(View.VISIBLE);
			} else {
				leftArrow.clearAnimation();
				leftArrow.setVisibility(View.INVISIBLE);
			}
			
			int totalPages = book.getPages().size();
			Boolean hasPlayStorePage = QBookApplication.getConfigManager().hasPlayStorePage();
			if(hasPlayStorePage)
				totalPages += 1;
			
			if (pageNumber < totalPages) {
				rightArrow.startAnimation(fadeInAnimation);
				rightArrow.setVisibility(View.VISIBLE);
			} else {
				rightArrow.clearAnimation();
				rightArrow.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Returns the end of the timing with the latest start across the page's elements, times 1000
	 * and rounded. Starts 0.5 (duration 2) and 3.0 (duration 1.25) give 3.0 + 1.25 = 4.25, so
	 * 4250. A start must be strictly greater to win, so a page whose timings all start at 0
	 * returns 0.
	 */
	public int getCurrentPageDuration() {
		Page page = this.book.getPages().get(pageNumber - 1);
		double start = 0;
		double end = 0;
			if (page == null || page.getElements() == null)
				return (int)end;
			
			for (Element element : page.getElements()) {
				List<TextTiming> timings = element.getTextTimings();
				if (timings == null)
					continue;
				
				for (TextTiming timing : timings) {
					if (timing.getStart() > start) {
						start = timing.getStart();
						end = timing.getStart() + timing.getDuration();
					}
				}
			}
		
		return (int)Math.round(1000 * end);
	}
	
	private Button buttonPlay;
	private Button buttonSettings;
	private Button buttonSignVideos;
	private Button buttonLanguage;
	private Button minimizeButton;
	/**
	 * Start times of the chosen sign video, entry i for pager item i; null until a sign video is
	 * played.
	 */
	private int[] currentStartTimes;
	private Element floatVideoElement;
	private VideoView floatVideoView;
	private ResizeAnimation floatViewMinimizeAnimation;
	private FrameLayout frameLanguage;

	/**
	 * A null view is ignored and the previous one kept; the activity becomes the view's prepared
	 * listener, so onPrepared runs for each source set on it.
	 */
	public void setFloatVideoView(VideoView floatView) {
		if (floatView != null) {
			this.floatVideoView = floatView;
			this.floatVideoView.setOnPreparedListener(this);
		}
	}
	
	public void setFloatVideoElement(Element element) {
		this.floatVideoElement = element;
	}

	public void setFloatViewMinimizeAnimation(
			ResizeAnimation floatViewMinimizeAnimation) {
		this.floatViewMinimizeAnimation = floatViewMinimizeAnimation;
	}

	/**
	 * Takes the float video, view and animation from the current page fragment when there is one,
	 * then toggles. A collapsed view expands and plays, and an expanded one collapses and pauses.
	 * With no fragment found, the animation must already be known from an earlier call.
	 */
	public void minimizeMaximizeFloatView(Button minimizeButton) {
		PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
		if (fragment != null) {
			this.floatVideoElement = fragment.getFloatElement(); 
			this.floatViewMinimizeAnimation = fragment.getFloatViewMinimizeAnimation();
			this.floatVideoView = fragment.getFloatVideoView();
		}
		
		// Kept so that onPrepared can switch this same button's image back when it expands the
		// view.
		this.minimizeButton = minimizeButton;
		if (this.floatViewMinimizeAnimation.getIsCollapsed()) {
			this.floatViewMinimizeAnimation.expand();
			minimizeButton.setBackgroundResource(R.drawable.sign_language_minimise_button);
			if (floatVideoView != null)
				floatVideoView.start();
		} else {
			this.floatViewMinimizeAnimation.collapse();
			minimizeButton.setBackgroundResource(R.drawable.sign_language_maximise_button);
			if (floatVideoView != null)
				floatVideoView.pause();
		}
	}
	
	public Element getFloatVideoElement() {
		return this.floatVideoElement;
	}

	/**
	 * Inflates the top menu into rootView and wires its buttons: home, auto-play, sign videos,
	 * recording, settings, language and the parents' document. Each popover takes this activity as
	 * delegate, so popoverViewWillDismiss clears the button selection.
	 */
	private void initQBookMenu(final Context context, final ViewGroup rootView) {
		LayoutInflater layoutInflater = getLayoutInflater();
		layoutInflater.inflate(R.layout.menu, rootView);

		this.uiMenu = (ViewGroup)findViewById(R.id.uiMenu);
		this.uiMenuVisibility = View.GONE; // Not visible by default
		Log.d("QBOOK_D","uiMenuY:"+this.uiMenu.getY());
		// The hidden menu sits 90 dp above the top, for example -180 px at density 2.
		this.uiMenuGonePos = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -90, getResources().getDisplayMetrics()); 
		this.uiMenuVisiblePos = 0;

		Button handleButton = (Button)findViewById(R.id.handleButton);
		handleButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}			
		});

		Button homeButton = (Button)findViewById(R.id.homeBtn);
		homeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				goHome();
			}			
		});

		buttonPlay = (Button)findViewById(R.id.startStopBtn);
		// Books whose filter options lack auto-play keep the play button disabled.
		if (!filterOptions.getHasAutoPlay())
			buttonPlay.setEnabled(false);
		buttonPlay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				playButtonPressed();
			}			
		});

		buttonSignVideos = (Button)findViewById(R.id.startVideoBtn);
		buttonSignVideos.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Rows follow a fixed order, US then Australian then New Zealand, each present
				// only when the configuration has that video.
				final ArrayList<SignVideo> videos = new ArrayList<SignVideo>();
				
				Boolean hasNZVideo = QBookApplication.getConfigManager().hasNZVideo();
				Boolean hasUSVideo = QBookApplication.getConfigManager().hasUSVideo();
				Boolean hasAUVideo = QBookApplication.getConfigManager().hasAUVideo();
				
				if (hasUSVideo)
			    	videos.add(new SignVideo("American Sign Language", "videoUS.mp4", R.drawable.us_flag));
				if (hasAUVideo) 
			    	videos.add(new SignVideo("Australian Sign Language", "videoAU.mp4", R.drawable.au_flag));
				if (hasNZVideo) 
				    videos.add(new SignVideo("New Zealand Sign Language", "MOE0001_sign.m4v", R.drawable.nz_flag));

				final VideoListPopover poView = new VideoListPopover(context, R.layout.video_list);
				poView.setDelegate(QbookMainActivity.this);
				LinearLayout mainLayout = ((LinearLayout) poView.getViewToEnclose().findViewById( R.id.root_linearlayout));
				LayoutInflater vi = getLayoutInflater(); 
				for(int i = 0; i < videos.size(); i++){
					final SignVideo video = videos.get(i);
					View newView = vi.inflate(R.layout.videorowlayout, mainLayout, false);

					TextView txtListItem = (TextView)newView.findViewById(R.id.listitem_text);
					ImageView imageFlag = (ImageView)newView.findViewById(R.id.image_flag);

					if(txtListItem != null ) {
						txtListItem.setText(video.getLanguage());              
					}
					// The first row gets the top background, the last row the bottom one and the
					// others the middle one; a single row counts as the first.
					if(i == 0)
						newView.setBackgroundResource((R.drawable.bg_list_top));
					else if(i == videos.size() - 1)
						newView.setBackgroundResource((R.drawable.bg_list_bottom));
					else
						newView.setBackgroundResource((R.drawable.bg_list_item));
					if(imageFlag != null) {
						imageFlag.setImageResource(video.getIcon()); 
					}

					Button playVideoBtn = (Button)newView.findViewById(R.id.playVideoBtn);
					playVideoBtn.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							Resources res = getResources(); 
							String[] startTimesString = null;

							// The start times follow the row's language name, which is one of the
							// three names added above, so one branch always sets them.
							if(video.getLanguage().equals("New Zealand Sign Language"))
							{
								startTimesString = QBookApplication.getConfigManager().NZSignVideoStartTimes();
							}
							if(video.getLanguage().equals("Australian Sign Language"))
							{
								startTimesString = QBookApplication.getConfigManager().AUSignVideoStartTimes();
							}
							if(video.getLanguage().equals("American Sign Language"))
							{
								startTimesString = QBookApplication.getConfigManager().USSignVideoStartTimes();
							}

							// The video starts at the offset of the page being read.
							currentStartTimes = convert(startTimesString); 
							playVideo(video.getVideoName(), pageNumber, currentStartTimes);

						}			
					});

					mainLayout.addView(newView);
				}

				// Rows are 48 dp high and at most five are counted: three videos give 144 dp and
				// seven give 240 dp, in a popover 320 dp wide.
				int popMultiply = videos.size();
				if(popMultiply > 5)
				{
					popMultiply = 5;
				}

				int height = popMultiply * 48;

				float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
				float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

				poView.setContentSizeForViewInPopover(new Point((int) w, (int) h));
				poView.showPopoverFromRectInViewGroup(rootView, VideoListPopover.getFrameForView(buttonSignVideos), 1, true);			
				poView.init(pageNumber);
			}			
		});

		Button recordButton = (Button)findViewById(R.id.recordBtn);
		if (!bookOptions.getHasRecording())
			recordButton.setEnabled(false);
		recordButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
			}			
		});

		buttonSettings = (Button)findViewById(R.id.settingsBtn);
		buttonSettings.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final OptionsPopover poView = new OptionsPopover(context, R.layout.options);
				buttonSettings.setSelected(true);

				float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
				float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, getResources().getDisplayMetrics());

				poView.setContentSizeForViewInPopover(new Point((int) w, (int) h));
				poView.setDelegate(QbookMainActivity.this);
				poView.showPopoverFromRectInViewGroup(rootView, OptionsPopover.getFrameForView(buttonSettings), 1, true);			
				// Shows the app version, the book version in parentheses and the target device
				// string.
				poView.init(getVersion() + "(" + book.getVersionName() + ") " + getString(R.string.target_device));
				
				try {
					// Hides the sound switch and its title when the configuration turns the sound
					// button off. Any exception, such as a missing view, is swallowed so the
					// popover still opens.
					Boolean showSoundButton = QBookApplication.getConfigManager().showSoundButton();
					if(!showSoundButton)
					{
						FrameLayout soundSwitch = (FrameLayout)poView.findViewById(R.id.soundSwitch);
						TextView soundTitle = (TextView) poView.findViewById(R.id.soundTitle);
						soundSwitch.setVisibility(View.GONE);
						soundTitle.setVisibility(View.GONE);
					}
				
				} catch (Exception e) {
					
				}

			}			
		});

		Boolean showMultiLanguageButton = QBookApplication.getConfigManager().showMultiLanguageButton();

		this.frameLanguage = (FrameLayout)findViewById(R.id.languageFrame);
		buttonLanguage = (Button)findViewById(R.id.languageBtn);
		if (!showMultiLanguageButton)
			frameLanguage.setVisibility(View.GONE);	
		else
			frameLanguage.setVisibility(View.VISIBLE);	
		
		if (buttonLanguage != null) {
			buttonLanguage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					buttonLanguage.setSelected(true);
					final ArrayList<Language>  languages = new ArrayList<Language>();
					// The language list is read from the book database on every click; the cursor
					// is closed in finally and the database after it.
					SQLiteDatabase db = SQLiteDatabase.openDatabase(book.getBookPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					Cursor cursor = db.rawQuery(LANGUAGES_SQL, null);
					try {
						while (cursor.moveToNext()) {
							int i = 0;
							String name = cursor.getString(i++);
							String description = cursor.getString(i);
							languages.add(new Language(name, description));
						}
					} finally {
						cursor.close();
					}

					db.close();

					final VideoListPopover poView = new VideoListPopover(context, R.layout.video_list);
					poView.setDelegate(QbookMainActivity.this);
					LinearLayout mainLayout = ((LinearLayout) poView.getViewToEnclose().findViewById( R.id.root_linearlayout));
					LayoutInflater vi = getLayoutInflater(); 
					for(int i = 0; i < languages.size(); i++){
						final Language language = languages.get(i);
						View newView = vi.inflate(R.layout.languagerowlayout, mainLayout, false);

						TextView txtListItem = (TextView)newView.findViewById(R.id.listitem_text);
						TextView selectedMark = (TextView)newView.findViewById(R.id.selectedMark);
						// The row of the language in use gets the selected mark.
						if(language.getName().equals(QbookMainActivity.currentLanguage))
						{
							selectedMark.setVisibility(View.VISIBLE);
						}

						if(txtListItem != null ) {
							txtListItem.setText(language.getDiscription());              
						}

						if(i == 0)
							newView.setBackgroundResource((R.drawable.bg_list_top));
						else if(i == languages.size() - 1)
							newView.setBackgroundResource((R.drawable.bg_list_bottom));
						else
							newView.setBackgroundResource((R.drawable.bg_list_item));


						Button changeLanguageBtn = (Button)newView.findViewById(R.id.changeLanguageBtn);
						changeLanguageBtn.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								changeLanguage(language.getName());
							}			
						});

						mainLayout.addView(newView);
					}

					// Sized like the sign-video list, at 48 dp per row for at most five rows.
					int popMultiply = languages.size();
					if(popMultiply > 5)
					{
						popMultiply = 5;
					}

					int height = popMultiply * 48;

					float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());
					float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());

					poView.setContentSizeForViewInPopover(new Point((int) w, (int) h));
					poView.showPopoverFromRectInViewGroup(rootView, VideoListPopover.getFrameForView(buttonLanguage), 1, true);			
					poView.init(pageNumber);
				}			
			});
		}
		

		Button parentsButton = (Button)findViewById(R.id.parentsBtn);
		parentsButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				OpenPDF();
			}			
		});
	}
	
	/**
	 * Only code 201 is handled here. A grant repeats startRecording, which now passes its
	 * permission check, while a refusal or an empty result shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String[] permissions, int[] grantResults) {
		switch (requestCode) {
	    case REQUEST_RECORD_AUDIO_PERMISSION_START_RECORDING:
	    	// If request is cancelled, the result arrays are empty.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	startRecording(); 
	        	
	        } else {
	        	Toast.makeText(QbookMainActivity.this, "You need to give permission in order to record your own audio!", Toast.LENGTH_LONG).show();	  
	        }
	        return;
	    }
	}
	
	/**
	 * Without microphone access it asks again under code 201 and returns, and
	 * onRequestPermissionsResult carries on after the answer. With access it reveals all group
	 * items of the page and opens RecordActivity for the current page number.
	 */
	public void startRecording() {
		if (ContextCompat.checkSelfPermission(QbookMainActivity.this, Manifest.permission.RECORD_AUDIO) 
                 != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(QbookMainActivity.this,
								new String[]{Manifest.permission.RECORD_AUDIO},
								REQUEST_RECORD_AUDIO_PERMISSION_START_RECORDING);
				}	
				else {
					showAllGroupItems();
					Intent intent = new Intent(this, RecordActivity.class);
					intent.putExtra("QBookNotification.param.PageNumber", pageNumber);
					startActivity(intent);
				}
	}
	
	/**
	 * The file is looked up in the expansion-file save directory; setting the path starts
	 * preparation, which leads to onPrepared. Without a float view nothing happens.
	 */
	public void playPartialVideo(String fileName) {
		String videoPath = Helpers.getSaveFilePath(this) + "/" + fileName;
		
		if (floatVideoView != null) {
			floatVideoView.setVideoPath(videoPath);
		}
	}
	public void playButtonPressed() {
		startStopAutoPlay();
	}
	
	/**
	 * Acts only while canStop is true; it stops the shared foreground player and turns auto-play
	 * off, which also cancels a queued turn.
	 */
	public void stopButtonPressed() {
		if (this.canStop) {
			MediaPlayer mp = AudioPlayer.getSharedForegroundPlayer();
			mp.stop();
			setAutoPlay(false);
		}
	}
	
	@Override
	public void popoverViewWillDismiss(PopoverView view) {
		// Assumes initQBookMenu has set the settings and sign-video buttons; the language button
		// may be missing from the layout, so it is checked.
		buttonSettings.setSelected(false);
		buttonSignVideos.setSelected(false);
		
		if (buttonLanguage != null)
			buttonLanguage.setSelected(false);
	}
	
	/**
	 * Saved with commit, so the value read back right after is the new one. In chapter mode the
	 * reload starts at page 1.
	 */
	public void changeLanguage(String newLanguageName) {
		
		Log.d("Avery", "New Lang:   " + newLanguageName);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("Main.CurrentLanguage", newLanguageName);
		editor.commit();
		
		
		String language = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
		
		Log.d("Avery", "Language saved:   " + language);
		
		currentLanguage = language;

		Intent i = getBaseContext().getPackageManager().
				getLaunchIntentForPackage(getBaseContext().getPackageName());
		i.putExtra("IsRefresh", true);
		
		Boolean useChapterInsteadOfLanguage = QBookApplication.getConfigManager().useChapterInsteadOfLanguage();
		if(useChapterInsteadOfLanguage)
		{
			pageNumber = 1;
		}
		
		// The current activity is rebuilt for the new language instead of being restarted.
		loadPageWithNewLanguage(pageNumber);
	}
	
	/**
	 * Plays the first asset that qualifies: outside sign-language mode that is simply the first
	 * asset, and in sign-language mode the first whose additional info is "main_video". Playback
	 * is posted to the UI thread because playPartialVideo touches the view.
	 */
	public void playMainVideo(){
		
		if (floatVideoElement != null) {
			for (Asset asset : floatVideoElement.getAssets()) {
				// && binds tighter than ||, so the test reads as (main_video and sign mode) or not
				// sign mode.
				if (asset.getAdditionalInfo() != null && asset.getAdditionalInfo().equals("main_video") && filterOptions.getIsSignLanguageMode() || !filterOptions.getIsSignLanguageMode()) {
					final String videoName = asset.getFilename();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							playPartialVideo(videoName);
						}
					});
					break;
				}
			}
		}
	}
	
	/**
	 * Adds a 120 dp thumbnail strip to rootView just below the visible area and fills it from the
	 * book database. With a usable height of 1600 px at density 2, the hidden top margin is 1600
	 * and the shown one is 1600 - 240 = 1360.
	 */
	private void initPageThumbMenu(Context context, ViewGroup rootView) {
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		params.topMargin = this.usableHeight;
		this.thumbMenuGonePos = params.topMargin;
		this.thumbMenuVisiblePos = this.thumbMenuGonePos - params.height;

		ViewGroup menu = new FrameLayout(context);
		menu.setBackgroundResource(R.drawable.bottom_menu_background_shape);
		this.pageThumbsMenu = menu;
		this.listView = new HorizontalListView(context, null);
		this.listView.setSelection(0);
		this.pageThumbsMenu.addView(this.listView);
		rootView.addView(menu, params);
		this.listView.setOnItemClickListener(this);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(book.getBookPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = getThumbSQLCursor(db);
		PageThumbsAdapter adapter = new PageThumbsAdapter(context, cursor);
		this.listView.setAdapter(adapter);
		// The adapter keeps using the cursor, so the database stays open.
	}

	public void showFullScreenImage(Asset imgAsset, Asset audioAsset) {
		final Dialog dialogIV = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialogIV.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogIV.setContentView(R.layout.fullscreen_dialog);
		dialogIV.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));  
		TouchImageView img = (TouchImageView) dialogIV.findViewById(R.id.imgDisplay);
		img.setVisibility(View.INVISIBLE);
		ImageView btnClose = (ImageView) dialogIV.findViewById(R.id.btnClose);
 
		if (imgAsset != null) {
			img.setVisibility(View.VISIBLE);
			Bitmap imageDisplay = imgAsset.getBitmap();
			img.setImageBitmap(imageDisplay);
		}
		final MediaPlayer player = AudioPlayer.getSharedForegroundPlayer();
		if (audioAsset != null) {
			String authority = this.getPackageName();
			final Uri uri = Uri.parse("content://" +authority+ book.getBookPath() + "?id=" + audioAsset.getId());
			if (player != null) {
				try {
					// setDataSource needs the shared player to be idle; the close button resets it
					// so that the next call can set a source again.
					player.setDataSource(this, uri);
					player.setLooping(false);
					player.prepare();
					player.setVolume(100.0f, 100.0f);
					player.seekTo(0);
					player.start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (btnClose != null) {
		    btnClose.setOnClickListener(new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
		    		// The player is reset on close whether or not any audio was given.
		    		if (player.isPlaying()) {
		    			player.stop();
		    		}
		    		player.reset();
		    		dialogIV.dismiss();
		 
				}
		    });
		}

		dialogIV.show();
	 
	}
	
	/**
	 * Shows the tutorial dialog while "Welcome.ShowWelcomeScreen" is true or unset. Any dismissal,
	 * by the close button or otherwise, writes false, so the dialog is not shown again.
	 */
	private void showTutorial(){
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Boolean showTutorial = settings.getBoolean("Welcome.ShowWelcomeScreen", true);
		if (showTutorial) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.tutorial_new);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	 
			ImageView dialogButton = (ImageView) dialog.findViewById(R.id.btnClose);
			// if button is clicked, close the custom dialog
			dialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("Welcome.ShowWelcomeScreen", false);
					editor.commit();
				}
			});
	 
			dialog.show();
		}
	}

	@SuppressWarnings("deprecation")
	@Subscribe
	public void drawerDidClose(DrawerClosedEvent e)
	{
	}
	
	/**
	 * Opens PaintActivity for the book, sized 1024 by 768 when the display is wider than tall and
	 * 768 by 1024 otherwise. Auto-play stops first and this activity is stored in the application
	 * under "QBookApplication". ActivityWindowWillOpen is broadcast before the new activity
	 * starts, and this activity's receiver takes no action on it.
	 */
	@SuppressWarnings("deprecation")
	public void openPaintMode() {
		
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		Boolean isLandscape = (dm.widthPixels > dm.heightPixels);
		
		Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
		if (!isLandscape) { 
		}

		setAutoPlay(false);
		intent.putExtra("bookPath", book.getBookPath());
		intent.putExtra("scaleFactor", book.getScaleFactor());
		intent.putExtra("loadFromAssets", false);
		if (isLandscape) {
			intent.putExtra("sketchWidth", 1024.0);
			intent.putExtra("sketchHeight", 768.0);
		} else {
			intent.putExtra("sketchWidth", 768.0);
			intent.putExtra("sketchHeight", 1024.0);
		}

		((QBookApplication)getApplication()).addAttribute("QBookApplication", this);

		Intent windowWillOpen = new Intent("QBookNotification.action.ActivityWindowWillOpen");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(windowWillOpen);

		this.startActivity(intent);
	}
	
	/**
	 * Stores the flag, locks swiping during auto-play for non-comic books, and broadcasts
	 * AutoPlayTurnedOn or AutoPlayTurnedOff with the page number and the flag. Turning auto-play
	 * off also removes the queued page turn. Comic books stay unswipeable either way.
	 */
	private void setAutoPlay(boolean autoplay) {
		this.isAutoPlay = autoplay;
		ViewGroup rootView = (ViewGroup)viewPager.getRootView();

			Boolean isComic = QBookApplication.getConfigManager().isComic();
			if (!isComic)
				((QBookViewPager)this.viewPager).setIsScrollEnabled(!autoplay);

		String intentAction;
		if (this.isAutoPlay) {
			intentAction = "QBookNotification.action.AutoPlayTurnedOn";
		} else {
			if (reservedPageTurningRun != null) {
				handler.removeCallbacks(reservedPageTurningRun);
				reservedPageTurningRun = null;
			}
			intentAction = "QBookNotification.action.AutoPlayTurnedOff";
		}
			
		
		Intent intent = new Intent(intentAction);
		intent.putExtra("QBookNotification.param.PageNumber", pageNumber);
		intent.putExtra("QBookNotification.param.IsAutoPlayOn", isAutoPlay);
		
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Does nothing when the current item has no page fragment, as on the store page.
	 */
	public void showAllGroupItems()
	{
		PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
		if(fragment!=null && fragment.getPage()!=null)
			fragment.getPage().showAllItems();
	}

	private void startStopAutoPlay() {
		if (isAutoPlay) {
			Log.i("QbookMainActivity", "stop AutoPlay");
			setAutoPlay(false);
		} else {

			setAutoPlay(true);
		}	
	}

	/**
	 * Clears the current activity in the application, stops the comic sensors and turns auto-play
	 * off before pausing; senSensorManager exists only for comic books, which matches the isComic
	 * check.
	 */
	@Override
	protected void onPause() {
		Boolean isComic = QBookApplication.getConfigManager().isComic();

		QBookApplication.setCurrentActivity(null);

		if (isComic) {
			senSensorManager.unregisterListener(this);
		}

		if (isAutoPlay) {
			setAutoPlay(false);
		}
		
		super.onPause();
	}
	
	/**
	 * The position comes from the drawer's thumbnail list and is used directly as a 0-based pager
	 * item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("QbookMainActivity", "Open page position " + position + "     id: "+id);
		goToPage(position);
	}
	
	/**
	 * Selecting the current item again is skipped, so no page callbacks fire.
	 */
	public void goToPage(int page)
	{
		int index = page;
		if (index != viewPager.getCurrentItem()) {
			Log.d("ItemChange", "8");
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

		private boolean appIsInLandscapeMode() {
			Configuration config = getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

	private BroadcastReceiver broadcastReceiver;

	/**
	 * Registers the activity as current again, re-registers the comic sensors at game rate, dims
	 * the system bars and lets the current page fragment load. Any exception relaunches the app
	 * through its launch intent with CLEAR_TOP.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//Get current activity
		QBookApplication.setCurrentActivity(this);
		
		Boolean isComic = QBookApplication.getConfigManager().isComic();

		if (isComic) {
			senSensorManager.registerListener(this, senAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			senSensorManager.registerListener(this, compass,
					SensorManager.SENSOR_DELAY_GAME);
			senSensorManager.registerListener(this, orient,
					SensorManager.SENSOR_DELAY_GAME);
		}
		
		try {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE);

			if (pageFragmentsHt != null) {
				PageFragment currentFragment = pageFragmentsHt.get(viewPager.getCurrentItem());
				
				if (currentFragment != null) {
					currentFragment.startLoadingIfRequired();
				} else {
					Log.i("QBOOK_I", "onResume Null!!!??? " + pageFragmentsHt);
				}
			}
			
			
		} catch (Exception ex) {
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		if (pageFragmentsHt != null) {
			PageFragment currentFragment = pageFragmentsHt.get(viewPager.getCurrentItem());
			if (currentFragment != null) {
				currentFragment.startLoadingIfRequired();
			} else {
				Log.i("QBOOK_I", "onRestart Null!!!??? " + pageFragmentsHt);
			}
		}
	}

	/**
	 * Unregisters both receivers and the drawer's, resets every audio player, and calls onDestroy
	 * on each fragment still in pageFragmentsHt. Failures are only logged, so one fragment's error
	 * does not stop the rest.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		if (drawer != null) drawer.destroyBroadcastReceiver();

		AudioPlayer.resetAll();
		QBookApplication.setCurrentActivity(null);
		Iterator<Integer> myVeryOwnIterator = pageFragmentsHt.keySet().iterator();

		while(myVeryOwnIterator.hasNext()) {
			Integer key = myVeryOwnIterator.next();
			PageFragment fragment = pageFragmentsHt.get(key);

			if (fragment != null) {
				try {
					fragment.onDestroy();
				} catch(Exception ex) {
					Log.d("QbookMainActivity", "Error destroying fragment: "+ ex.getMessage());
				}
			}
		}
	}

	/**
	 * Consumes every touch on the views it is attached to, after logging the coordinates.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("QbookMainActivity", "View touched: X-Y:"+event.getX()+"-"+event.getY());
		return true;
	}
	
	/**
	 * Runs once the current page has loaded during auto-play, after taking over the fragment's
	 * float video. Pages with audio text views get an AutoPlayTurnedOn broadcast for their number.
	 * Otherwise the last book page ends auto-play, any other non-video page turns after two
	 * seconds, and video pages wait for the video notifications.
	 */
	public void performAutoLoadPageScrolledTasks() {


		if (pageNumber == 23) {
			Log.d("ItemChange", "9");
		}
		PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
		if (fragment != null) {
			this.setFloatVideoElement(fragment.getFloatElement());
			this.setFloatVideoView(fragment.getFloatVideoView());
		}
		
		if (fragment.getPage()!=null)
			fragment.getPage().showAllItems();
		ArrayList<AudioTextView> viewList = fragment.getTotalAudioViews();
		if(viewList!= null && viewList.size() > 0) {
			Intent intent = new Intent("QBookNotification.action.AutoPlayTurnedOn");
			intent.putExtra("QBookNotification.param.PageNumber", pageNumber);
			intent.putExtra("QBookNotification.param.IsAutoPlayOn", isAutoPlay);
			
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else {
			if (book.getPages().size() == pageNumber) {
				setAutoPlay(false);
			} else {
				Page page =  book.getPages().get(pageNumber - 1);
				if (!page.isVideoPage()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("ItemChange", "9");
							viewPager.setCurrentItem(pageNumber);
						}
					}, 2000);
				}
			}
		}
	}
	
	/**
	 * Counts the checks made by scheduleAutoLoadTaks; onPageScrolled resets it to 0.
	 */
	int totalAttemptsToLoadTasks = 0;
	
	/**
	 * Checks every 500 ms whether the current fragment has loaded, then runs the auto-play tasks.
	 * Starting from 0, the count reaches 11 after eleven checks, about 5.5 s, and then no further
	 * check is queued.
	 */
	public void scheduleAutoLoadTaks() {
		if (totalAttemptsToLoadTasks <= 10) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					totalAttemptsToLoadTasks++;
					PageFragment pageFragment = pageFragmentsHt.get(viewPager.getCurrentItem());
					if (pageFragment.getLoaded()) {
						performAutoLoadPageScrolledTasks();
					} else {
						scheduleAutoLoadTaks();
					}
				}
			}, 500);
		}
	}

	/**
	 * Called repeatedly while the pager moves and again once it rests with offset 0. Each call
	 * stops all playing fragment videos and the float video, and blocks stopping. When the pager
	 * rests on the item matching pageNumber, it resets the page's inputs outside auto-play or
	 * starts the auto-play tasks during it. It also restores the float video and the arrows.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		if (mediaController != null)  {
			mediaController.hide();
		}
		
		if (PageFragment.media_Controller != null)  {
			PageFragment.media_Controller.hide();
		}
		
		List<Integer> list;
		list = Collections.list(pageFragmentsHt.keys());
		
		
		for (int key: list) {
			PageFragment fragment = pageFragmentsHt.get(key);
			if (fragment != null && fragment.video_player_view != null) {
				 if (fragment.video_player_view.isPlaying()) {
					 fragment.video_player_view.stopPlayback();
				 }
			}
		}
		
		setCanStop(false);

		Log.i("QbookMainActivity", "on Page scrolled: " + position + ", " + positionOffset + ", " + positionOffsetPixels+" isAutoPlay:"+isAutoPlay+" pageNumber:"+pageNumber);

		if (floatVideoView != null) {
			floatVideoView.stopPlayback();
		}

		
		// The play-store page, past the book's pages, has no page fragment to reset.
		if (!isAutoPlay && pageNumber <= book.getPages().size() && (position == pageNumber - 1 && positionOffset == 0 && positionOffsetPixels == 0)) {
			// Reset the text fields and audio text views of the page
			PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
			ArrayList<AudioTextView> viewList = fragment.getTotalAudioViews();
			
			// Clear the edit texts when no "Textbox-" preference is stored
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			Map<String, ?> prefsMap = sharedPreferences.getAll();
			boolean prefExists = false;
			
			for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
			    if (entry.getKey().contains("Textbox-")) {
			    	prefExists = true;
			    	break;
			    }
			}

			if (!prefExists) {
				List<EditText> editList = fragment.getEditTexts();

				for (EditText editText: editList) {
					editText.setText("");
					editText.setEnabled(true);
				}
			}
			
			// Only views with field replacements are rebuilt: spans and animations are cleared and
			// initView sets them up again.
			for (AudioTextView audioTextView: viewList) {
				if (audioTextView.hasFieldReplacement()) {
					audioTextView.clearSpans();
					audioTextView.clearAnimation();
					audioTextView.stopTextAnimation();
					audioTextView.initView();
				}
			}
		}
	
		// During auto-play a loaded fragment runs its tasks at once; otherwise the retry count
		// restarts at 0 and scheduleAutoLoadTaks polls.
		if (isAutoPlay && (position == pageNumber - 1 && positionOffset == 0 && positionOffsetPixels == 0)) {
			PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
			
			if (fragment.getLoaded()) {
				performAutoLoadPageScrolledTasks();
			} else {
				totalAttemptsToLoadTasks = 0;
				scheduleAutoLoadTaks();
			}
		}
		

		// Rewinding the float video and refreshing its references from the fragment lets
		// playMainVideo start the new page's main video.
		if (position == pageNumber-1 && positionOffset == 0) {
			if (floatVideoView != null) {
				try {
					floatVideoView.seekTo(0);
				} catch(Exception ex) {
					
				}
			}
			
			PageFragment fragment = pageFragmentsHt.get(viewPager.getCurrentItem());
			hideNavigationArrows();
			if (fragment != null) {
				this.setFloatVideoElement(fragment.getFloatElement());
				this.setFloatVideoView(fragment.getFloatVideoView());
				
				// Comic pages reset their view groups only outside auto-play.
				if (fragment.getPage()!= null && !isAutoPlay && QBookApplication.getConfigManager().isComic()) {
					fragment.getPage().resetViewGroups();
				}
				
				this.floatViewMinimizeAnimation = fragment.getFloatViewMinimizeAnimation();
				
				if (this.floatVideoElement != null && this.floatVideoView != null) {
					playMainVideo();
				}
			}
		}
	}
	
	/**
	 * Before Honeycomb the keyboard is hidden with the given view's token. Later versions use the
	 * focused view's token, when there is one, with HIDE_NOT_ALWAYS. The view loses focus either
	 * way.
	 */
	public void hideSoftKeyboard(View view){
		if (view != null) {
	    InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(inputMethodManager != null){
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	    	} else {
	    		if (getCurrentFocus() != null)
	    			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    		
	    		view.clearFocus();
	    	}
	    	
	    	view.clearFocus();
	    }
		}
	}


	/**
	 * Turns the 0-based page into pageNumber, so selecting item 4 gives page 5. When the number
	 * changed, it broadcasts PageChanged with the new number before storing it, then moves the
	 * drawer's thumbnail selection to the same position.
	 */
	@Override
	public void onPageSelected(int page) {
		
		
		Log.i("QbookMainActivity", "onPageSelected: "+ page);
		
		hideSoftKeyboard(this.viewPager);

		int arrayPosition = page;
		int newPageNumber = arrayPosition + 1;

		if (newPageNumber != pageNumber) {
			Log.i("QbookMainActivity", "Page Changed from " + pageNumber + " to " + newPageNumber);

			Intent intent = new Intent("QBookNotification.action.PageChanged");
			intent.putExtra("QBookNotification.param.PageNumber", newPageNumber);
			intent.putExtra("QBookNotification.param.IsAutoPlayOn", isAutoPlay);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			pageNumber = newPageNumber;	
			
			
			
			if (drawer.getThumbNailListView().getSelectedItemPosition()!= arrayPosition)
			{
				drawer.getThumbNailListView().setSelection(arrayPosition);
				((PageThumbsAdapter)drawer.getThumbNailListView().getAdapter()).setSelectedItem(arrayPosition);
				((PageThumbsAdapter)drawer.getThumbNailListView().getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * A drag blocks stopping, ends auto-play and broadcasts TextBlockFinishedPlaying; auto-play is
	 * already off by then, so this activity's receiver queues no turn from it. Settling lets the
	 * incoming fragment load.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			Log.i(TAG, "ScrollDragging: canStop");
			setCanStop(false);

			Intent intent = new Intent("QBookNotification.action.TextBlockFinishedPlaying");
			if (isAutoPlay) {
				startStopAutoPlay();

			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) { 
			Log.i(TAG, "ScrollIdle: canStop");
		} else if (state == ViewPager.SCROLL_STATE_SETTLING){
			PageFragment currentPageFragment = pageFragmentsHt.get(viewPager.getCurrentItem());
			if (currentPageFragment != null) {
				currentPageFragment.startLoadingIfRequired();
				Log.i("QBOOK_I", "Loading new fragment");
			}
		}
	}

	/**
	 * Null when no page fragment sits at the current item, as on the store page.
	 */
	public PageFragment getCurrentPageFragment() {
		return pageFragmentsHt.get(viewPager.getCurrentItem());
	}

	public Map<Integer, Float> getCustomSpacingArray() {
		return _customSpacingArray;
	}

	/**
	 * Taken from the pager rather than from the pageNumber field.
	 */
	public int getCurrentPageNumber() {
		return viewPager.getCurrentItem() + 1;
	}

	String getTargetDevice() {
		return getString(R.string.target_device);
	}

	/**
	 * Falls back to "unknown" when the package lookup fails.
	 */
	String getVersion() {
		String version = "unknown";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("QbookMainActivity", e.getMessage());
		}
		return version;
	}

	/**
	 * Parses each string as an int, so {"0", "12", "30"} gives {0, 12, 30}; a non-integer entry
	 * throws NumberFormatException.
	 */
	private int[] convert(String[] stringArray) {
		int[] numbers = new int[stringArray.length];
		for (int i = 0; i < stringArray.length; i++) {
			numbers[i] = Integer.parseInt(stringArray[i]);
		}
		return numbers;
	}

	/**
	 * Item 0 is page 1; onPageSelected then updates pageNumber.
	 */
	public void goHome() {
		Log.d("ItemChange", "10");
		viewPager.setCurrentItem(0);
	}

	/**
	 * Plays the New Zealand sign video from the first page's start time.
	 */
	public void playNZVideo() {
		currentStartTimes = convert(QBookApplication.getConfigManager().NZSignVideoStartTimes());
		playVideo("MOE0001_sign.m4v", 1, currentStartTimes);
	}
	
	/**
	 * Switches to the first language flagged for sign language; when there is no such row the
	 * language stays as it is. The database is closed after the cursor.
	 */
	public void goToSignLanguage()
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(book.getBookPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Cursor cursor = db.rawQuery(SIGNLANGUAGE_SQL, null);
		try {
			String languageName = "";
			if (cursor.moveToNext()) 
				 languageName = cursor.getString(0);

			if (!languageName.equals(""))
				changeLanguage(languageName);
		} finally {
			cursor.close();
		}

		db.close();
	}

	/**
	 * startTimes is indexed by the 1-based pageNumber argument, which shadows the field here, and
	 * scaled by 1000. Start times {0, 12, 30} and page 2 give startTime 12000. A page past the end
	 * of the array throws.
	 */
	public void playVideo(String resourceName, int pageNumber, int[] startTimes) {
		Intent videoPlaybackActivity = new Intent(this, VideoPlayer.class);
		double duration = startTimes[pageNumber - 1];
		videoPlaybackActivity.putExtra("fileName", resourceName);
		videoPlaybackActivity.putExtra("startTime", (int) Math.round(1000.0 * duration));
		startActivity(videoPlaybackActivity);
	}

	/**
	 * Supplies one PageFragment per book page and, when configured, an EndPageFragment as the last
	 * item; it shares pageFragmentsHt with the activity.
	 */
	class PageFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		public PageFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * 12 pages with a store page give 13 items; without a book the count is 0, or 1 with the
		 * store page.
		 */
		@Override
		public int getCount() {
			Boolean hasPlayStorePage = QBookApplication.getConfigManager().hasPlayStorePage();
			int pageSize = (book == null) ? 0 : book.getPages().size();
			return (hasPlayStorePage) ? pageSize + 1 : pageSize;
		}
		
		/**
		 * Returning POSITION_NONE makes the pager treat every item as removed on
		 * notifyDataSetChanged, so all pages are rebuilt.
		 */
		@Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }

		@Override
		public Fragment getItem(int position) {
			Log.i("QBOOK_I", "Get fragment at " + position);
			
			// A fragment still in the map is handed back as is; the store page, the last item, is
			// built anew each time and never stored.
			Fragment fragment = pageFragmentsHt.get(position);

			if (fragment == null) {
				Boolean hasPlayStorePage = QBookApplication.getConfigManager().hasPlayStorePage();
				if (position == getCount() - 1 && hasPlayStorePage) {
						fragment = EndPageFragment.newInstance(QbookMainActivity.this.book.getScaleFactor());
				} else {
					fragment = newFragmetForPageNumber(position + 1);
					pageFragmentsHt.put( position, (PageFragment)fragment);
				}
			}
			
			return fragment;
		}
		
		/**
		 * Builds the fragment for a 1-based page number from book page pageNumber - 1 and its
		 * thumbnail image, which serves as a low-resolution backplate. Both branches mark the
		 * fragment with setLoadReserved(true).
		 */
		public PageFragment newFragmetForPageNumber(int pageNumber) {
			int position = pageNumber - 1;
			Log.d("Debug", "This is a new position " + position);

			SQLiteDatabase db = SQLiteDatabase.openDatabase(book.getBookPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			Cursor cursor = db.rawQuery(PAGE_THUMB_IMAGE_SQL, new String[] { "" + pageNumber });
			Bitmap lowResBackplateImage = null;
			if (cursor.moveToNext()) {
				byte[] buffer = cursor.getBlob(0);
				lowResBackplateImage = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			}
			cursor.close();

			db.close();
			
			PageFragment pageFragment = PageFragment.newInstance(book.getPages().get(position), QbookMainActivity.this);
			pageFragment.setLowResImage(lowResBackplateImage);
			if (pageFragmentsHt.isEmpty()) {
				Log.i("QBOOK_I", "No fragments in the hash map, so this one is the first one!");
				pageFragment.setLoadReserved(true);
			} else {
				pageFragment.setLoadReserved(true);
				Log.i("QBOOK_I", "Already fragments exists " + pageFragmentsHt);
			}
			
			return pageFragment;
		}

		/**
		 * Page fragments unload their page's elements and leave the map; the store page's fragment
		 * is handled only by the superclass.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			if (object instanceof PageFragment) {
				PageFragment pageFragment = (PageFragment)object;
				pageFragment.getPage().unloadElements();
				pageFragmentsHt.remove(Integer.valueOf(position));
				
				Log.i("QBOOK_I", "Destroy fragment at " + position);
				
				Log.e("MAIN", "Destroy PageFragment at pos: "+position);
			}
		}
	}

	/**
	 * Copies each reading into its array. Once ready and the rotation matrix can be built, it
	 * refreshes orientation and inclination. The counter starts at 0, so the first reading
	 * updates; the counter is then set to 1, and the next update comes when it reaches 10 again.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				for ( int i =0; i < 3; i ++ ) {
					accelValues[i] = event.values[i];
				}
				// ready also needs a reading from the other sensor, and a nonzero value there
				// shows that one has arrived.
				if ( compassValues[0] != 0 )
					ready = true;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				for ( int i =0; i < 3; i ++ ) {
					compassValues[i] = event.values[i];
				}
				if ( accelValues[2] != 0 )
					ready = true;
				break;

			case Sensor.TYPE_ORIENTATION:
				for ( int i =0; i < 3; i ++ ) {
					orientationValues[i] = event.values[i];
				}
				break;
		}

		// getRotationMatrix returns false, for example in free fall, and then nothing is updated.
		if ( ready && SensorManager.getRotationMatrix (inR, inclineMatrix, accelValues, compassValues) ) {
			SensorManager.getOrientation(inR, prefValues);
			mInclination = SensorManager.getInclination(inclineMatrix);
			if (counter++ % 10 == 0) {
				doUpdate(null);
				counter = 1;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Converts the orientation to degrees relative to the angles captured on the first call. It
	 * broadcasts ParallaxMoving with pitch and roll when either has moved more than one degree
	 * since the last broadcast. The view argument is not read.
	 */
	public void doUpdate(View view) {
		if (ready) {

			mAzimuth = (float)Math.toDegrees( prefValues[0] );
			// For example, -90 degrees becomes 270.
			if ( mAzimuth < 0 ) {
				mAzimuth += 360.0f;
			}

			// Landscape uses roll as the X angle and pitch as the Y angle; portrait swaps them.
			if (usableWidth > usableHeight) {
			//{Landscape
				if (baseAngleX == 0 && baseAngleY == 0) {
					baseAngleX = (float)Math.toDegrees( prefValues[2] );
					baseAngleY = (float)Math.toDegrees( prefValues[1] );
				}

				// With a base of 10 degrees and a roll of 13, the pitch is -(13 - 10) = -3. From a
				// previous pitch of 0 that is more than one degree, so a broadcast follows and -3
				// becomes the previous pitch.
				float rotationPitch = (float) (Math.toDegrees(prefValues[2]) - baseAngleX)*-1;
				float rotationRoll = (float) (Math.toDegrees(prefValues[1]) - baseAngleY);

				Intent intent = null;
				if (rotationRoll > previousRoll + 1 || rotationRoll < previousRoll - 1 || rotationPitch > previousPitch + 1 || rotationPitch < previousPitch - 1) {
					Log.d("Parallax", "rotationPitch:" + rotationPitch + " - rotationRoll: " + rotationRoll);

					intent = new Intent("QBookNotification.action.ParallaxMoving");
					intent.putExtra("rotationPitch", rotationPitch);
					intent.putExtra("rotationRoll", rotationRoll);
					previousPitch = rotationPitch;
					previousRoll = rotationRoll;

					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			//Landscape }
			} else {
			//{Portrait
				if (baseAngleX == 0 && baseAngleY == 0) {
					baseAngleX = (float)Math.toDegrees( prefValues[1] );
					baseAngleY = (float)Math.toDegrees( prefValues[2] );
				}

				float rotationPitch = (float) (Math.toDegrees(prefValues[1]) - baseAngleX)*-1;
				float rotationRoll = (float) (Math.toDegrees(prefValues[2]) - baseAngleY);

				Intent intent = null;
				if (rotationRoll > previousRoll + 1 || rotationRoll < previousRoll - 1 || rotationPitch > previousPitch + 1 || rotationPitch < previousPitch - 1) {
					Log.d("Parallax", "rotationPitch:" + rotationPitch + " - rotationRoll: " + rotationRoll);

					intent = new Intent("QBookNotification.action.ParallaxMoving");
					intent.putExtra("rotationPitch", rotationPitch);
					intent.putExtra("rotationRoll", rotationRoll);
					previousPitch = rotationPitch;
					previousRoll = rotationRoll;

					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			//Portrait }
			}
		}
	}
	
	  /**
	   * Builds external storage/Android/data/<package>/recording_<language>_<page>.mp4 from the
	   * saved language and the current page, for example recording_English_3.mp4. The file may not
	   * exist, and callers check.
	   */
	  private File getRecordedAudioFile() {
		    File path = Environment.getExternalStorageDirectory();
		    
		    String packageName = getPackageName();
		    File dir = new File(path.getAbsolutePath() 
					   +"/Android/data"+File.separatorChar+packageName);
		    
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
		    
			File audioFile = new File(dir , "recording"+"_"+ currentLanguage +"_"+ pageNumber +".mp4");
			
			Log.d("getRecordingAudioFile", "Audio-FileName-Playing: recording"+"_"+ currentLanguage +"_"+ pageNumber +".mp4");
			
		    return audioFile;
		}

	  public ArrayList<Drawer.Language> getLanguages() {
		  return drawer.loadSupportedLanguages();
	  }
	  
	  /**
	   * Toggles play and pause of the float video on a video page; other pages and a missing view
	   * are ignored.
	   */
	  public void startVideoPage(){

		  Page page = book.getPages().get(pageNumber -1);
		  if(page.isVideoPage() && floatVideoView!=null ) {
			  if(!floatVideoView.isPlaying())
				  floatVideoView.start();
			  else
				  floatVideoView.pause();
					
				}
		  }

	/**
	 * Refreshes the static currentLanguage from preferences and returns a cursor over all pages,
	 * which the caller then owns.
	 */
	@Override
	public Cursor getThumbSQLCursor(SQLiteDatabase db)
	{
		String pageThumbSql = QbookMainActivity.PAGE_THUMBS_SQL;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());

		QBookApplication.getConfigManager().hasPlayStorePage();

		return db.rawQuery(pageThumbSql, new String[]{});
	}

	
	/**
	 * Re-enables swiping for every book, comics included, and opens paint mode when the drawer
	 * closed with "LAUNCH_PAINT_MODE".
	 */
	@Override
	public void drawerDidClose(String action) {
		
		 ((QBookViewPager) QbookMainActivity.this.viewPager).setIsScrollEnabled(true);
		 
		 if (action == "LAUNCH_PAINT_MODE")
		 {
			 openPaintMode();
		 }
	        
	}
}
