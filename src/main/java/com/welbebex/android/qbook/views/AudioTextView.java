/*
 * Shows a block of book text that can be highlighted word by word in step with narration played
 * through the shared foreground MediaPlayer. The constructor finds the element's text and audio
 * assets and builds spans in initView. It then registers one local broadcast receiver for page,
 * auto-play and playback notifications, and schedules auto-play once its UI-thread Handler exists.
 * Playback goes through startTextAudioAnimation, which prepares the shared player with a given
 * OnPreparedListener; when that listener is this view, onPrepared picks full auto-play, a partial
 * range set up by playAudioFrom, or plain playback. Highlights are ForegroundColorSpans that are
 * set at once and removed by Runnables posted to Handlers; the tasks and spans lists keep them so
 * stopTextAnimation and clearSpans can cancel or strip them.
 */
package com.welbebex.android.qbook.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.activities.QbookMainActivity;
import com.welbebex.android.qbook.content.Asset;
import com.welbebex.android.qbook.content.Element;
import com.welbebex.android.qbook.content.Font;
import com.welbebex.android.qbook.content.SubText;
import com.welbebex.android.qbook.content.TextAttribute;
import com.welbebex.android.qbook.content.TextTiming;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own MediaPlayer prepared and completion listener, so passing this view to
 * startTextAudioAnimation routes the prepared shared player into onPrepared below. Nearly every
 * path casts the context to QbookMainActivity.
 */
public class AudioTextView extends TextView implements Constants,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, QBookNotifications {

	private static final String TAG = "AudioTextView";
	private final static byte[] code = new byte[] { 92, 110 }; // backslash followed by 'n'

	private final static String codeStr = new String(code);
	/**
	 * Position hints read by getTextTimingTask: any hint above START first removes the moving
	 * highlight, and END sends the finished notification instead of highlighting a word.
	 */
	public static int POSITION_HINT_START = 1;
	public static int POSITION_HINT_MIDDLE = 2;
	public static int POSITION_HINT_END = 3;
	/**
	 * autoPlayRunnable and autoPlayRunnableHighlight are posted by the receiver, and the two Start
	 * runnables by the constructor's UI-thread block; they are kept in fields so the auto-play-off
	 * broadcast can remove them.
	 */
	private Runnable autoPlayRunnable;
	private Runnable autoPlayRunnableHighlight;
	private Runnable autoPlayRunnableHighlightStart;
	private Runnable autoPlayRunnableStart;
	/**
	 * Requested end timing given to playAudioFrom; the seek-complete callback in onPrepared uses
	 * its end to time the fragment's stop task.
	 */
	private TextTiming globalEndTiming;
	/**
	 * Delayed start posted by playAudioFrom; stopTextAudioAnimation removes it from
	 * guiThreadHandler.
	 */
	public Runnable partialRunnable;

	private QLinkMovementMethod qLinkMovementMethod;
	/**
	 * End-of-block and stop-playback tasks posted from onPrepared; each onPrepared removes the
	 * previous pair first, so a new start does not inherit the old timers.
	 */
	private Runnable currentCutAudioRunnable = null, currentHitEndRunnable = null;
	/**
	 * Highlight spans registered through AddSpan; clearSpans removes each from spannableText and
	 * then empties the list.
	 */
	private final List<android.text.style.CharacterStyle> spans = new ArrayList<android.text.style.CharacterStyle>();
	private final boolean canAutoPlay;
	/**
	 * Created inside the constructor's runOnUiThread block, so tasks posted to it run on the UI
	 * thread.
	 */
	private Handler guiThreadHandler = null;
	private Asset audioAsset = null;
	private Asset textAsset = null;
	private String bookPath = null;
	/**
	 * Timings and sub-texts are read from the element in initView; numTimings caches the timing
	 * count for highlightAndFadeText.
	 */
	private List<TextTiming> textTimings = null;
	private List<SubText> subTexts = null;
	/**
	 * Set through setSubTextsClickedWord and indexed by getTextTimingTask while a word is being
	 * spelled.
	 */
	private List<SubText> subTextsClickedWord = null;
	private int numTimings = 0;
	private Context currentContext = null;
	/**
	 * Start in seconds of the first timing; the plain branch of onPrepared seeks there, multiplied
	 * by 1000 into milliseconds. It stays 0 when there are no timings.
	 */
	private double startTiming = 0;
	/**
	 * Tasks built by getTextTimingTask and removeTextTimingTask; the list is created lazily and
	 * set back to null by stopTextAnimationTasks.
	 */
	private ArrayList<Runnable> tasks = null;
	/**
	 * True to play the book's audio asset, false to play the user's recording;
	 * checkPlayOrginalAudio recomputes it before each start.
	 */
	private boolean playOriginalAudio = true;
	/**
	 * Static cache keyed by font name and shared by all instances; only typefaces loaded straight
	 * from the font's file name are stored, so the later fallbacks are tried again for each
	 * attribute.
	 */
	private static final Hashtable<String, Typeface> typefaces = new Hashtable<String, Typeface>();
    public Element element;
	private Spannable spannableText = null;
	/**
	 * Set by playAudioFrom and consumed by onPrepared, which clears the flag and plays from the
	 * start of partialStartWord to the end of partialEndWord.
	 */
	private boolean isPlayingPartial = false;
	private TextTiming partialStartWord = null;
	private TextTiming partialEndWord = null;
	/**
	 * Single moving highlight span; setting it again on the same Spannable moves it to the new
	 * range instead of adding a second copy.
	 */
	private final ForegroundColorSpan foregroundColorSpan;
	private ForegroundColorSpan foregroundColorSpanPartial = null;
	/**
	 * Sum of all timing durations in seconds; in field mode highlightAndFadeText spreads it evenly
	 * over the words.
	 */
	private double totalDuration = 0;
	/**
	 * True when the text contains a "#{" placeholder; such text gets no per-word spans and is
	 * highlighted by splitting on spaces.
	 */
	private boolean hasFieldReplacement = false;
	private final int pageNumber;
	private final String authority;
	/**
	 * Text offset of the word being spelled; sub-text locations used while spelling are relative
	 * to it.
	 */
	private int parentWordStartLocation = 0;
	/**
	 * Pending fades collected by highlighIfNeeded and posted by startHightlights; cleanHightlights
	 * swaps in a new empty list.
	 */
	private List<HightlightStore> hightlightStores = new ArrayList<HightlightStore>();
	private final BroadcastReceiver broadcastReceiver;
	/**
	 * One ClickableWordsSpan per timing, built in initView only outside field mode; the receiver
	 * calls stopSppelling on each during auto-play.
	 */
	public List<ClickableWordsSpan> listClickableWordsSpan;
	public String colorHighlighted;
	
	/**
	 * The context must be a QbookMainActivity, since it is cast to Activity and QbookMainActivity
	 * here and inside the receiver. The element's page and book supply bookPath and pageNumber.
	 */
	public AudioTextView(final Context context, final Element element, boolean aCanAutoPlay, boolean autoPlay) {
		super(context);
		currentContext = context;
		canAutoPlay = true;
		listClickableWordsSpan = new ArrayList<ClickableWordsSpan>();
		// The package name serves as the content URI authority when startTextAudioAnimation plays
		// the book's audio asset.
		authority = context.getPackageName();
		bookPath = element.getPage().getBook().getBookPath();
		pageNumber = element.getPage().getPageNr();
		this.element = element;
		// The configured highlight colour must be a string Color.parseColor accepts, or
		// construction throws IllegalArgumentException.
		foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(QBookApplication
				.getConfigManager().highlightColor()));
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		this.setBackgroundColor(Color.TRANSPARENT);

		setTextColor(Color.BLACK);
		setHighlightColor(Color.TRANSPARENT);

		playOriginalAudio = checkPlayOrginalAudio();
		List<Asset> assets = element.getAssets();
		// Assets with a null type are skipped; when several assets share a type prefix, the last
		// one wins. initView reads textAsset without a check, so a text asset is required.
		for (Asset asset : assets) {
			if (asset.getType() != null && asset.getType().startsWith("text")) {
				textAsset = asset;
			} else if (asset.getType() != null
					&& asset.getType().startsWith("audio")) {
				audioAsset = asset;
			}
		}
		colorHighlighted = QBookApplication.getConfigManager().highlightColor();
		initView();

		// The captured page number lets the receiver ignore every broadcast while another page is
		// current in the activity.
		final int myPageNumber = getPageNumber();

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				final int activityPageNumber = ((QbookMainActivity) currentContext).getCurrentPageNumber();
				if (myPageNumber == activityPageNumber) {
					boolean isAutoPlay = ((QbookMainActivity) currentContext).getIsAutoPlay();
					if (isAutoPlay) {
						// During auto-play any spelling in progress is stopped before the action
						// itself is handled.
						if (listClickableWordsSpan != null)	{
							for (ClickableWordsSpan wordSpan: listClickableWordsSpan) {
								wordSpan.stopSppelling();
							}
						}
					}
					String action = intent.getAction();
					// Another view is about to start audio, so this view drops its pending tasks
					// and moving highlight but leaves the shared player to the view that starts
					// it.
					if ("QBookNotification.action.AudioViewWillStartPlayinf" == action) {
						Log.i(TAG, "AUDIO_VIEW_WILL_START_PLAYING");
						stopTextAnimation();
					} else if ("QBookNotification.action.PageChanged" == action
							|| "QBookNotification.action.AutoPlayTurnedOn" == action) {
						// A page change or auto-play turning on resets this view: queued tasks
						// cancelled, highlight removed, shared player stopped and reset, pending
						// partial start removed.
						stopTextAnimation();
						stopTextAnimationTasks();
						stopTextAudioAnimation();
						// Only the view whose page matches the intent's page number, defaulting to
						// 0, schedules its own audio start.
						int currentPageNumber = intent
								.getIntExtra("QBookNotification.param.PageNumber", 0);
						Log.i(TAG, action + " page " + getPageNumber()
								+ " currentPage " + currentPageNumber);
						Log.i(TAG, "canAutoPlay: " + canAutoPlay
								+ " isAutoPlay: " + isAutoPlay);
						if (canAutoPlay && isAutoPlay
								&& getPageNumber() == currentPageNumber) {
							Log.i(TAG, action + ": will be handled on page "
									+ getPageNumber());
							// Audio start and highlight fade are both posted at 1000 ms so they
							// begin together; the previous start and highlight runnables are removed
							// first so a repeated broadcast does not queue two runs.
							guiThreadHandler.removeCallbacks(autoPlayRunnable);
							autoPlayRunnable = getDelayedStartTask();
							guiThreadHandler.postDelayed(autoPlayRunnable, 1000);
						}
						// The fade is scheduled whenever auto-play is on, without the intent's
						// page test above; the outer check against the activity's current page
						// still applies.
						if (isAutoPlay) {
							Log.d(TAG, "Setting delayedHighlight: " + action);
							if (autoPlayRunnableHighlight != null) {
								guiThreadHandler.removeCallbacks(autoPlayRunnableHighlight);
							}
							autoPlayRunnableHighlight = getDelayedHighlightText();
							guiThreadHandler.postDelayed(autoPlayRunnableHighlight, 1000);
						}

					} else if ("QBookNotification.action.AutoPlayTurnedOff" == action) {
						// Turning auto-play off removes the queued start and fade runnables from
						// both the receiver and the constructor, strips the registered highlight
						// spans and stops the audio.
						if ((guiThreadHandler != null)
								&& (autoPlayRunnable != null)) {
							guiThreadHandler.removeCallbacks(autoPlayRunnable);
						}
						if ((guiThreadHandler != null)
								&& (autoPlayRunnableHighlight != null)) {
							guiThreadHandler
									.removeCallbacks(autoPlayRunnableHighlight);
						}
						guiThreadHandler.removeCallbacks(autoPlayRunnableHighlightStart);
						guiThreadHandler.removeCallbacks(autoPlayRunnableStart);
						Log.d(TAG, "AUTO_PLAY_TURNED_OFF");
						clearSpans();
						stopTextAudioAnimation();
					} else if (!isAutoPlay) {
						clearSpans();
						stopTextAudioAnimation();
					}
				}
			}
		};

		// The same receiver is registered for six actions; one unregisterReceiver call, as in
		// unregisterBroadcastReceivers or onDetachedFromWindow, removes it for all of them.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(context);
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.TextBlockFinishedPlaying"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.AudioViewWillStartPlayinf"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter(
						"QBookNotification.action.UserTappedOnScreen"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOff"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.AutoPlayTurnedOn"));
		localBroadcastManager.registerReceiver(broadcastReceiver,
				new IntentFilter("QBookNotification.action.PageChanged"));

		final Activity activity = (Activity) context;
		// The Handler must be made on the UI thread; if this view's page is current and auto-play
		// is on, audio start and highlight fade are both posted at 1000 ms so they begin together.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				final boolean isAutoPlay = ((QbookMainActivity) activity).getIsAutoPlay();
				guiThreadHandler = new Handler();
				if (canAutoPlay && isAutoPlay) {
					final int activityPageNumber = ((QbookMainActivity) currentContext).getCurrentPageNumber();
					if (myPageNumber == activityPageNumber) {

						autoPlayRunnableHighlightStart = getDelayedHighlightText();
						autoPlayRunnableStart = getDelayedStartTask();
						guiThreadHandler.postDelayed(autoPlayRunnableStart,1000);
						guiThreadHandler.postDelayed(autoPlayRunnableHighlightStart,1000);
					}
				}
			}
		});
	}

	public Asset getTextAsset() {
		return textAsset;
	}

	public void setTextAsset(Asset textAsset) {
		this.textAsset = textAsset;
	}
	
	public boolean hasFieldReplacement(){
		return hasFieldReplacement;
	}

	public void setIsPlayingPartial(boolean isPlayingPartial) {
		this.isPlayingPartial = isPlayingPartial;
	}

	/**
	 * Removes the receiver for every action it was registered for.
	 */
	public void unregisterBroadcastReceivers() {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(currentContext);
		if ((localBroadcastManager != null) && (broadcastReceiver != null)) {
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}
	
	public QbookMainActivity getActivity() {
		return ((QbookMainActivity) getContext());
	}

	
	/**
	 * Adjusts sub-texts after a field value replaces a name: each sub-text named originalName
	 * takes the new length, and each one starting after positionToStartIncrease shifts by the
	 * length difference. Example: "field" (5) replaced by "longer value" (12) gives amount 7, so a
	 * sub-text at 20 with position 10 moves to 27; a shorter value moves it back, and equal
	 * lengths shift nothing.
	 */
	public void increateSubTextsLenght(String originalName, String newValue, int positionToStartIncrease){
		
		Boolean increase = false;
		int amount = 0;
		if (originalName.length() > newValue.length()){
			amount = originalName.length() - newValue.length();
		}
		else {
			amount = newValue.length() - originalName.length();
			increase = true;
		}
		
		for (SubText subText : subTexts) {

			if (subText.getName().equals(originalName)){
				subText.setLength(newValue.length());
			}
			if (subText.getLocation() > positionToStartIncrease){
				
				if (increase){
					subText.setLocation(subText.getLocation() + amount);
				}
				else {
					subText.setLocation(subText.getLocation() - amount);
				}
			}
		}
	}
	
	
	/**
	 * Builds the shown text and its spans: placeholders filled from preferences, per-word
	 * ClickableWordsSpans from timings matched to sub-texts, then font, colour and command spans
	 * for each text attribute.
	 */
	public void initView() {
		textTimings = element.getTextTimings();
		subTexts = element.getSubTexts();
		numTimings = textTimings.size();
		if (numTimings > 0) {
			TextTiming textTiming = textTimings.get(0);
			startTiming = textTiming.getStart();
		}
		this.totalDuration = 0;
		for (TextTiming textTiming : textTimings) {
			totalDuration += textTiming.getDuration();
		}
		String text = textAsset.getText();
		// Any "#{" switches the view into field mode: it is made not focusable and later gets no
		// per-word spans.
		this.hasFieldReplacement = text.contains("#{");
		
		if (hasFieldReplacement())
		{
			setFocusable(false);
			setFocusableInTouchMode(false);
		}
		
		if (this.hasFieldReplacement)
		{	
			// Each preference key containing "Textbox-" fills the placeholder named by the key
			// without that prefix; key "Textbox-city" with value "Rome" turns "#{city}" into
			// "Rome". Values go through toString, so non-string preferences work too.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(currentContext);
			Map<String, ?> allItems = settings.getAll();
		    for (Map.Entry<String, ?> entry : allItems.entrySet()) {
		        if (entry.getKey().contains("Textbox-")) {
	        	   String fieldName = entry.getKey().replace("Textbox-", "");
	        	   String value = entry.getValue().toString();
		           text = text.replace("#{" + fieldName + "}", value);
		        }
		    }
		}
			
		// Remove any field placeholders that were not replaced
		text = text.replaceAll("[#][{][a-zA-Z0-9-]*[}]", "");
		
				
		// Carriage returns become newlines so the multi-line view breaks there; a CR-LF pair
		// therefore becomes two line breaks.
		text = text.replaceAll("\r", "\n");
		setSingleLine(false);
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast below and all
		// highlighting depend on.
		setText(text, BufferType.SPANNABLE);
		requestLayout();

	
		spannableText = (Spannable) this.getText();
		
		if (!this.hasFieldReplacement)
		{
			// Each timing is matched to the first sub-text with the same name and location; the
			// timing then takes that sub-text's location and length, and its range gets a
			// ClickableWordsSpan.
			for (TextTiming textTiming : textTimings) {
				SubText subText = null;
				for (SubText currSubText : subTexts) {
	
					if (currSubText.getName().equals(textTiming.getName())
							&& (currSubText.getLocation() == textTiming
									.getLocation())) {
						subText = currSubText;
						break;
					}
				}
	
				textTiming.setLocation(subText.getLocation());
				textTiming.setLength(subText.getLength());
	
				int location = textTiming.getLocation();
				int length = textTiming.getLength();
				int end = location + length;
	
				ClickableWordsSpan clickableWordsSpan = new ClickableWordsSpan(textTiming, subText);
				spannableText.setSpan(clickableWordsSpan,
						location, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				listClickableWordsSpan.add(clickableWordsSpan);
			}
		}

		List<TextAttribute> attributes = textAsset.getTextAttributes();
		
		for (TextAttribute textAttribute : attributes) {

			Font font = textAttribute.getFont();
			final String fontName = font.getFontname();
			final String fileName = font.getFilename();

			// Font lookup falls through in order: cache by font name, the file name as a path,
			// that file under the expansion save path, bundled Times assets chosen by a "Bold"
			// name suffix, and the platform default.
			Typeface typeface = typefaces.get(fontName);
			if (typeface == null) {
				// try full path
				try {
					typeface = Typeface.createFromFile(fileName);
				} catch (Exception e) {
					Log.e(TAG, "Typeface.createFromFile " + fontName	+ " error: " + e.getMessage());
				}
				if (typeface != null)
					typefaces.put(fontName, typeface);
			}

			if (typeface == null) {
				String outputPath = Helpers.getSaveFilePath(currentContext)	+ "/" + fileName;

				
				try {
					typeface = Typeface.createFromFile(outputPath);
				} catch (Exception e) {
					Log.e(TAG, "Typeface.createFromFile " + fontName	+ " error: " + e.getMessage());
				}
			}

			if (typeface == null) {
				// fall back to the Times fonts bundled in the assets
				try {
					Log.w(TAG,"Typeface " + font.getFontname() + " was not found in DB.");
					if (fontName.endsWith("Bold")) {
						typeface = Typeface.createFromAsset(currentContext.getAssets(), "timesbd.ttf");
					} else {
						typeface = Typeface.createFromAsset(currentContext.getAssets(), "times.ttf");
					}
					if (typeface != null) {
						Log.w(TAG, "Typeface " + fontName	+ " created from System");
					}
				} catch (Exception e) {
					Log.w(TAG,"Typeface times could not be created. Please include times.ttf and timesbd.ttf in your assets folder");
				}
			}

			if (typeface == null) {
				Log.w(TAG, "Typeface " + fontName + " could not created from system.");
				if (fontName.endsWith("Bold")) {
					typeface = Typeface.DEFAULT_BOLD;
				} else {
					typeface = Typeface.DEFAULT;
				}
				Log.w(TAG,"Default Type face is used");
			}

			// Font size is the attribute size truncated to int, times the book scale factor,
			// truncated again, plus an adjustment scaled by screen height. Example: size 20, scale
			// 1.5, adjustment 4, base height 800, screen height 1600 gives 30 + 1600*4/800 = 38. A
			// base height of 0 makes the integer division throw ArithmeticException.
			DisplayMetrics dm = new DisplayMetrics();
		    WindowManager wm = (WindowManager) currentContext.getSystemService(android.content.Context.WINDOW_SERVICE);
		    wm.getDefaultDisplay().getMetrics(dm);
		    
			Boolean isLand = dm.widthPixels > dm.heightPixels;			
			
			double scaleFactor  = ((QbookMainActivity) currentContext).book.getScaleFactor();
			
			int fontSize = (int) ((double)(int)textAttribute.getFontSize() * scaleFactor);

			int fixedFontSize = QBookApplication.getConfigManager().getFontBaseScreenHeight();
			int fontSizeAdjustment = QBookApplication.getConfigManager().getFontPixelAdjustment();
			fontSizeAdjustment = dm.heightPixels * fontSizeAdjustment / fixedFontSize;

			fontSize += fontSizeAdjustment;
			
			FontSpan fontSpan = new FontSpan(fontName, typeface, fontSize);

			int color = textAttribute.getTextColor();
			Log.d(TAG, "Screen Height : " + dm.heightPixels);
			Log.d(TAG, "LineSpacingExtra : " + getLineSpacingExtra());
			// Spacing is reset on each pass, then replaced by the activity's custom spacing when
			// one is stored for this element's id.
			setLineSpacing(QBookApplication.getConfigManager().textSpacing(), 1.0f);
			
			// Apply a custom line spacing for this element if one is set
			Map<Integer, Float> customSpacingArray = ((QbookMainActivity) currentContext).getCustomSpacingArray();
			if (customSpacingArray.containsKey(element.getId())){
				float newSpacing = customSpacingArray.get(element.getId());	
				setLineSpacing(newSpacing, 1.0f);
			}
			
			
			// Only the first paragraph attribute sets gravity: 0 left, 1 centre, 2 right, 4 no
			// gravity; any other value keeps the current gravity.
			if (textAsset.getParagraphAttributes().get(0).getAlignment() == 2)
				this.setGravity(Gravity.RIGHT);

			if (textAsset.getParagraphAttributes().get(0).getAlignment() == 0)
				this.setGravity(Gravity.LEFT);

			if (textAsset.getParagraphAttributes().get(0).getAlignment() == 1)
				this.setGravity(Gravity.CENTER);

			if (textAsset.getParagraphAttributes().get(0).getAlignment() == 4)
				this.setGravity(Gravity.NO_GRAVITY);

			// In field mode the first attribute with status 0 styles the whole text and ends the
			// loop; if none has status 0, field text gets no font or colour span.
			if (this.hasFieldReplacement && textAttribute.getStatus() ==0)	{
				spannableText.setSpan(fontSpan, 0,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableText.setSpan(new ForegroundColorSpan(color),0, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			}
			else if (!this.hasFieldReplacement)	{
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
				requestLayout();
				int location = textAttribute.getLocation();
				int length = textAttribute.getLength();
				int end = location + length;
				// If there is field replacement the end should be the location of the defined textlength plus the actual text length.
				// The text length is increased after the field replacement.
				if (this.hasFieldReplacement)
				{
					end = location + text.length() ;
				}
				ClickableSpan span1 = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
					}
				};
				// Font and colour spans cover only this attribute's own range.
				spannableText.setSpan(fontSpan, location, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableText.setSpan(foregroundColorSpan, location, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
				// Words whose command starts with "play", in any case, get a highlight-coloured
				// span; this pass runs again for each attribute, adding a new span each time.
				for (ClickableWordsSpan wordSpan : listClickableWordsSpan) 
				{
					TextTiming textTiming = wordSpan.getTextTiming();
					if (textTiming.getCommand().toLowerCase().startsWith("play")) {
						ForegroundColorSpan foregroundSignVideo = new ForegroundColorSpan(Color.parseColor(QBookApplication
								.getConfigManager().highlightColor()));
						spannableText.setSpan(foregroundSignVideo, textTiming.getLocation(), textTiming.getLocation() + textTiming.getLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
					
			}
		}

	}

	
    public void setSubTextsClickedWord(List<SubText> subtexts){
    	subTextsClickedWord = subtexts;
    }
	
	/**
	 * Plain highlight task: not spelling, index 0.
	 */
	public Runnable getTextTimingTask(final TextTiming textTiming,
			final int positionHint) {
		return getTextTimingTask(textTiming, positionHint, false, 0);
	}


	/**
	 * Returns a task that lets the activity stop and removes the given span when run; it is added
	 * to tasks, from which stopTextAnimationTasks removes each task through guiThreadHandler.
	 */
	public Runnable removeTextTimingTask(final ForegroundColorSpan foregroundColorSpan) {

		if (tasks == null) {
			tasks = new ArrayList<Runnable>();
		}
		Runnable task = new Runnable() {
			public void run() {
				((QbookMainActivity) getContext()).setCanStop(true);
				Spannable spannableText = (Spannable) getText();
				spannableText.removeSpan(foregroundColorSpan);
			}
		};
		tasks.add(task);
		return task;
	}

	
	public void setParentWordStartLocation(int startLocation)
	{
		parentWordStartLocation = startLocation;
	}
	
	/**
	 * The task's action depends on positionHint: START sets the moving highlight on the word,
	 * MIDDLE removes it and sets it again, END removes it and, with the book's own audio and
	 * auto-play on, stops playback and broadcasts TextBlockFinishedPlaying with this page number.
	 * textTiming may be null with END, which never reads it.
	 */
	public Runnable getTextTimingTask(final TextTiming textTiming, final int positionHint, final boolean isSpelling, final int currentIndex) {

		if (tasks == null) {
			tasks = new ArrayList<Runnable>();
		}
		Runnable task = new Runnable() {
			public void run() {
				Spannable spannableText = (Spannable) getText();
				if (positionHint > POSITION_HINT_START) {
					spannableText.removeSpan(foregroundColorSpan);
				}
				if (positionHint == POSITION_HINT_END) {
					// at the end a notification is sent
					boolean playOrginalAudio = checkPlayOrginalAudio();
					if (playOrginalAudio) {
						boolean isAutoPlay = ((QbookMainActivity) currentContext).getIsAutoPlay();
						if (isAutoPlay) {
							stopTextAudioAnimation();
							Intent intent = new Intent(
									"QBookNotification.action.TextBlockFinishedPlaying");
							intent.putExtra("QBookNotification.param.PageNumber", getPageNumber());
							
							LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
							
						}
					}

				} else {
					int location = textTiming.getLocation() ;
					int length = textTiming.getLength();
					int end = location + length;
					// Index 0 highlights the whole word; a later index highlights that sub-text of
					// subTextsClickedWord, offset by parentWordStartLocation. Example: word at 40,
					// sub-text at 2 with length 3 gives range 42 to 45.
					if (isSpelling && currentIndex > 0) {
						// highlight a single part of the word while spelling
						SubText subText  = subTextsClickedWord.get(currentIndex);
						location = parentWordStartLocation + subText.getLocation();

						end = location + subText.getLength();
						Log.d(TAG, "Highlight children: Location: " + location
								+ " end: " + end);

					}
					spannableText.setSpan(foregroundColorSpan, location, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		};
		tasks.add(task);
		return task;
	}

	/**
	 * Returns the preference stored under "Textbox-" plus the field name as a string, or an empty
	 * string when there is none.
	 */
	public String getValueForField(String fieldName)
	{
		String retValue = "";
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(currentContext);
		Map<String, ?> allItems = settings.getAll();
	    for (Map.Entry<String, ?> entry : allItems.entrySet()) {
	        if (entry.getKey().equals("Textbox-" + fieldName)) {
	        	retValue = entry.getValue().toString();
	        	break;
	        }
	    }
		
		return retValue;
		
	}
	
	/**
	 * Starts playback with this view as prepared listener, so onPrepared below decides how the
	 * audio plays.
	 */
	public Runnable getDelayedStartTask() {
		final AudioTextView view = this;
		return new Runnable() {
			public void run() {
				Log.i(TAG, "Animation will start on page " + getPageNumber());
				view.startTextAudioAnimation(view);

			}
		};
	}

	/**
	 * Highlights every word at once and posts a removal for each at its end time, so words fade in
	 * reading order. The new Handler binds to the calling thread's Looper, so this must run on a
	 * thread that has one, as the UI-thread runnables do.
	 */
	public void highlightAndFadeText() {
		Handler audioTextHandler = new Handler();
		
		// Field text has no matching timings, so the total duration is split evenly over
		// space-separated pieces. Example: 10 s over "a b c d e" (5 pieces) gives 2 s each; with
		// start 0.5 s the first piece fades after 2500 ms and the next after 4500 ms.
		if (hasFieldReplacement){
			double startTime = 0;
			if (textTimings.size() > 0 ) {
				startTime = textTimings.get(0).getStart();
			}
			String textComparation = getText().toString();
			String[] array = textComparation.split(" ",-1);
			double timePerWord = this.totalDuration/array.length;
					
			int index = textComparation.indexOf(" ", 0);
			int lastIndex = 0;
			int totalWordsProcessed = 0;
			
			while (index > -1){
				totalWordsProcessed++;
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(QBookApplication
						.getConfigManager().highlightColor()));
				AddSpan(foregroundColorSpan);
				spannableText.setSpan(foregroundColorSpan, lastIndex, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				audioTextHandler.postDelayed(removeTextTimingTask(foregroundColorSpan), (int) Math
						.round((totalWordsProcessed * timePerWord  + startTime)* 1000));
				lastIndex = index;
				index = textComparation.indexOf(" ", lastIndex + 1);
			}	
		}
			
		else {	
			Log.d(TAG, "Setting up highlight tasks for text: " + getText());
			Spannable spannableText = (Spannable) getText();
			// Each timing's range gets its own span, registered with AddSpan so clearSpans can
			// strip it, and removed at start plus duration. Example: start 1.2 s and duration 0.4
			// s give a removal after 1600 ms.
			for (int i = 0; i < numTimings; i++) {
				TextTiming textTiming = textTimings.get(i);
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan( Color.parseColor(QBookApplication
						.getConfigManager().highlightColor()));
				
				// Add the actual text span to the list of spans for later removal of them.
				AddSpan(foregroundColorSpan);
				 spannableText.setSpan(foregroundColorSpan,
				 textTiming.getLocation(), textTiming.getLocation()
				 + textTiming.getLength(),
				 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				audioTextHandler.postDelayed(removeTextTimingTask(foregroundColorSpan), (int) Math
						.round((textTiming.getStart()
								+ textTiming.getDuration()) * (1000)));
				
			}
		}
	}

	public Runnable getDelayedHighlightText() {
		
		final AudioTextView view = this;
		return new Runnable() {
			public void run() {
				Log.i(TAG, "Animation will start on page " + getPageNumber());
				view.highlightAndFadeText();
			}
		};
	}

	/**
	 * Runs when the shared player is prepared with this view as listener. Auto-play plays the
	 * whole page and posts the end task after the activity's page duration; partial mode seeks to
	 * the range and starts after the seek; otherwise it plays from the first timing or the whole
	 * recording.
	 */
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		if (currentHitEndRunnable != null) {
			guiThreadHandler.removeCallbacks(currentHitEndRunnable);
			currentHitEndRunnable = null;
		}
		if (currentCutAudioRunnable != null) {
			guiThreadHandler.removeCallbacks(currentCutAudioRunnable);
			currentCutAudioRunnable = null;
		}
		boolean isAutoPlay = ((QbookMainActivity) currentContext).getIsAutoPlay();
		if (isAutoPlay) {
			// The page duration from the activity is used directly as the delay in milliseconds.
			int totalDurationMllis = ((QbookMainActivity) currentContext).getCurrentPageDuration();
			currentHitEndRunnable = getTextTimingTask(null, POSITION_HINT_END);
			guiThreadHandler.postDelayed(currentHitEndRunnable, totalDurationMllis);
			((QbookMainActivity) currentContext).showAllGroupItems();
			mediaPlayer.start();
			Log.i(TAG, "Play Audio: mediaPlayer");
		} else if (isPlayingPartial) {
			isPlayingPartial = false;
			final MediaPlayer mediaPlayerFinal = mediaPlayer ;
			// Partial length in seconds is the end of the last word minus the start of the first.
			// Example: first word at 3.0 s, last word at 5.5 s lasting 0.5 s gives 3.0 s, so the
			// end task fires 3000 ms after the seek completes.
			final double  postEndTiming = partialEndWord.getStart() + partialEndWord.getDuration() - partialStartWord.getStart();
			mediaPlayer.seekTo((int) Math.round(
					partialStartWord.getStart() * 1000));
			// The page fragment schedules its other animations over the same window, in
			// milliseconds.
			PageFragment fregment = ((QbookMainActivity) getContext()).getCurrentPageFragment();
			if(fregment != null ){
				fregment.scheduleAnimationsFrom((int)(partialStartWord.getStart() * 1000)
					, (int)((partialEndWord.getStart() + partialEndWord.getDuration()) * 1000));
			}

			// Playback starts only after the seek completes; the listener unhooks itself so a
			// later seek does not start the player again.
			mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				public void onSeekComplete(MediaPlayer mp) {
					mediaPlayerFinal.setOnSeekCompleteListener(null);	
					mediaPlayerFinal.start();
					((QbookMainActivity) getContext()).setCanStop(true);

					Log.i(TAG, "Play Audio: will stop in: " + postEndTiming + " seconds");
					currentHitEndRunnable = getTextTimingTask(null,POSITION_HINT_END);
					guiThreadHandler.postDelayed(currentHitEndRunnable,Math.round((postEndTiming) * 1000));
					
					PageFragment fregment = ((QbookMainActivity) getContext()).getCurrentPageFragment();
					// We need to stop the audio after all of the sequence of partial items 
					// Here I create the runnable and store it to stop it later if necessary...
					 
					if (fregment != null) {
						currentCutAudioRunnable= fregment.stopAudopTextViewsPlaybackTask();
						// The stop task fires at the end of the requested end timing, measured
						// from the partial start word, so the fragment can stop the whole
						// requested sequence and not just this view's part.
						guiThreadHandler.postDelayed(currentCutAudioRunnable,Math.round((globalEndTiming.getStart()+ globalEndTiming.getDuration() -partialStartWord.getStart())*1000));
					}
				}
			});
				
		} else {
			// Book audio seeks to the first timing; a recording plays from its start with the
			// whole text lit by the moving highlight span.
			if (playOriginalAudio) {
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.seekTo((int) Math.round(startTiming * 1000));
			} else {
				mediaPlayer.setOnCompletionListener(this);
				Spannable spannableText = (Spannable) getText();
				spannableText.setSpan(foregroundColorSpan, 0,spannableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			try {
				mediaPlayer.setOnPreparedListener(this);
				
				mediaPlayer.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Removes the moving highlight from spannableText when playback finishes.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.setOnInfoListener(null);
			Spannable text = ((Spannable) getText());
			spannableText.removeSpan(foregroundColorSpan);
	}

	/**
	 * Cancels queued highlight tasks and removes the moving highlight; spans registered through
	 * AddSpan stay until clearSpans.
	 */
	public void stopTextAnimation() {
		stopTextAnimationTasks();
		removeScaleSpan();
		removeForegroundColorSpan();
	}

	/**
	 * Removes each queued task from guiThreadHandler and drops the list, so the next task created
	 * starts a fresh one.
	 */
	private void stopTextAnimationTasks() {
		if (tasks != null) {
			for (Runnable task : tasks) {
				guiThreadHandler.removeCallbacks(task);
			}
			tasks = null;
		}
	}

	private void removeScaleSpan() {
		Spannable text = ((Spannable) getText());

	}

	private void removeForegroundColorSpan() {
		Spannable spannableText = (Spannable) getText();
		spannableText.removeSpan(foregroundColorSpan);
	}

	/**
	 * Optionally stops the text animation, then stops and resets the shared player and clears its
	 * prepared listener, so a later prepare does not call back into this view, and finally removes
	 * any pending partial start.
	 */
	private void stopTextAudioAnimation(boolean shoudRemoveTextAnimation) {
		Log.i(TAG, "stopTextAudioAnimation: shoudRemoveTextAnimation: "
				+ shoudRemoveTextAnimation);
		if (shoudRemoveTextAnimation) {
			stopTextAnimation();
		}

		MediaPlayer mediaPlayer = AudioPlayer.getSharedForegroundPlayer();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// reset returns the player to its idle state, which setDataSource in
			// startTextAudioAnimation needs.
			mediaPlayer.reset();
			mediaPlayer.setOnPreparedListener(null);
		}
		
		if (this.partialRunnable != null){
			try {
				guiThreadHandler.removeCallbacks(this.partialRunnable);
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Plays only this view's words whose start lies between the two given start times, inclusive.
	 * The first match becomes firstOne; a later match starting after it becomes lastOne, and one
	 * starting no later replaces firstOne, so timings sorted by start yield the first and last
	 * words. Example: requested start 2.0 s, first word here at 2.4 s: playback starts 400 ms
	 * later.
	 */
	public void playAudioFrom(TextTiming startTextTimming, TextTiming endTextTimming) {
		
		if (audioAsset != null) 
		{
			this.globalEndTiming = endTextTimming;
			TextTiming firstOne = null;
			TextTiming lastOne = null;
			for (TextTiming textTimming : textTimings) {
				
				boolean afterStart = (textTimming.getStart() >= startTextTimming.getStart());
				boolean beforeEnd = (textTimming.getStart() <= endTextTimming.getStart());
	
				if (afterStart && beforeEnd) 
				{
					if (firstOne == null)
					{
						firstOne = textTimming;
						continue;
						
					}
					if (textTimming.getStart() > firstOne.getStart()){
						lastOne = textTimming;
						continue;
					}
					
					if (lastOne == null){
						lastOne = firstOne;
					}
					firstOne = textTimming;
				
				}
			}
			// With a single match the range starts and ends on the same word.
			if (firstOne != null && lastOne == null){
				lastOne = firstOne;
			}
			
			if (firstOne != null || lastOne != null) {
	
				partialStartWord = firstOne;
				partialEndWord = lastOne;
				Log.i(TAG, "Will play: from Start: " + firstOne.getName() + "("
						+ firstOne.getStart() + ") to: " + lastOne.getName()
						+ "(" + lastOne.getStart() + ")");
				
				// The flag sends the next onPrepared into the partial branch and stops
				// startTextAudioAnimation from clearing spans or stopping the player.
				isPlayingPartial = true;
				partialRunnable = getDelayedStartTask();
				double startBase = partialStartWord.getStart()	- startTextTimming.getStart();
				guiThreadHandler.postDelayed(partialRunnable, Math.round(1000* startBase));
					
			}
		}
	}

	/**
	 * Strips every span registered through AddSpan; the moving highlight is not in this list and
	 * stays.
	 */
	public void clearSpans() {
		for (android.text.style.CharacterStyle characterStyle : spans) {
			spannableText.removeSpan(characterStyle);
		}
		spans.clear();
	}

	public void stopTextAudioAnimation() {
		stopTextAudioAnimation(true);
	}

	/**
	 * Does nothing when the element has no audio asset.
	 */
	public void startTextAudioAnimation(MediaPlayer.OnPreparedListener preparedListener)
	{
		
		if (audioAsset != null) {
			startTextAudioAnimation(preparedListener, audioAsset.getId(), false);
		}
	}
	
	/**
	 * Points the shared player at the book's audio through a content URI built from package name,
	 * book path and asset id, or at the user's recording, then prepares it synchronously.
	 * forceUseAsset picks the asset even when the recording is preferred. Any failure during setup
	 * is only printed.
	 */
	public void startTextAudioAnimation(MediaPlayer.OnPreparedListener preparedListener, int assetId,
			boolean forceUseAsset) {
		Uri uri = null;
		Log.d(TAG, "content://" + authority + bookPath + "?id=" + assetId);
		// Partial playback keeps its existing highlights and does not stop the player before
		// starting.
		if (!isPlayingPartial) {
			clearSpans();
		}
		if (!isPlayingPartial) {
			stopTextAudioAnimation();
		}
		
		
		playOriginalAudio = checkPlayOrginalAudio();
		
		if (playOriginalAudio || forceUseAsset) 
			uri = Uri.parse("content://" + authority + bookPath + "?id=" + assetId);
		else 
			uri = Uri.fromFile(getRecordedAudioFile());
		

		MediaPlayer mediaPlayer = AudioPlayer.getSharedForegroundPlayer();
		if (mediaPlayer != null) {
			try {
				// Other views on the same page receive this and drop their highlights before the
				// player is reused.
				Intent intent = new Intent("QBookNotification.action.AudioViewWillStartPlayinf");
				intent.putExtra("message", "This is my message!");								
																	
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(getContext(), uri);
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
				
				// When the recording and not the book audio finishes, the activity is told through
				// recordedAudioFinishedPlaying.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						
						if(playOriginalAudio==false && currentContext !=null && currentContext instanceof QbookMainActivity)
						{
							((QbookMainActivity)currentContext).recordedAudioFinishedPlaying();
						}
					}
				});

				((QbookMainActivity) getContext()).setCanStop(false);
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
		
		

	}

	/**
	 * The book's audio is used unless the "Narration.UseMyNarration" preference is true and a
	 * recording exists for the current language and page.
	 */
	private boolean checkPlayOrginalAudio()
	{
		
		boolean playOrginalAudio = !(PreferenceManager
				.getDefaultSharedPreferences(getContext()).getBoolean(
						"Narration.UseMyNarration", false));
		if (playOrginalAudio == false) {
			File recordedAudio = getRecordedAudioFile();
			if (!recordedAudio.exists()) {
				playOrginalAudio = true;
			}else{
				playOrginalAudio = false;
			}
		}
		
		
		return  playOrginalAudio;
	}
	
	/**
	 * Path is external storage plus /Android/data/, the package name and
	 * recording_<language>_<page>.mp4, with the language from "Main.CurrentLanguage" or the
	 * configured default. Example: language "en" on page 3 gives recording_en_3.mp4. The file may
	 * not exist.
	 */
	private File getRecordedAudioFile() 
	{
		File extPath = Environment.getExternalStorageDirectory();
		String packageName = getContext().getPackageName();
		String path = extPath.getAbsolutePath() + "/Android/data"+ File.separatorChar + packageName;

		// Load the current language from settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
		String currentLanguage = settings.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());
	
		File dir = new File(path);
		
		File recordedAudio = new File(dir, "recording_"	+ currentLanguage + "_" + getPageNumber()+".mp4");
		
		Log.d("getRecordingAudioFile", "Audio-FileName-Playing: recording_"	+ currentLanguage + "_" + getPageNumber()+".mp4");
		
		return recordedAudio;
	}
	
	
	/**
	 * Leaving the window unregisters the receiver for every action and stops the shared player if
	 * it is playing.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				broadcastReceiver);
		MediaPlayer mp = AudioPlayer.getSharedForegroundPlayer();
		if (mp.isPlaying()) {
			mp.stop();
		}
	}

	public Spannable getSpannableText() {
		return spannableText;
	}

   
	public  List<TextTiming> getTimmings() {
		return textTimings;
	}

	/**
	 * Registers a span so clearSpans removes it later.
	 */
	public void  AddSpan(CharacterStyle span) {
		spans.add(span);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	/**
	 * Drops all pending fades; spans already set stay on the text.
	 */
	public void cleanHightlights(){
		
		
		hightlightStores = new ArrayList<HightlightStore>();
	}
	
	/**
	 * Posts one removal per stored highlight, each delay counted from this call, on a new Handler
	 * bound to the calling thread's Looper.
	 */
	public void startHightlights(){
		Handler audioTextHandler = new Handler();
		for(HightlightStore hightlightStore:hightlightStores){
			
			audioTextHandler.postDelayed(removeTextTimingTask(hightlightStore.foregroundColorSpan), hightlightStore.duration);
		}
	}
	
	/**
	 * Highlights this view's words whose start lies in the given inclusive range and stores each
	 * with its fade delay relative to firstTextTiming. Example: first at 4.0 s, word at 4.8 s
	 * lasting 0.3 s gives 1100 ms.
	 */
	public void highlighIfNeeded(TextTiming firstTextTiming,TextTiming lastTextTiming) {
		List<TextTiming> timings = getTimmings();
		Spannable spannableText = getSpannableText();
		for (TextTiming textTiming : timings) {
			if(textTiming.getStart()>=firstTextTiming.getStart() &&textTiming.getStart()<=lastTextTiming.getStart()){
				ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(this.colorHighlighted));
				// Add the actual text span to the list of spans for later removal of them.
				AddSpan(foregroundColorSpan);
				spannableText.setSpan(foregroundColorSpan,textTiming.getLocation(),textTiming.getLocation() + textTiming.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				hightlightStores.add(new HightlightStore(foregroundColorSpan, (int) Math.round((textTiming.getStart()-firstTextTiming.getStart()+ textTiming.getDuration())* 1000)));
			}
		}
	}
	
	/**
	 * Pairs a highlight span with the delay in milliseconds after which startHightlights removes
	 * it.
	 */
	private class HightlightStore  {
		public ForegroundColorSpan foregroundColorSpan;
		public int duration;
		public HightlightStore (ForegroundColorSpan foregroundColorSpan_, int duration_) {
			this.foregroundColorSpan = foregroundColorSpan_;
			this.duration = duration_;
		}
	}
}
