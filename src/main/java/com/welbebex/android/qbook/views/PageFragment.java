/*
 * Shows one book page as a fragment: a centred, lockable scroll view holds a frame sized to the
 * page, and a background thread reads the page's elements from the book's SQLite database and
 * builds one or more views for each element. Views built off the UI thread are mostly attached to
 * the frame through Runnables posted to a Handler made in onCreate, and the audio text, animation
 * and clickable lists fill in as those Runnables run. onTouch handles touches on the frame: on
 * release it calls onClick on registered clickable views under the finger, and it turns presses
 * and drags across words into a range of text timings that is played back and highlighted. Local
 * broadcasts switch autoplay on and off and schedule event-trigger animations by their start
 * delays. The loaded, cancelled and reserved flags and the loading thread decide whether onResume
 * or startLoadingIfRequired rebuilds the page.
 */
package com.welbebex.android.qbook.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.VideoView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.AutoPlayPageDuration;
import com.welbebex.android.qbook.content.BasicInteraction;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.content.Element;
import com.welbebex.android.qbook.content.EventTriggerOption;
import com.welbebex.android.qbook.content.Page;
import com.welbebex.android.qbook.content.SubText;
import com.welbebex.android.qbook.content.TextTiming;
import com.welbebex.android.qbook.content.Viewport;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Instances of this class are fragments representing a single
// object in our collection.
public class PageFragment extends Fragment implements View.OnTouchListener, QBookNotifications {
	private static final String STORETEXT = "storetext.txt";
	private static final String TAG = "PageFragment";
	/**
	 * Receiver built in onCreateView for the autoplay-on, page-changed and autoplay-off actions;
	 * onDestroy unregisters it with the stored context and sets the field to null.
	 */
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Set directly by newInstance and read again from the "Page" argument in onCreate, so the page
	 * comes back when the framework recreates the fragment from its arguments.
	 */
	private Page page = null;

	/**
	 * Audio view of an audio element that loops or autostarts. Its playback follows visibility in
	 * setMenuVisibility, onResume and onPause. When several such elements exist, the last one
	 * attached to the page is kept here.
	 */
	private AudioView loopSoundView = null;
	

	/**
	 * Last value passed to setMenuVisibility. Loading reads it to decide whether to start loop
	 * audio at once and whether to hand the floating video to the activity.
	 */
	private boolean isVisible = false;

	/**
	 * Changed only by the broadcast receiver, and passed into each AudioTextView built while
	 * loading.
	 */
	private boolean isAutoPlay = false;
	
	/**
	 * Text views that are already attached to pageView. They are added on the UI thread, and word
	 * hit-testing, highlighting and stopping playback all go through this list.
	 */
	private final ArrayList<AudioTextView> audioTextViews = new ArrayList<AudioTextView>();
	/**
	 * Animation views that are attached to the page. The receiver, setMenuVisibility and onDestroy
	 * start or stop them from this list.
	 */
	private final ArrayList<AssetAnimationView> animationViews = new ArrayList<AssetAnimationView>();
	
	/**
	 * Views whose onClick is called by hand from onTouch when a release falls inside their bounds.
	 * Non-looping animations and audio views that neither loop nor autostart are added here.
	 */
	private final ArrayList<OnClickListener> clickableViews = new ArrayList<OnClickListener>();
	/**
	 * Every text view created while loading, added on the loading thread. Unlike audioTextViews,
	 * the reload paths in onResume and startLoadingIfRequired do not clear it.
	 */
	private final ArrayList<AudioTextView> totalAudioTextViews = new ArrayList<AudioTextView>();
	/**
	 * EditTexts built for book-owner elements, added on the main thread. The list is returned to
	 * callers as the live list.
	 */
	private final ArrayList<EditText> listEditText = new ArrayList<EditText>();
	
	/**
	 * Frame that holds every element view, sized to the page's full width and height. It is the
	 * scroll view's only child.
	 */
	private FrameLayout pageView;
	/**
	 * Vertical scroller sized to the main area. Its scrolling is off when the page matches the
	 * main area, and it is also turned off while a word drag is in progress.
	 */
	public LockableScrollView scrollView;
	
	/**
	 * Context of the container passed to onCreateView. It builds views and reaches system
	 * services, and onDestroy uses it to unregister the receiver.
	 */
	private Context context;
	/**
	 * Caption button clicked most recently. HideAllPanels sets its on flag to false so that the
	 * next click turns the panel on again.
	 */
	private CaptionButtonView lastCaptionButtonView;
	
	/**
	 * Size of the visible page area, computed in onCreateView from orientation and page scale.
	 * isPageScrollEnable compares it with the page size.
	 */
	int mainWidth = 0;
	int mainHeight = 0;
	
	/**
	 * Made in onCreate, which runs on the main thread, so Runnables posted to it from the loading
	 * thread run on the UI thread.
	 */
	private Handler handler;
    /**
     * Placeholder bitmap supplied through setLowResImage. It is shown until a load finishes
     * without being cancelled, and is then dropped together with its ImageView.
     */
    private Bitmap lowResImage;
    private ImageView lowResImageView;
    private ImageView lastPageImageView;
	
	/**
	 * Set again to a new VideoView, or to null, for each video-zone element during loading, so it
	 * refers to the last one processed.
	 */
	public VideoView video_player_view;
	/**
	 * Static, so every PageFragment shares one controller, and each video-zone element loaded on
	 * any page replaces it.
	 */
	public static MediaController media_Controller;
	
	/**
	 * Pixels added on every side of a word's box for hit-testing. For example, a word at (100,200)
	 * of size 40x20 accepts touches with x in (95,145] and y in (195,225].
	 */
	private int wordTouchZoneBorder = 5;
	/**
	 * Anchor of the current drag selection. It is set on press or on the first timed word reached
	 * by a move, and cleared after each release.
	 */
	private SubText firstTouchedWord;
	/**
	 * Far end of the current drag selection. It only moves to words whose timing starts at or
	 * after the current end.
	 */
	private SubText lastTouchedWord;

	/**
	 * Created when the fragment is constructed and holds the delayed animation starts. The
	 * autoplay-off broadcast removes everything pending on it.
	 */
	final Handler triggersHandler = new Handler();
    Map<String, EditText> textboxMap = new HashMap<String, EditText>();
    /**
     * Timings of the first and last selected words. Their start values bound the range that is
     * played and highlighted.
     */
    TextTiming firstTextTiming = null;
    TextTiming lastTextTiming = null;

	/**
	 * Stores the page both in the field and as a serializable argument, then sizes the minimise
	 * button by rounding the base constants times the page scale. For example, a constant of 40 at
	 * scale 1.5 gives 60.
	 */
	public static PageFragment newInstance(Page page, QbookMainActivity activity) {
        PageFragment f = new PageFragment();

        f.page = page;

        // Supply page input as an argument.
        Bundle args = new Bundle();
        args.putSerializable("Page", page);
        f.setArguments(args);

        f.minButtonWidth = (int) Math.round(Element.MINIMISE_BUTTON_WIDTH * page.getScaleFactor());
        f.minButtonHeight = (int) Math.round(Element.MINIMISE_BUTTON_HEIGHT * page.getScaleFactor());
        
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When there are no arguments, s stays null and page is set to null.
		super.onCreate(savedInstanceState);
		Log.i("MAIN", "onCreate");
		Serializable s = null;
		if(getArguments() != null) {
			s = getArguments().getSerializable("Page");
		}
		
		page = ((Page)s);	
		// Must be created before loading starts, since loadElementContents posts all of its view
		// changes to this handler.
		handler = new Handler();
	}

	/**
	 * Called with true when this page becomes the one on screen and with false when it stops being
	 * shown. The loop sound starts or stops to match. Animations are only touched when the page
	 * becomes visible; hiding the page leaves them running.
	 */
	@Override
	public void setMenuVisibility(boolean visible)
	{
		super.setMenuVisibility(visible);

		isVisible = visible;
		// Reads page, so the page must already be set when this method is called.
		Log.w(TAG, "Page: " + page.getPageNr() + " setMenuVisibility " + visible);
		if (loopSoundView != null) {
			if (visible)
				loopSoundView.startAudioPlayback();
			else
				loopSoundView.stopAudioPlayback();
		}
		
		if (animationViews != null) {
			for (AssetAnimationView animationView : animationViews)
			{ 
				if (visible) {
					// Only animations that both loop and autostart are restarted; every other
					// animation is just invalidated so it is redrawn.
					if (animationView.isLooping() && animationView.isAutoStart()) {
						animationView.startAnimation();
					} else  {
						animationView.invalidate();
					}
				}
			}
		}
		
	}

	/**
	 * Touch listener for pageView. Every event goes on to the word-selection handler, and
	 * returning true means pageView consumes the whole gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean clickableFound = false;

		final float x = event.getX();
		final float y = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			// The page video is started on every release, but not for sign-language or comic
			// books.
			if (QBookApplication.getConfigManager().isSignLanguageBook() == false
					&& QBookApplication.getConfigManager().isComic() == false)
			{
				// Start the page video.
				if (getActivity() instanceof QbookMainActivity)
				{
					QbookMainActivity mainActiv = (QbookMainActivity)getActivity();
					mainActiv.startVideoPage();
				}
			}

			Log.i(TAG, "Touch coordinates : " +
					String.valueOf(event.getX()) + "x" + String.valueOf(event.getY())+", View: "+v.getClass().getName());
			// Event coordinates are relative to pageView, and these views are its children, so
			// getX and getY are in the same space. The edges are excluded, and every view that
			// contains the point fires, so overlapping views can all respond to one tap.
			for (final OnClickListener clickableView : clickableViews)
			{
				View subView = (View)clickableView;
				if(x > subView.getX() && x < (subView.getWidth()+subView.getX())
						&& y > subView.getY() && y < (subView.getHeight()+subView.getY()))
				{
					clickableView.onClick((View)clickableView);
					clickableFound = true;
				}
			}

			// Hides the soft keyboard on every release, so tapping anywhere on the page closes the
			// keyboard of a focused text box.
			View view = getActivity().getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager)getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		// Runs for down, move and up events. clickableFound tells the release handler that a view
		// already took the tap.
		handleTextTouch(v, event, clickableFound);
		
		//Return true to prevent a click event from being fired once the finger was removed from screen
		return true;
	}

	/**
	 * Word selection is turned off while the activity's autoplay is on. Any action other than
	 * down, move or up, such as a cancel, is ignored, so the selection state is kept until the
	 * next release.
	 */
	private void handleTextTouch(View v, MotionEvent event, boolean clickableFound)
	{
		QbookMainActivity mainActivity = (QbookMainActivity) getActivity();
		if(!mainActivity.getIsAutoPlay())
		{
			int action = event.getAction();
			if(action == MotionEvent.ACTION_DOWN)
			{
				handleTextTouchedDown((int) event.getX(), (int) event.getY());
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				handleTextTouchedMove((int) event.getX(), (int) event.getY());
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				handleTextTouchedUp((int) event.getX(), (int) event.getY(), clickableFound);
			}
		}
	}

	/**
	 * Clears existing highlights on text views without a field replacement, stops all text audio,
	 * and broadcasts TextBlockFinishedPlaying with this page's number. Only after that does it
	 * look for a word under the finger.
	 */
	private void handleTextTouchedDown(int x, int y)
	{
		for (AudioTextView audioTextView : audioTextViews)
		{
			//Cleanup previous highlights
			if(!audioTextView.hasFieldReplacement())
				audioTextView.cleanHightlights();
		}


		stopAudioTextViewsPlayback();

		Intent intent = new Intent("QBookNotification.action.TextBlockFinishedPlaying");
		intent.putExtra("QBookNotification.param.PageNumber", page.getPageNr());
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

		// Null when the press lands outside every word. In that case the pager and the scroll view
		// stay enabled, so the gesture can still page or scroll.
		firstTouchedWord = getSubTextByXY(x, y);
		if(firstTouchedWord != null)
		{
			// Clears the far end left over from any previous gesture, so a new selection starts
			// with only its anchor.
			lastTouchedWord = null;
			if(firstTouchedWord != null)
			{
				firstTextTiming = getTextTimingForSubText(firstTouchedWord);
				((QBookViewPager) ((QbookMainActivity) getActivity()).viewPager).setIsScrollEnabled(false);
				scrollView.setScrollingEnabled(false);
			}

			if(firstTouchedWord!=null)
				Log.i(TAG, "StartTouched word: "+firstTouchedWord.getName());
			else
				Log.i(TAG, "StartTouched word: null");
		}
	}

	/**
	 * True when the page size, truncated to int, differs from the main area in either dimension.
	 * For example, a main area of 1024x768 and a page of 1024x1536 gives true, so the page
	 * scrolls.
	 */
	private boolean isPageScrollEnable(){
		return (int) page.getWidth() != mainWidth|| (int) page.getHeight() != mainHeight ;
	}

	/**
	 * Extends the selection while dragging. A word counts only if it has a timing whose start is
	 * not earlier than the current end, so the selection can only grow forward in time. If the
	 * press started off the text, the first timed word reached becomes the anchor.
	 */
	private void handleTextTouchedMove(int x, int y)
	{
		SubText touchedWord = getSubTextByXY(x, y);
		if(touchedWord != null)
		{

			TextTiming touchedTextTiming = getTextTimingForSubText(touchedWord);
			// Example: timings start at 0.0 for the first word, 0.4 for the second and 0.9 for the
			// third. After dragging from the first word to the third, the end is 0.9, and moving
			// back onto the second word (0.4) is ignored.
			if(touchedTextTiming != null && (lastTextTiming == null
					|| !(touchedTextTiming.getStart() < lastTextTiming.getStart())))
			{
				if(firstTouchedWord == null)
				{
					firstTouchedWord = touchedWord;
					firstTextTiming = touchedTextTiming;
				}
				else if(firstTouchedWord != touchedWord)
				{
					lastTouchedWord = touchedWord;
					lastTextTiming = touchedTextTiming;
				}

				// Highlighting starts only once the selection covers two different words. A drag
				// that stays on one word highlights nothing here.
				if(firstTouchedWord != null && lastTouchedWord != null
						&& firstTouchedWord != lastTouchedWord)
				{
					for (AudioTextView audioTextView : audioTextViews)
					{
						audioTextView.highlighIfNeeded(firstTextTiming, lastTextTiming);
					}
				}
			}
		}
	}

	/**
	 * Ends the gesture. It turns paging back on and restores the scroll lock to match the page
	 * size. A release with no pressed word and no clicked view is broadcast as a plain screen tap.
	 */
	private void handleTextTouchedUp(int x, int y, boolean clickableFound)
	{
		((QBookViewPager)((QbookMainActivity) getActivity()).viewPager).setIsScrollEnabled(true);
		scrollView.setScrollingEnabled(isPageScrollEnable());
		if(firstTouchedWord == null
				&& !clickableFound)
		{
			Intent intent = new Intent("QBookNotification.action.UserTappedOnScreen");
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}

		TextTiming touchedTextTiming = null;
		SubText touchedWord = getSubTextByXY(x, y);
		if(touchedWord != null)
		{
			touchedTextTiming = getTextTimingForSubText(touchedWord);
		}
		// The word under the release point becomes the new end only if its timing starts strictly
		// after the current end, which matches the forward-only rule used while dragging.
		if(touchedTextTiming != null && touchedWord != null && (lastTextTiming == null
				|| touchedTextTiming.getStart() > lastTextTiming.getStart()))
		{
			lastTouchedWord = touchedWord;
			lastTextTiming = touchedTextTiming;
		}

		if(firstTouchedWord != null)
		{
			// When the selection spans two or more words, each text view plays audio from the
			// first timing to the last and colours every one of its own timings whose start lies
			// in that inclusive range.
			if(firstTouchedWord != lastTouchedWord && lastTouchedWord != null)
			{
				Spannable spannableText;
				for (AudioTextView audioTextView : audioTextViews)
				{
					List<TextTiming> textTimings = audioTextView.getTimmings();
					audioTextView.playAudioFrom(firstTextTiming, lastTextTiming);
					spannableText = audioTextView.getSpannableText();
					for (TextTiming textTiming : textTimings)
					{
						if(textTiming.getStart() >= firstTextTiming.getStart()
								&& textTiming.getStart() <= lastTextTiming.getStart())
						{
							ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(audioTextView.colorHighlighted));
							audioTextView.AddSpan(foregroundColorSpan);
							spannableText.setSpan(
									foregroundColorSpan,
									textTiming.getLocation(),
									textTiming.getLocation()+textTiming.getLength(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// Schedules removal of each colour span when that word's audio should
							// end. For example, with a first start of 1.2 s, a timing at 2.0 s and
							// a duration of 0.5 s, the span is removed (2.0-1.2+0.5)*1000 = 1300
							// ms after release.
							handler.
									postDelayed(audioTextView.
													removeTextTimingTask(foregroundColorSpan),
											(int)Math.round(
													(textTiming.getStart()-firstTextTiming.getStart()+textTiming.getDuration())*1000));
						}
					}

					audioTextView.startHightlights();
				}

				Log.d(TAG, "First word: "+firstTouchedWord.getName()+", last: "+lastTouchedWord.getName());
			}
			else
			{
				Log.i(TAG, "Clicked: "+firstTouchedWord.getName());
				// A press and release on the same word, or a drag that never reached a later timed
				// word, is handled as a single-word click.
				handleSingleWordTouch(firstTouchedWord);
			}
		}

		//Clean for next selection
		firstTextTiming = null;
		// All four selection fields are cleared on every release, whether the gesture played a
		// range or nothing at all.
		firstTouchedWord = null;

		lastTextTiming = null;
		lastTouchedWord = null;
	}

	/**
	 * Calls onClick on every clickable span, in every attached text view, whose subText id matches
	 * the touched word. Each match fires, and the owning text view is passed in as the clicked
	 * view.
	 */
	private void handleSingleWordTouch(SubText subText)
	{

		for (AudioTextView audioTextView : audioTextViews)
		{
			for (ClickableWordsSpan clickableWordsSpan : audioTextView.listClickableWordsSpan) {
				if(clickableWordsSpan.subText != null && clickableWordsSpan.subText.getId() == subText.getId())
				{
					clickableWordsSpan.onClick(audioTextView);
				}	
			}
		}
	}

	/**
	 * Searches the word's own element for the first timing that covers exactly the same character
	 * range, with equal location and length. It returns null when none matches, and callers then
	 * leave that word out of range extension.
	 */
	private TextTiming getTextTimingForSubText(SubText subText)
	{
		TextTiming touchedTextTiming = null;
		for (final TextTiming textTiming : subText.getElement().getTextTimings())
		{
			if(textTiming.getLocation() == subText.getLocation()
					&& textTiming.getLength() == subText.getLength())
			{
				touchedTextTiming = textTiming;
				break;
			}
		}
		return touchedTextTiming;
	}

	/**
	 * Returns a Runnable that stops every attached text view's audio and animation when it runs,
	 * so a stop can be posted to a Handler.
	 */
	public  Runnable stopAudopTextViewsPlaybackTask()
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				stopAudioTextViewsPlayback();
			}
		};
	}

	private void stopAudioTextViewsPlayback()
	{
		Log.i(TAG, "stopAudioTextViewsPlayback()");
		for (AudioTextView audioTextView : audioTextViews)
		{
			audioTextView.stopTextAudioAnimation();	
		}
	}

	/**
	 * Checks the attached text views in the order they were added and returns the first word whose
	 * padded box holds the point. Text views with a field replacement are skipped entirely, and
	 * null is returned when no word matches.
	 */
	private SubText getSubTextByXY(int x, int y)
	{
		for (AudioTextView audioTextView : audioTextViews)
		{
			if(audioTextView.hasFieldReplacement())
			{
				continue;
			}

			for (SubText subText : audioTextView.element.getSubTexts())
			{
				int boxX = (int) subText.getX()-wordTouchZoneBorder;
				int boxY = (int) subText.getY()-wordTouchZoneBorder;
				int boxWidth = (int) ((subText.getWidth()+(wordTouchZoneBorder*2)));
				int boxHeight =(int) ((subText.getHeight()+(wordTouchZoneBorder*2)));
				// The box is half-open: a point on the left or top edge misses, while one on the
				// right or bottom edge hits.
				if(x > boxX && x <= boxX+boxWidth
						&& y > boxY && y <= boxY+boxHeight)
				{
					return subText;
				}
			}
		}

		return null;
	}

	/**
	 * Builds the view tree: a container, a scroll view sized to the main area and centred in the
	 * container, and pageView at the full page size inside the scroll view. Loading does not start
	 * here; onResume or startLoadingIfRequired triggers it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mainWidth = 0;
		mainHeight = 0;

		// Portrait uses 768 by 1024 and landscape 1024 by 768, times the page scale. Portrait
		// rounds while landscape truncates: at scale 1.333 the portrait width is round(1023.74) =
		// 1024 and the landscape width is (int) 1364.99 = 1364.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			mainWidth = (int) Math.round(768*page.getScaleFactor());
			mainHeight = (int) Math.round(1024*page.getScaleFactor());
		} else {
			mainWidth = (int) (1024*page.getScaleFactor());
			mainHeight = (int) (768*page.getScaleFactor());
		}

		Log.i("KIWA_I_F", "onCreateView");
		context = container.getContext();

		FrameLayout.LayoutParams pageParams = new FrameLayout.LayoutParams((int)page.getWidth(), (int)page.getHeight());
		FrameLayout.LayoutParams mainPageParams = new FrameLayout.LayoutParams(mainWidth, mainHeight);
		mainPageParams.gravity = Gravity.CENTER;

		FrameLayout pageContainer = new FrameLayout(container.getContext());
        
        
        // The comic setting picks black or white, and a non-empty configured background colour
        // then replaces it. Color.parseColor throws IllegalArgumentException for a string it
        // cannot parse.
        Boolean isComic = QBookApplication.getConfigManager().isComic();
        if (isComic) {
        	pageContainer.setBackgroundColor(Color.BLACK);
        } else {
        	pageContainer.setBackgroundColor(Color.WHITE);
        }

		String backgroundColor = QBookApplication.getConfigManager().backgroundColor();
		if(!backgroundColor.isEmpty()){
			pageContainer.setBackgroundColor(Color.parseColor(backgroundColor));
		}
		scrollView  = new LockableScrollView(container.getContext());
		pageView = new FrameLayout(container.getContext());
		
		// Every touch on the page frame reaches onTouch through this listener, which is how
		// clickable views and words get their taps.
		pageView.setOnTouchListener(this);
		pageView.setBackgroundColor(Color.TRANSPARENT);
		
		pageContainer.addView(scrollView, mainPageParams);
		scrollView.addView(pageView, pageParams);

		if (!isPageScrollEnable()){
			scrollView.setScrollingEnabled(false);
		}

		// Clears selection state, since the view can be rebuilt for the same fragment instance
		// after a gesture was cut off.
		firstTextTiming = null;
		firstTouchedWord= null;

		lastTextTiming= null;
		lastTouchedWord= null;


		//Setup notification handlers
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Autoplay-off clears the flag and cancels every pending trigger. Any other action
				// reads the page number (default 0) and the autoplay flag (default false).
				if (intent.getAction().equals("QBookNotification.action.AutoPlayTurnedOff"))
				{
					isAutoPlay = false;

					triggersHandler.removeCallbacksAndMessages(null);
				}
				else
				{
					int newPageNumber = intent.getIntExtra("QBookNotification.param.PageNumber", 0);
					isAutoPlay = intent.getBooleanExtra("QBookNotification.param.IsAutoPlayOn", false);
					Log.i(TAG, "isAutoplay " +isAutoPlay);
					// Only the page named in the broadcast reacts. It first stops every animation
					// that does not autostart, then posts each page trigger after its start delay
					// in milliseconds; for example, a delay of 2500 starts the target 2.5 s later.
					if (isAutoPlay && newPageNumber == page.getPageNr())
					{
						resetAnimations();

						if (page.getEventTriggers() != null) {
							for (final EventTriggerOption eventTrigger : page.getEventTriggers()) {
								Log.d("AnimDebug", "Animation scheduled: "+eventTrigger.getTargetIdentifier()+" at: "+eventTrigger.getStartDelay());
								triggersHandler.postDelayed(new Runnable() {
									@Override
									public void run()
									{
										startAnimationView(eventTrigger.getTargetIdentifier());
									}
								}, eventTrigger.getStartDelay());
							}
						}
					}
				}
			}
		};

		// The same receiver is registered once for each action.
		// LocalBroadcastManager.unregisterReceiver in onDestroy removes all three registrations.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(container.getContext());
		localBroadcastManager.registerReceiver(
				broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOn"));
		localBroadcastManager.registerReceiver(
				broadcastReceiver,
				new IntentFilter("QBookNotification.action.PageChanged"));
		localBroadcastManager.registerReceiver(
				broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOff"));

        // Puts the placeholder bitmap, if one was set before the view existed, on the new pageView
        // so the page is not blank while loading.
        setupLowResImageViewIfPossible();
        
		return pageContainer;

	}




	public ArrayList<EditText>  getEditTexts() {
		return listEditText;
	}

	/**
	 * Schedules only the triggers whose delay lies strictly between start and end, each posted
	 * after delay minus start, so playback resumed at an offset keeps its timing. For example,
	 * start 1000 and end 5000 post a 3000 trigger after 2000 ms, while triggers at exactly 1000 or
	 * 5000 are skipped.
	 */
	public void scheduleAnimationsFrom(int start, int end)
	{
        if (page.getEventTriggers() != null) {
            for (final EventTriggerOption eventTrigger : page.getEventTriggers()) {
            	if (eventTrigger.getStartDelay() > start &&
            			eventTrigger.getStartDelay() < end) { 
            		triggersHandler.postDelayed(new Runnable() {
            			@Override
            			public void run()
            			{
            				startAnimationView(eventTrigger.getTargetIdentifier());
            			}
            		}, eventTrigger.getStartDelay() - start);
            	}
            }
        }
	}

    /**
     * Replaces any existing placeholder with a new ImageView at the top-left corner, sized to the
     * book's base size times its scale and rounded. It touches pageView, so it must run on the UI
     * thread after onCreateView.
     */
    protected void setupLowResImageViewIfPossible() {
        if (lowResImage != null) {
        	Book book = page.getBook();
    		int w = (int) Math.round(book.getBaseWidth()*book.getScaleFactor());
    		int h = (int) Math.round(book.getBaseHeight()*book.getScaleFactor());

    	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
    	    params.leftMargin = 0;
    	    params.topMargin = 0;
    	    
        	if (lowResImageView != null) {
        		pageView.removeView(lowResImageView);
        		lowResImageView = null;
        	}
        	
        	lowResImageView = new ImageView(context);
            lowResImageView.setImageBitmap(lowResImage);
            pageView.addView(lowResImageView, params);
        }
    }
    

	@Override
	public void onStart()
	{
		super.onStart();
		Log.i("KIWA_I_F", "onStart");
	}


	@Override
	public void onResume()
	{
		super.onResume();

        // loadReserved starts as true, so the first resume always loads. A reload removes every
        // child view and clears the clickable, text and animation lists, but not
        // totalAudioTextViews, listEditText or textboxMap.
        if (isLoadReserved()) {
        	
			pageView.removeAllViews();
			clickableViews.clear();
			audioTextViews.clear();
			animationViews.clear();
            setupLowResImageViewIfPossible();

			// Clearing loaded first stops startLoadingIfRequired from treating the page as already
			// loaded and returning early.
			loaded = false;
            loadCancelled = false;
			startLoadingIfRequired();

            Log.i("KIWA_I_F", "onResume reload");
        } else {
			// Without a reload, only the loop sound is resumed, and only when this page is the
			// visible one.
			if (loopSoundView != null && isVisible)
				loopSoundView.startAudioPlayback();

			Log.i("KIWA_I_F", "onResume no reload "+isLoaded()+", "+isLoadCancelled());
		}
	}

	/**
	 * Stops the loop sound, every AudioView among the clickable views and every text view's audio
	 * and animation before the fragment pauses.
	 */
	@Override
	public void onPause() {
		if (loopSoundView != null)
			loopSoundView.stopAudioPlayback();

		for (View.OnClickListener clickableView : clickableViews)
		{
			Log.d("QBLP", "Class="+clickableView.getClass());
			if(clickableView instanceof AudioView)
			{
				AudioView av = (AudioView) clickableView;
				av.stopAudioPlayback();
			}
		}

		for (AudioTextView atv : audioTextViews) {
			atv.stopTextAudioAnimation();
		}

		Log.d("QBLP", "onPausePage...");


		super.onPause();
	}
	/**
	 * Returns the live list of attached text views, not the full set kept in totalAudioTextViews.
	 */
	public ArrayList<AudioTextView> getAudioViews(){
		return audioTextViews;
	}

	public ArrayList<AudioTextView> getTotalAudioViews(){
		return totalAudioTextViews;
	}

	/**
	 * Set by onStop and onDestroy and cleared when a load thread starts. loadElementContents
	 * checks it before each element.
	 */
	private boolean loadCancelled = false;
	/**
	 * Written with the result of loadElementContents, so it is true only when every element was
	 * processed without a cancel.
	 */
	private boolean loaded = false;
	/**
	 * When true, every onResume wipes and reloads the page. Other code changes it through
	 * setLoadReserved.
	 */
	private boolean loadReserved = true;
	
	/**
	 * The loaded and cancelled accessors are synchronized because both the UI thread and the
	 * loading thread use them. isLoaded and getLoaded return the same value.
	 */
	public synchronized boolean isLoaded()
	{
		return loaded;
	}

	public synchronized void setLoaded(boolean value)
	{
		loaded = value;
	}

	public synchronized boolean getLoaded()
	{
		return loaded;
	}

	public synchronized boolean isLoadCancelled()
	{
		return loadCancelled;
	}

	public synchronized void setLoadCancelled(boolean value)
	{
		loadCancelled = value;
	}
	
	public boolean isLoadReserved() {
		return loadReserved;
	}

	public void setLoadReserved(boolean loadReserved) {
		this.loadReserved = loadReserved;
	}

	/**
	 * The element, video view and resize animation of the last floating-video element loaded,
	 * which are passed to the activity.
	 */
	private Element floatElement;
	private VideoView floatVideoView;
	private ResizeAnimation floatViewMinimizeAnimation;

	public Element getFloatElement(){
		return floatElement;
	}

	public VideoView getFloatVideoView(){
		return floatVideoView;
	}

	public ResizeAnimation getFloatViewMinimizeAnimation(){
		return floatViewMinimizeAnimation;
	}
	
	protected void loadLastPageElementContents(){
		if (getPage().getId() == -1){
			Book book = page.getBook();
			int w = (int) Math.round(book.getBaseWidth()*book.getScaleFactor());
			int h = (int) Math.round(book.getBaseHeight()*book.getScaleFactor());

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
			params.leftMargin = 0;
			params.topMargin = 0;
		}

	}

	/**
	 * Stops every animation that does not autostart, so that during autoplay only the scheduled
	 * triggers start them again.
	 */
	private void resetAnimations() {
		for (AssetAnimationView animView : animationViews) {
			if (!animView.isAutoStart()) {
				animView.stopAnimation();
			}
		}
	}
	
	/**
	 * Starts only the first animation whose identifier matches. An unknown identifier does
	 * nothing.
	 */
	private void startAnimationView(String identifier) {
		for (AssetAnimationView animView : animationViews) {
			if (animView.getIdentifier().equals(identifier)) {
				Log.d("Anim", "Animation: "+ identifier +"started");
				animView.startAnimation();
				break;
			}
		}
		
	}
	
	/**
	 * Places each child of the panel at its own offset plus the panel's position, shows or hides
	 * it, and brings it to the front. For example, a panel at (100,50) and a child at (20,30) give
	 * left 120 and top 80. Each child must already have a view with FrameLayout params.
	 */
	private void togglePanelChild(Element pnElemnt,boolean status) {
		for(final Element child :page.getElements()) {
			Log.i("KIWA_I", child.getParentID()+"-"+pnElemnt.getId());
			if (child.getParentID() == pnElemnt.getId() ) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getView().getLayoutParams();	
				lp.topMargin = (int) (child.getY() + pnElemnt.getY());
				lp.leftMargin = (int) (child.getX() + pnElemnt.getX());
				child.getView().setLayoutParams(lp); 	
				child.getView().setVisibility(status?View.VISIBLE:View.INVISIBLE);
				child.getView().bringToFront();
			}
		}
	}

	/**
	 * Repositions and shows or hides the panel's children the same way, but without bringing them
	 * to the front. It then stops the audio of the panel opened last and resets the last caption
	 * button.
	 */
	private void HideAllPanels(Element pnElemnt,boolean status) {
		for(final Element child :page.getElements()) {
			Log.i("KIWA_I", child.getParentID()+"-"+pnElemnt.getId());
			if (child.getParentID() == pnElemnt.getId() ) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getView().getLayoutParams();	
				lp.topMargin = (int) (child.getY() + pnElemnt.getY());
				lp.leftMargin = (int) (child.getX() + pnElemnt.getX());
				child.getView().setLayoutParams(lp); 	
				child.getView().setVisibility(status?View.VISIBLE:View.INVISIBLE);
			}
		}
		if(currentAudioView!=null)
			currentAudioView.stopAudioPlayback();
		if(lastCaptionButtonView!=null)
			lastCaptionButtonView.on=false;


	}

	/**
	 * Linear search over the page's elements that returns null when no element has that id.
	 */
	private Element getElementById(int elementId) {
		for(final Element child :page.getElements()) {
			if (child.getId() == elementId) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Saves the value under "Textbox-" plus the name in the default shared preferences. commit
	 * writes synchronously.
	 */
	private void setFieldValue(String name, String value) {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	    SharedPreferences.Editor editor = settings.edit();

		editor.putString("Textbox-"+name, value);

	    // Commit the edits!
	    editor.commit();

	}
	
	private void deleteFieldValue(String name) {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	    SharedPreferences.Editor editor = settings.edit();

		editor.remove("Textbox-"+name);

	    // Commit the edits!
	    editor.commit();

	}

	/**
	 * An empty string means nothing is stored, and the book-owner text boxes treat it as "still
	 * editable".
	 */
	private String getFieldValue(String name) {
	    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
	    
	    return settings.getString("Textbox-"+name, "");
	}
	
	/**
	 * Computed in newInstance from the page scale. The floating-video minimise button uses it for
	 * its size.
	 */
	private int minButtonWidth;
	private int minButtonHeight;
	/**
	 * Audio view of the caption panel whose audio started last, so that HideAllPanels can stop it.
	 */
	private AudioView currentAudioView;
	
	/**
	 * Runs on the loading thread. For each element it builds views by type and posts their
	 * insertion to the UI thread. A failure in one element is logged and the loop moves on to the
	 * next.
	 */
	protected void loadElementContents() {
		AutoPlayPageDuration autoPlayPageDuration = null;
		// The entry for this page names the one text element that drives autoplay. If it is
		// missing, no text element is flagged.
		autoPlayPageDuration = page.getBook().getAutoPlayPageDurations().get(page.getPageNr());

		boolean loadCompleted = true;
		boolean hasAutoplayableContent = false;
		Log.d(TAG, "Loading elements for page: "+getPage().getPageNr());

		if(page.getElements().size() > 0)
		{
			{
				// Debug mode adds a 150 px high label showing the screen resolution at the bottom
				// of the z-order.
				if (QBookApplication.getConfigManager().DrawDebugBorder())
				{
					final TextView textView = new TextView(pageView.getContext());
					DisplayMetrics dm = new DisplayMetrics();
					final WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					Display display = systemService.getDefaultDisplay();
					display.getMetrics(dm);
					textView.setText("Screen Resolution: " + dm.widthPixels + "x" + dm.heightPixels);
					textView.setGravity(Gravity.RIGHT);
					textView.setTextColor(Color.BLACK);

					final FrameLayout.LayoutParams params =
							new FrameLayout.LayoutParams(dm.widthPixels, 150);
					handler.post(new Runnable() {
						@Override
						public void run() {
							pageView.addView(textView, 0, params);
						}
					});

				}
			}

			for (final Element element : page.getElements())
			{
				try
				{
					Log.i("KIWA_I", "Loading " + element.getIdentifier() + " ...");

					// A cancel leaves loadCompleted false, so loaded stays false, the placeholder
					// stays, and the next resume or load request starts over.
					if (isLoadCancelled())
					{
						loadCompleted = false;
						Log.i("KIWA_D", "Cancelled.");
						break;
					}
					//Load element contents here...

					int w = (int) element.getWidth();
					// Every element starts from its own size and position. The right margin is set
					// to x plus width.
					final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, (int) element.getHeight());
					params.leftMargin = (int) element.getX();
					params.topMargin = (int) element.getY();
					params.rightMargin = (int) (element.getX() + params.width);


					Log.i("PageFragment", "View " + element.getIdentifier() + " created: (" + params.leftMargin + ", " + params.topMargin + ")");

					// Image
					if (element.getType() == Element.TYPE_IMAGE_ZONE)
					{
						final Asset asset = element.getAssets().get(0);
						final ImageAssetView imageView;
						if (element.getIsParallax())
						{
							imageView = new ParallaxImageAssetView(pageView.getContext(), asset);
							((ParallaxImageAssetView) imageView).setParallaxIntensity(element.getParallaxIntensity());
						} else
						{
							imageView = new ImageAssetView(pageView.getContext(), asset);
						}
						element.setView(imageView);
						
						// Child images get a left margin of 1024 times the element scale, and they
						// are hidden further down. togglePanelChild later sets the margins from
						// the panel's position.
						if(element.getParentID()>0)
						{
							params.leftMargin = (int) (1024 * element.getScaleFactor());
						}
						
						final FrameLayout.LayoutParams layoutParams = params;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Each view is inserted at index 0, beneath those already added,
								// so elements earlier in the list are drawn on top of later ones.
								pageView.addView(imageView, 0, layoutParams);
							}
						});
					}
					// Panel image with caption button
					if (element.getType() == Element.TYPE_IMAGE_PANEL)
					{
						ImageAssetView imageView=null;
						Boolean hasAudio=false;
						Boolean hasImage=false;
						Asset normalImage = null;
						Asset selectedImage = null;
						// Any audio asset marks the panel as having audio. An image is chosen only
						// when assets tagged "normal" and "selected" both exist, and only then
						// does a two-state image view exist.
						for(Asset iAsset:element.getAssets())
						{
							if (iAsset.getType().contains("audio"))
								hasAudio=true;
							if (iAsset.getType().contains("image")) {
								if (iAsset.getAdditionalInfo().equals("normal")) {
									normalImage=iAsset;
								}
								if (iAsset.getAdditionalInfo().equals("selected")) {
									selectedImage=iAsset;
								}
							}
				
						}
						if (normalImage!=null && selectedImage!=null)
						{
							hasImage=true;
							imageView=new ImageAssetView(pageView.getContext(), normalImage,selectedImage);
						}
						AudioView audioView=new AudioView(pageView.getContext(),element);
						final Element fElement=element;
						final AudioView finalAudioView=audioView;
						final Boolean finalHasImage=hasImage;
						final ImageAssetView finalImageView=imageView;
						Log.d("Happy", "Element Type : "+ element.getType()+ "  "+ element.getId());
						final CaptionButtonView captionButton = new CaptionButtonView(pageView.getContext());
						final Boolean hasAudioFinal=hasAudio;
						captionButton.setBackgroundColor(Color.TRANSPARENT);
						// Each click flips the on state. Turning on shows the children and starts
						// the panel audio, while turning off stops the audio and hides the
						// children through HideAllPanels.
						captionButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v) {
								Log.d("Happy", "********************** coming in click -captionButton.on: " + captionButton.on);
								lastCaptionButtonView=captionButton;
								captionButton.on = !captionButton.on;
								if(finalHasImage && finalImageView!=null) {
									finalImageView.toggle();
								}

								if(captionButton.on) {
									togglePanelChild(fElement,true);
									if(hasAudioFinal) {
										finalAudioView.startAudioPlayback();
										currentAudioView=finalAudioView;
									}
								}
								else {
									if(hasAudioFinal)
										finalAudioView.stopAudioPlayback();
									Log.d("Happy", "********************** coming in click  for false...2nd time");
									HideAllPanels(fElement,false);
								}
							}
						});
				
						element.setView(captionButton);
						captionButton.setLayoutParams(params);

						final  FrameLayout.LayoutParams layoutParams = params;
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The button is inserted after the image, also at index 0, so it
								// ends up directly below the image in drawing order.
								if(finalHasImage)
									pageView.addView(finalImageView, 0, layoutParams);
								pageView.addView(captionButton, 0, layoutParams);
							}
						});
					}
					// Video player
					if (element.getType() == Element.TYPE_VIDEO_ZONE)
					{
						final Button button_panel_ns = new Button(pageView.getContext());

						final  FrameLayout.LayoutParams layoutParams = params;

						video_player_view=null;

						// The file is looked up first in the expansion-file save path and then, if
						// missing there, in the parent of the app's external files directory.
						String outputPath = Helpers.getSaveFilePath(getActivity()) + "/";
						String videoFileName = "";
						try {


							// Prepares a Looper for the loading thread when it has none, since the
							// video view and controller built next may need one on the thread that
							// creates them.
							if (Looper.myLooper() == null)
								Looper.prepare();
							video_player_view = new VideoView(pageView.getContext());
							DisplayMetrics dm = new DisplayMetrics();

							final WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
							Display display = systemService.getDefaultDisplay();
							display.getMetrics(dm);
							media_Controller = new MediaController(getActivity());
							final Asset asset = element.getAssets().get(0);

							videoFileName = asset.getFilename();
							File f = new File(outputPath+asset.getFilename());
							// Fall back to the app's external storage folder when the video isn't in the save path
							if (f.exists() == false)
							{
								outputPath = context.getExternalFilesDir(null).getParent() + "/";
							}

							File inFile = new File(outputPath+ asset.getFilename());
							// The right padding is the screen width minus the element's right
							// edge, plus 30. For example, with a screen 1080 wide, x = 100 and
							// width = 600, it is 1080 - 700 + 30 = 410.
							media_Controller.setPadding((int)element.getX(), 0, (int) (dm.widthPixels - (element.getX()+element.getWidth()) +30), 0);
							Bitmap bMap = ThumbnailUtils.createVideoThumbnail(outputPath + asset.getFilename(), MediaStore.Video.Thumbnails.MINI_KIND);


							video_player_view.setMinimumWidth((int)element.getWidth());
							video_player_view.setMinimumHeight((int)element.getHeight());
							video_player_view.setMediaController(media_Controller);
							video_player_view.setVideoPath(outputPath + asset.getFilename());
							video_player_view.requestFocus();


						} catch (Exception e) {
							Log.d("Here:", e.getMessage());
							e.printStackTrace();

						}
						Log.d("Here:", outputPath + videoFileName);

						// If building the video failed, the element's view is null and the posted
						// Runnable adds nothing.
						element.setView(video_player_view);

						final VideoView video_player = video_player_view;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (video_player != null)
									pageView.addView(video_player, 0, layoutParams);
							}
						});
					}

					// Language / video button
					if (element.getType() == Element.TYPE_SIGN_VIDEO_BUTTON)
					{
						Log.i("KIWA_I", "Button " + (int) element.getWidth() + ", " + (int) element.getHeight());

						final Button signVideoButton = new Button(pageView.getContext());
						signVideoButton.setBackgroundColor(Color.TRANSPARENT);
						signVideoButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Only the first interaction whose command is "0" or "1" changes
								// the language. After that, the book type decides between the
								// video and the sign-language screen.
								for (BasicInteraction basicInteraction : element.getBasicInteractions()) {
									String command = basicInteraction.getCommand();
									if(command.equals(("0")))
									{
										((QbookMainActivity) getActivity()).changeLanguage("mi");
										break;
									}
									else if(command.equals(("1")))
									{
										((QbookMainActivity) getActivity()).changeLanguage("en");
										break;
									}
								}
								if (QBookApplication.getConfigManager().isSignLanguageBook() == false)
								{
									((QbookMainActivity) v.getContext()).playNZVideo();
								}
								else
								{
									((QbookMainActivity) v.getContext()).goToSignLanguage();
								}
							}
						});


						element.setView(signVideoButton);


						final Button localButton = signVideoButton;
						final  FrameLayout.LayoutParams layButton = params;

						handler.post(new Runnable() {
							@Override
							public void run() {
								pageView.addView(localButton, 0, layButton);
							}
						});
					}

					// Floating video
					if (element.getType() == Element.TYPE_PARTIAL_VIDEO_HOLDER || (element.getType() == Element.TYPE_VIDEO_ZONE && getPage().isVideoPage()))
					{
						Log.d("Here:", "Element Type *************************************:"+ "");
						int newWidth = minButtonWidth;
						int newHeight = minButtonHeight;
						final FrameLayout.LayoutParams paramsMinButton = new FrameLayout.LayoutParams(newWidth, newHeight);

						if (element.getType() == Element.TYPE_PARTIAL_VIDEO_HOLDER)
						{
							// Example for the top-right corner: x 100, width 400, button 60 and
							// margin 10 give left 100+400-60-10 = 430 and top y+10. An
							// unrecognised corner leaves both margins at 0.
							if (element.getAdditionalInfo().equals(Element.MINIMISE_TOP_RIGHT))
							{
								paramsMinButton.leftMargin = (int) element.getX() + params.width - newWidth - Element.MINIMISE_MARGIN;
								paramsMinButton.topMargin = (int) element.getY() + Element.MINIMISE_MARGIN;
							}
							else if (element.getAdditionalInfo().equals(Element.MINIMISE_TOP_LEFT))
							{
								paramsMinButton.leftMargin = (int) element.getX() + Element.MINIMISE_MARGIN;
								paramsMinButton.topMargin = (int) element.getY() + Element.MINIMISE_MARGIN;
							}
							else if (element.getAdditionalInfo().equals(Element.MINIMISE_BOTTOM_LEFT))
							{
								paramsMinButton.leftMargin = (int) element.getX() + Element.MINIMISE_MARGIN;
								paramsMinButton.topMargin = (int) element.getY() + params.height - newHeight - Element.MINIMISE_MARGIN;
							} 
							else if (element.getAdditionalInfo().equals(Element.MINIMISE_BOTTOM_RIGHT))
							{
								paramsMinButton.leftMargin = (int) element.getX() + params.width -newWidth - Element.MINIMISE_MARGIN;
								paramsMinButton.topMargin = (int) element.getY() + params.height - newHeight - Element.MINIMISE_MARGIN;
							} 

						}

						final VideoView partialView = new VideoView(pageView.getContext());
						// Comic books get a controller anchored to the floating view, and the
						// activity is given the controller.
						if (QBookApplication.getConfigManager().isComic()) {
							MediaController mediaController = new MediaController(getActivity());
							mediaController.setAnchorView(partialView);
							mediaController.requestFocus();
							partialView.setMediaController(mediaController);
							((QbookMainActivity) getActivity()).mediaController = mediaController;
						}

						if (element.getType() == Element.TYPE_VIDEO_ZONE)
						{
							final Button playScreenButton = new Button(pageView.getContext());
							final  FrameLayout.LayoutParams layoutParamsPS = params;
							Log.d("Here:", "Element Type *************************************:"+ "");
							playScreenButton.setText("RRRRRRRR");
							playScreenButton.setBackgroundColor(Color.TRANSPARENT);
							playScreenButton.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									if (QBookApplication.getConfigManager().isSignLanguageBook() == false)
									{
										((QbookMainActivity) getActivity()).playNZVideo();
									}
									else
									{
										((QbookMainActivity) getActivity()).goToSignLanguage();
									}
								}
							});

							element.setView(playScreenButton);

							handler.post(new Runnable() {
								@Override
								public void run() {
									pageView.addView(playScreenButton, 0, layoutParamsPS);
								}
							});

							// The end of floating-video playback is broadcast to the whole app as
							// VideoPlayerCompleted.
							partialView.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									Intent intent = new Intent("QBookNotification.action.VideoPlayerCompleted");
									LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
								}
							});
						}

						final  FrameLayout.LayoutParams layoutParamsV = params;

						// Replaces the play-screen button set above, so the element's view is
						// always the floating VideoView.
						element.setView(partialView);

						floatElement = element;
						floatVideoView = partialView;

						// When the page is already visible, the activity gets the float fields at
						// once. The minimise animation is created later on the UI thread, so the
						// value handed over here can still be null.
						if (isVisible) {
							((QbookMainActivity) getActivity()).setFloatVideoView(floatVideoView);
							((QbookMainActivity) getActivity()).setFloatVideoElement(floatElement);
							((QbookMainActivity) getActivity()).setFloatViewMinimizeAnimation(floatViewMinimizeAnimation);
						}
						final Button minimiseButton = new Button(pageView.getContext());
						if (element.getType() == Element.TYPE_PARTIAL_VIDEO_HOLDER)
						{
							minimiseButton.setBackgroundColor(Color.TRANSPARENT);
							minimiseButton.setBackgroundResource(R.drawable.sign_language_minimise_button);

							minimiseButton.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									((QbookMainActivity) getActivity()).minimizeMaximizeFloatView(minimiseButton);
								}
							});

						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								pageView.addView(partialView, layoutParamsV);
								if (element.getType() == Element.TYPE_PARTIAL_VIDEO_HOLDER)
								{
									pageView.addView(minimiseButton, paramsMinButton);
									// The resize animation is prepared only after the floating
									// view is attached. loadElementContents hands it to the
									// activity again once the load completes.
									floatViewMinimizeAnimation = new ResizeAnimation();
									floatViewMinimizeAnimation.prepare(floatVideoView, floatElement.getAdditionalInfo());
								}

							}
						});
					}

					// Audio
					if (element.getType() == Element.TYPE_AUDIO_ZONE)
					{

						final AudioView audioView = new AudioView(pageView.getContext(), element);
						element.setView(audioView);

						final Element audioElement = element;

						if (QBookApplication.getConfigManager().DrawDebugBorder())
						{
							final GradientDrawable gd = new GradientDrawable();
							gd.setStroke(1, 0xFF000000);
							// Below Jelly Bean only setBackgroundDrawable exists, and
							// setBackground is used from that level on.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
							{
								audioView.setBackgroundDrawable(gd);
							} else
							{
								audioView.setBackground(gd);
							}
						}


						final  FrameLayout.LayoutParams layoutParams = params;
						handler.post(new Runnable() {
							@Override
							public void run() {
								pageView.addView(audioView, 0, layoutParams);

								// A looping or autostarting audio becomes the loop sound and plays
								// at once if the page is visible. Any other audio becomes a tap
								// target that onTouch hit-tests.
								if (audioElement.isAudioLoop() || audioElement.isAutoStart())
								{
									loopSoundView = audioView;
									if (isVisible) {
										loopSoundView.startAudioPlayback();
									}

								} else
								{
									clickableViews.add(audioView);
								}
							}
						});
					}

					// Animation
					if (element.getType() == Element.TYPE_ANIMATION_ZONE)
					{
						double extraScale = 0.0f;
						if(element.getId()==752 && page.getId()==744){
							Log.i("KIWA_I", "stop here");
						}
						
						final AssetAnimationView myAnimationView = new AssetAnimationView(pageView.getContext(), element, extraScale);
						element.setView(myAnimationView);
						final  FrameLayout.LayoutParams layoutParams = params;
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								pageView.addView(myAnimationView, 0, layoutParams);
								// Registration happens on the UI thread together with the
								// insertion. Non-looping animations also become tap targets.
								animationViews.add(myAnimationView);
								if (myAnimationView.isLooping() == false) {
									clickableViews.add(myAnimationView);
								}
							}
						});
					}


					//SubText 
					if (element.getType() == Element.TYPE_TEXT_ZONE)
					{
						for (SubText subText : element.getSubTexts())
						{
							// For each top-level word, an empty ImageView covering the padded hit
							// box is added. It only shows anything when debug borders are on.
							if(subText.parent_sub_text_id == 0)
							{
								try
								{
									final ImageView imgV = new ImageView(pageView.getContext());

									int boxWidth = (int) ((subText.getWidth()+(wordTouchZoneBorder*2)));
									int boxHeight = (int) ((subText.getHeight()+(wordTouchZoneBorder*2)));
									final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(new ViewGroup.MarginLayoutParams(boxWidth, boxHeight));
									lp.leftMargin = (int) subText.getX()-wordTouchZoneBorder;
									lp.topMargin = (int) subText.getY()-wordTouchZoneBorder;

									if (QBookApplication.getConfigManager().DrawDebugBorder())
									{
										final GradientDrawable gd = new GradientDrawable();
										gd.setStroke(1, 0xFF000000);
										if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
										{
											imgV.setBackgroundDrawable(gd);
										} else
										{
											imgV.setBackground(gd);
										}
									}


									handler.post(new Runnable() {
										@Override
										public void run() {
											pageView.addView(imgV, 0, lp);
										}
									});
								}
								catch (Exception e)
								{
									//Small error. We continue like nothing happened
									Log.d(TAG, "Error loading subtexts: "+e.getMessage());
								}
							}
						}

						AudioTextView audioTextView;
						// A text view gets the autoplay flag only when its element id matches the
						// one in this page's autoplay entry. That also records that the page has
						// autoplayable content.
						if (autoPlayPageDuration != null && autoPlayPageDuration.getElementId() == element.getId())
						{
							audioTextView = new AudioTextView(pageView.getContext(), element, true, isAutoPlay);
							hasAutoplayableContent = true;
						}
						else
						{
							audioTextView = new AudioTextView(pageView.getContext(), element, false, isAutoPlay);
						}
						totalAudioTextViews.add(audioTextView);

						element.setView(audioTextView);

						DisplayMetrics dm = new DisplayMetrics();
						WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) element.getWidth(), (int) element.getHeight()));
						lp.leftMargin = (int) element.getX();
						lp.topMargin = (int) element.getY();
						lp.rightMargin = (int) (element.getX() + lp.width);

						audioTextView.setPadding(0,0,0,0);
						audioTextView.setIncludeFontPadding(false);

						// Paragraph factors from the config scale the text block's box. For
						// example, a width of 500 with a factor of 1.1 becomes (int) 550.0 = 550.
						params.width = (int)(params.width  * QBookApplication.getConfigManager().GetParagraphAdjustFactorWidth());
						params.height = (int)(params.height * QBookApplication.getConfigManager().GetParagraphAdjustFactorHeight());
						params.topMargin = (int)(params.topMargin * QBookApplication.getConfigManager().GetParagraphAdjustFactorY());
						params.leftMargin = (int)(params.leftMargin * QBookApplication.getConfigManager().GetParagraphAdjustFactorX());
						params.rightMargin = (int)(params.rightMargin * QBookApplication.getConfigManager().GetParagraphAdjustFactorX());



						final AudioTextView addingAudioTextView=audioTextView;
						final  FrameLayout.LayoutParams layoutParams = params;

						handler.post(new Runnable() {
							@Override
							public void run() {
								pageView.addView(addingAudioTextView, 0, layoutParams);
								// The text view joins audioTextViews only when it is attached, so
								// word hits and highlighting cannot reach it before it is on
								// screen.
								audioTextViews.add(addingAudioTextView);
							}
						});
					}

					// Scroll link to a viewport
					if (element.getType() == Element.TYPE_EVENT_TRIGGER)
					{
						boolean shouldContinue = false;
						String targetIdentifier = "";
						// Only the first trigger of the element is read. When it does not target a
						// viewport, the element is skipped with continue, which also skips the
						// visibility steps at the end of the loop.
						if (element.getEventTriggers() != null)
						{
							for (EventTriggerOption trigger: element.getEventTriggers()) {
								shouldContinue = trigger.shouldTargetViewPort;
								targetIdentifier = trigger.getTargetIdentifier();
								break;
							}
						}
						if (!shouldContinue) {
							continue;
						}

						// scroll view link in the book.
						final ClickableLinkView clickableLinkView = new ClickableLinkView(pageView.getContext(), element);
						final  FrameLayout.LayoutParams layoutParams = params;
						element.setView(clickableLinkView);

						// The link scrolls to the y of the first viewport whose identifier
						// matches. With no match, the view gets no click listener.
						if (page.viewPorts != null) {
							for (final Viewport viewPort : page.viewPorts) {
								if (viewPort.getIdentifier().equals(targetIdentifier)) {
									final double yToGo = viewPort.getY();
									clickableLinkView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											scrollView.scrollTo(0, (int) yToGo);
										}		
									});
									
									break;
								}
							}
						}
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(clickableLinkView!=null)
									pageView.addView(clickableLinkView, 0, layoutParams);
							}
						});

					}

					// Clickable image / link
					if (element.getType() == Element.TYPE_LINK_ZONE)
					{
						if (element.getId() == 3015) {
							Log.d("Great:",
									"Element :  is " + element.getId() + " " + element.getIdentifier() + ": " +  element.getParentID());

						}
						
						if (element.getAssets()!= null && element.getAssets().size() > 0) {
						}
						
						ImageAssetView imageView = null;
						
						// The first asset becomes an image only when additionalInfo is set and is
						// not "show_image". Otherwise the link view itself becomes the element's
						// view.
						if (element.getAssets()!= null && element.getAssets().size() > 0
								&& element.getAdditionalInfo() != null 
								&& !element.getAdditionalInfo().equals("show_image")) {
							for (int i  = 0; i  < element.getAssets().size(); i++) {
								Log.d("Cheez:", "At : " + i + "is " +  element.getAssets().get(i).getId());
							}
							Asset assetImage = element.getAssets().get(0);
							imageView = new ImageAssetView(pageView.getContext(), assetImage);
							element.setView(imageView);
						}
						
						Log.i("PageFragment", "Element Type: " + element.getType());
						final ClickableLinkView clickableLinkView = new ClickableLinkView(pageView.getContext(), element);
						final  FrameLayout.LayoutParams layoutParams = params;
						if (imageView == null) {
							element.setView(clickableLinkView);
						}

						Boolean gotPlayVideoCommand = false;
						String assetFilenameToPlay = "";
						Boolean fGotOpenUrlCommand = false;
						String urlToOpen = "";
						Boolean gotGotoPageCommand = false;
						Integer pageNrToGo = 0;
                        Boolean fGotHideCommand = false;

						//Do we have AdditionalInfo code here for page?
						if (element.getAdditionalInfo() != null
								&& element.getAdditionalInfo().equals("bookmark")) {
							//go to page 1
							pageNrToGo = 1;
							gotGotoPageCommand = true;
						}

						//Check if we have loaded any commands on the element
						try
						{
							for (BasicInteraction bi : element.getBasicInteractions())
							{
								String command = bi.getCommand();
								//in click-able element
								//Command will be like:
								//| Command  | Param1 | Param2 |
								//| Play       ; Video  ; video_filename;
								if (command.toLowerCase().startsWith("play") && !command.equals("play"))
								{
									//We have play video command, we store the filename of asset we play on the fly
									gotPlayVideoCommand = true;
									// Example: "Play;Video;intro" splits into three parts, and the
									// floating element's asset whose additionalInfo is "intro"
									// supplies the filename. A plain "play" is not a video
									// command.
									String[] bParts = command.split(";");
									if (bParts.length > 2)
									{
										String assetIdentifier = bParts[2];
										for (Asset asset : ((QbookMainActivity) getActivity()).getFloatVideoElement().getAssets()) {
											Log.i("PageFragment", "AssetAddInfo: "+ asset.getAdditionalInfo()+" / "+assetIdentifier);
											if (asset.getAdditionalInfo().equals(assetIdentifier)) {
												assetFilenameToPlay = asset.getFilename();
											}
										}
									}
								}

                                if (command.toLowerCase().equals("hide sibling"))
                                {
                                    //Set flag to hide parent on click
                                    fGotHideCommand = true;
                                }

								// Every command is also tried as a number. Non-numbers are
								// ignored, and only values above 0 count as a page jump.
								try
								{
									//Check if integer
									pageNrToGo = Integer.parseInt(command);
									if (pageNrToGo > 0)
									{
										gotGotoPageCommand = true;
									}
								} catch (NumberFormatException e) { }

								try
								{
									//Check if URL
									new URL(command);
									fGotOpenUrlCommand = true;

									urlToOpen = command;
								} catch (Exception ex){ }
							}
						}
						catch (Exception ex)
						{
							Log.i("KIWA_I", "load command failed: "+ex.getMessage());
						}

						//It contains a URL and not a page number command
						if (fGotOpenUrlCommand && !gotGotoPageCommand)
						{
							final String newUrl = urlToOpen;
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{

									Intent browserIntent;
									try {
										browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
										getActivity().startActivity(browserIntent);
									} catch (Exception e) {

									}
								}
							});
						}

						if (gotGotoPageCommand) {
							final int pageToGoFinal = pageNrToGo;
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									((QbookMainActivity) getActivity()).goToPage(pageToGoFinal - 1);
								}
							});
						}

						if (fGotHideCommand) {
							final Element parent = getElementById(element.getParentID());
							if(parent!=null)
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									HideAllPanels(parent,false);
								}
							});
						}
						
						final String  videoToPlay = assetFilenameToPlay;
						if (gotPlayVideoCommand && videoToPlay.length() > 0) {
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									((QbookMainActivity) getActivity()).playPartialVideo(videoToPlay);
								}
							});
						}

						if (element.getAdditionalInfo() != null && element.getAdditionalInfo().equals("autoplay")) {
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									((QbookMainActivity) getActivity()).playButtonPressed();
								}
							});
						}

						if (element.getAdditionalInfo() != null
								&& element.getAdditionalInfo().startsWith("switch_language:")) {
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// "switch_language:fr" gives "fr". replace removes every
									// occurrence of the prefix, not just the first.
									String languageFilter = element.getAdditionalInfo().replace("switch_language:", "");
									((QbookMainActivity) getActivity()).changeLanguage(languageFilter);
								}
							});
						}
						
						if (element.getAdditionalInfo() != null &&  element.getAdditionalInfo().equals("reset_user_data"))
						{
							clickableLinkView.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									List<BasicInteraction> interactions = element.getBasicInteractions();
									if(interactions != null && interactions.size() > 0)
									{
										BasicInteraction bi = interactions.get(0);
										// The first command is passed as the field name, so it
										// must match the bare name stored in textboxMap and in
										// preferences, without the textbox prefix.
										resetInputField(bi.getCommand());
									}
								}
							});
						}

						if (element.getAdditionalInfo() != null &&  element.getAdditionalInfo().equals("show_image") && element.getAssets() != null  && element.getAssets().size() > 0 ) {
							Asset audioAsset = null;
							Asset imageAsset = null;

							// Type matching ignores case, and when several assets match, the last
							// one of each kind is kept, so either asset may be null.
							for (Asset asset : element.getAssets()) {
								if (asset.getType().toLowerCase().contains("audio")) {
									audioAsset = asset;
								}

								if (asset.getType().toLowerCase().contains("image")) {
									imageAsset = asset;
								}
							}

							final Asset finalAudioAsset = audioAsset;
							final Asset finalImageAsset = imageAsset;
							clickableLinkView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									((QbookMainActivity) getActivity()).showFullScreenImage(finalImageAsset,finalAudioAsset);
								}
							});
						}
						
						final ImageView imageViewFinal = imageView;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(imageViewFinal!=null)
									pageView.addView(imageViewFinal, 0, layoutParams);
								if(clickableLinkView!=null)
									pageView.addView(clickableLinkView, 0, layoutParams);
							}
						});
					}
					// Text input field
					else if (element.getType() == Element.TYPE_BOOK_OWNER)
					{
						Log.i("KIWA_I", "Debug" + (int) element.getWidth() + ", " + (int) element.getHeight());


						final FrameLayout.LayoutParams layoutParams = params;


						Handler h = new Handler(Looper.getMainLooper());
						// The text box is built on the main looper. A stored value fills it and
						// disables editing, while an empty value leaves it editable.
						h.post(new Runnable() {
							@Override
							public void run() {
								final EditText et = new EditText(context);
								et.setInputType(InputType.TYPE_CLASS_TEXT);
								et.setGravity(Gravity.CENTER);
								et.setTypeface(null, Typeface.BOLD);
								et.setTextSize(12.0f);
								et.setImeOptions(EditorInfo.IME_ACTION_DONE);
								et.setTextColor(Color.BLACK);
								et.setPadding(0,0,0,0);
								et.setIncludeFontPadding(false);
								listEditText.add(et);
								//Add the save value in Preferences to the textbox name
								String commandField ="";
								if(element.getBasicInteractions().size() > 0){
									BasicInteraction bi	= element.getBasicInteractions().get(0);
									commandField = bi.getCommand();
								}
								final String fieldName = commandField.replace("input://textbox/", "");
								textboxMap.put(fieldName, et);
								et.setOnFocusChangeListener(new OnFocusChangeListener() {

									public void onFocusChange(View v, boolean hasFocus) {
										// Losing focus or pressing Done with non-empty text and a
										// non-empty field name saves the value and locks the box.
										// Empty input saves nothing.
										if (!hasFocus) {
											if (!et.getText().toString().equals("") && !fieldName.equals(""))
											{
												// Save the value
												setFieldValue(fieldName, et.getText().toString());
												et.setEnabled(false);
											}
										}
									}
								});


								et.setOnEditorActionListener(new OnEditorActionListener() {

									public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
										boolean result = false;
										if (actionId  == EditorInfo.IME_ACTION_DONE) {
											if (!et.getText().toString().equals("") && !fieldName.equals("")) 
											{
												// Save the value
												setFieldValue(fieldName, et.getText().toString());
												et.setEnabled(false);
											}
										}

										// Return true if you have consumed the action, else false.
										return result;
									}
								});

								//Retrieve data to determine if box should be "enabled"
								String storedValue = getFieldValue(fieldName);
								if (!storedValue.equals("")) {
									et.setEnabled(false);
								} else {
									et.setEnabled(true);
								}
								et.setText(storedValue);

								pageView.addView(et, 0, layoutParams);

								Log.d("Test", "");
							}
						});

					}
					else
					{
						Log.w(TAG, "Unkown Element Type: " + element.getType());
					}

					// In comic books, elements with a group order of 0 or more start hidden.
					if (element.getGroupOrder() > -1) {
						final View view = element.getView();
						Boolean isComic = QBookApplication.getConfigManager().isComic();
						if (view != null && isComic) {
							view.setVisibility(View.INVISIBLE);
						}
					}
				}
				catch (Exception ex)
				{
					Log.i("KIWA_I", "Error load content loop. ElementID:  " + element.getId() + "-"+element.getIdentifier()+" ...");

				}

				// Runs outside the try, so children of panels are hidden even if loading their
				// element threw after the view was set. togglePanelChild shows them later.
				if (element.getView() != null && element.getParentID() > 0) {
					element.getView().setVisibility(View.INVISIBLE);
				}
				
			}

			// Pages without an autoplay text element get an AutoPlaySupportView that carries the
			// page number instead.
			if (!hasAutoplayableContent)
			{
				AutoPlaySupportView autoPlaySupportView = new AutoPlaySupportView(context, page.getPageNr(), true);

				final AutoPlaySupportView finalAutoPlaySupportView = autoPlaySupportView;
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageView.addView(finalAutoPlaySupportView);
					}
				});
			}

			setLoaded(loadCompleted);
			
			//Remove low res image view
			if (loadCompleted && lowResImageView != null)
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						pageView.removeView(lowResImageView);
						lowResImageView = null;
						lowResImage = null;
					}
				});
			}
			
			if(loadCompleted){
				((QbookMainActivity) getActivity()).setFloatViewMinimizeAnimation(floatViewMinimizeAnimation);
				// The main video plays when page 1 or the activity's current page finishes
				// loading.
				if(getPage().getPageNr()==1 || getPage().getPageNr()==((QbookMainActivity) getActivity()).getPageNumber())
					((QbookMainActivity) getActivity()).playMainVideo();
			}
			
			loadingThread = null;
		}
		else
		{
			if(getPage().getId() == -1)
			{
				loadLastPageElementContents();
				Log.d("Debug", "OMG OMG WE FOUND THE PLACE");
			}
		}
	}

    /**
     * Deletes the stored value and makes the matching box editable and empty again. If no box has
     * that name, only the stored value is removed.
     */
    public void resetInputField(String name){

		deleteFieldValue(name);
		EditText edText = textboxMap.get(name);
		if(edText != null)
		{
			edText.setText("");
			edText.setEnabled(true);
		}
	}

	public Page getPage() {
		return page;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Setting the flag makes a load still running stop at its next element.
		setLoadCancelled(true);

		LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;

		for (AssetAnimationView animationView : animationViews) {
			animationView.stopAnimation();
		}

		for(AudioTextView audioTextView : audioTextViews)
		{
			audioTextView.unregisterBroadcastReceivers();
		}

		// Views are removed after the animations are stopped and the text view receivers are
		// unregistered.
		pageView.removeAllViews();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Stopping cancels loading the same way as onDestroy. A later load clears the flag again
		// when its thread starts.
		setLoadCancelled(true);
	}
	
	/**
	 * Non-null while a load thread runs, which stops a second load from starting at the same time.
	 */
	private Thread loadingThread = null;
	
	/**
	 * Returns at once while a load thread is running. An already loaded page tells the activity it
	 * can stop and is rebuilt only if it has book-owner fields, so their stored values are shown
	 * again.
	 */
	public void startLoadingIfRequired()
	{
		if(loadingThread != null){
			Log.i("KIWA_I", "Still Loading...Ignore loading signal.");
			return;
		}
		if (isLoaded())
		{
			Log.i("KIWA_I", "Set Can Stop True 1");
			Boolean canReload = false;
            ((QbookMainActivity) getActivity()).setCanStop(true);
            Log.i("KIWA_I", "Already loaded...Ignore loading signal.");

			//If Page contains FILL IN fields. We redraw page.
            for (final Element element : page.getElements())
			{
				if (element.getType() == Element.TYPE_BOOK_OWNER)
				{
					// The wipe and flag reset run once for each book-owner element on the page.
					pageView.removeAllViews();
					clickableViews.clear();
					audioTextViews.clear();
					animationViews.clear();
				    setupLowResImageViewIfPossible();

					loaded = false;
				    loadCancelled = false;
				    canReload = true;
				}
			}
			
			if (!canReload) { return; }
		}
		

		final Runnable run = new Runnable() {
			@Override
			public void run() {

				QbookMainActivity mainActivity = (QbookMainActivity) getActivity();
				
				try
				{
					final SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(mainActivity.getApplicationContext());
					// The language comes from the "Main.CurrentLanguage" preference, falling back
					// to the configured default.
					String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());

					// The flag is cleared when the thread starts, so only a cancel after this
					// point stops the element loop.
					setLoadCancelled(false);

					Log.i("KIWA_I", "openDatabase started: page number:"+page.getPageNr());
					// Opens the book database read-only without localized collators. Elements,
					// event triggers and viewports are then read in that order, before any views
					// are built.
					SQLiteDatabase db = SQLiteDatabase.openDatabase(page.getBook().getBookPath(),
                            null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
					Log.i("KIWA_I", "openDatabase finished: page number:"+page.getPageNr());
					Log.i("KIWA_I", "loadElements started: page number:"+page.getPageNr());
					
					if(page.getPageNr()==6){
						Log.i("KIWA_I", "here");
					}
					page.loadElements(db, currentLanguage, mainActivity);
					Log.i("KIWA_I", "loadElements finished: page number:"+page.getPageNr());
					
					Log.i("KIWA_I", "loadEventTriggers started: page number:"+page.getPageNr());
					page.loadEventTriggers(db, currentLanguage, mainActivity);
					Log.i("KIWA_I", "loadEventTriggers finished: page number:"+page.getPageNr());
					Log.i("KIWA_I", "loadViewPorts started: page number:"+page.getPageNr());
					page.loadViewPorts(db, currentLanguage, mainActivity);
					Log.i("KIWA_I", "loadViewPorts finished: page number:"+page.getPageNr());
					
					// The inner catch means an error while building views still reaches db.close
					// and setCanStop.
					try
					{
						loadElementContents();

					} catch (Exception ex)
					{
						Log.i("KIWA_I", "loadElementContents failed: pageid:"+page.getId()+ " - "+ex.getMessage());
					}
					db.close();

					if (mainActivity != null)
					{
						mainActivity.setCanStop(true);
					}

				} catch (Exception ex)
				{
					Log.i("KIWA_I", "Load crashed re-lloading app: pageid: "+ page.getId()+ " - "+ex.getMessage());
				}
				// Clears the field only if it still refers to this thread, so a newer loading
				// thread's reference is kept.
				if (loadingThread == Thread.currentThread())
					loadingThread = null;

			}
		};

		
		this.loadingThread = new Thread(run); 
		this.loadingThread.start();
	}

	public Bitmap getLowResImage()
	{
		return lowResImage;
	}

	/**
	 * The bitmap only appears at the next setupLowResImageViewIfPossible call, which happens in
	 * onCreateView or on a reload.
	 */
	public void setLowResImage(Bitmap lowResImage) {

		this.lowResImage = lowResImage;
	}
}
