/*
 * Fills the second drawer panel (the layout with id left_drawer_2) of a host activity with one
 * sub-menu at a time: language choice, recording controls, info and support actions, paint tools,
 * or a plain game placeholder. Each of these builders first clears that panel and then adds the
 * new view, so only one sub-menu shows at once. Choices are stored in default SharedPreferences or
 * in static fields, and actions go back to QbookMainActivity or PaintActivity when the passed
 * activity is one of those. The static paint fields keep the tool and colour choice across
 * rebuilds of the paint panel. The host layout must contain left_drawer_2, or the removeAllViews
 * call throws a NullPointerException.
 */
package com.welbebex.android.qbook.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookUtils;
import com.welbebex.android.qbook.adapters.ColorSelectorAdapter;
import com.welbebex.android.qbook.adapters.LanguageArrayAdapter;
import com.welbebex.android.qbook.content.BookOptions;
import com.welbebex.android.qbook.views.OwnerResetDialog;
import com.welbebex.android.qbook.views.RecordingResetDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity subclass that mainly serves as a holder for static builder methods; its own onClick
 * does nothing, and each builder attaches its own per-view listeners.
 */
public class DrawerLayoutBuilder extends Activity implements OnClickListener {

	public static Activity activity;
	/**
	 * Preference key for the flag that selects the user's own recorded narration; the recording
	 * panel reads it and flips it.
	 */
	public static final String USE_MY_NARRATION = "Narration.UseMyNarration";
	/**
	 * True while the paint tool is chosen and false while the eraser is; kept static so
	 * buildPaintView can restore the choice each time it rebuilds the panel.
	 */
	public static Boolean paintSelected=true;
	/**
	 * Index in the paint colour list of the last colour the user tapped; starts at 0, the first
	 * entry, and is highlighted again whenever the paint tool is active.
	 */
	private static int selectedColorPos=0;

	/**
	 * Adds one RadioButton per language, in list order. A button starts checked when its language
	 * name equals the stored "Main.CurrentLanguage" value. Clicking a button asks
	 * QbookMainActivity to switch language.
	 */
	public static void buildLanguageView(final Activity activity,
			ArrayList<Drawer.Language> languages) {

		LinearLayout subMenuLayout = (LinearLayout) activity
				.findViewById(R.id.left_drawer_2);
		subMenuLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		View view = inflater.inflate(R.layout.drawer_language_view, null);
		RadioGroup languageGroup = (RadioGroup) view
				.findViewById(R.id.languageGroup);
		// Replaces the shared static languageAdapter each time the view is built, although the
		// radio buttons here are created directly rather than through the adapter.
		languageAdapter = new LanguageArrayAdapter(activity, languages,QBookApplication.getConfigManager().defaultLanguageName());
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());

		// When no language has been saved yet, the config's default name is used, so that
		// language's button starts checked.
		String oldLanguage = sharedPref.getString("Main.CurrentLanguage", QBookApplication.getConfigManager().defaultLanguageName());

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1f);
		new Handler();
		ArrayList<RadioButton> buttons = new ArrayList<RadioButton>();
		RadioButton rButton;
		int languageIndex = 0;
		for (final Drawer.Language language : languages) {

			rButton = new RadioButton(activity);
			// Each button gets its own params: RadioGroup keeps the object, so a shared one would
			// give every button the last margin set.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			rButton.setButtonDrawable(R.drawable.radio_btn_icon);
			rButton.setText(" " + language.getDefaultDisplay());
			// Compares the stored value with the language name, not with the button text, which
			// has a leading space added.
			if (oldLanguage.equals(language.getName())) {
				rButton.setChecked(true);
			}
			// Only the first button has no top margin; every later one sits 15dp, converted to
			// pixels by QBookUtils.dpToPx, below the button before it.
			if (languageIndex == 0) {
				params.topMargin = 0;
			} else {
				params.topMargin = QBookUtils.dpToPx(activity, 15);
			}
			// Ids follow list position (0, 1, 2, ...) and let the RadioGroup track which button is
			// checked; they are unique only within this group.
			rButton.setId(languageIndex);
			languageIndex++;

			rButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only QbookMainActivity acts on the choice; with any other host a click just
					// moves the radio check.
					if (activity instanceof QbookMainActivity) {
						((QbookMainActivity) activity)
								.changeLanguage(language.getName());

					}
				}
			});

			buttons.add(rButton);
			languageGroup.addView(rButton, params);
		}
		subMenuLayout.addView(view);
	}
	
	public static void buildLanguageView1(final Activity activity,
			ArrayList<Drawer.Language> languages) {
	}

	/**
	 * Shows the recording panel: a record button, a switch for the narration preference, and a
	 * reset button that opens a confirmation dialog.
	 */
	public static void buildRercordingView(final Activity activity) {

		LinearLayout subMenuLayout = (LinearLayout) activity
				.findViewById(R.id.left_drawer_2);
		subMenuLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		final View view = inflater.inflate(R.layout.drawer_record_view, null);
		// default width = 240

		Button btnRecord = (Button) view.findViewById(R.id.btnRecord);
		btnRecord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof QbookMainActivity) {
					// The close-menu broadcast goes out through LocalBroadcastManager before
					// recording starts, so in-process receivers can hide the drawer.
					Intent intent = new Intent("QBookNotification.action.CloseMenu");
					LocalBroadcastManager.getInstance(activity)
							.sendBroadcast(intent);
					((QbookMainActivity) activity).startRecording();
				}
			}
		});

		// The view has to be added before its layout params are read: it is inflated with a null
		// root and so has none until the LinearLayout supplies its own on addView, and the cast
		// below relies on that.
		subMenuLayout.addView(view);
		// Converting 240dp to pixel and setting it as the width of the view.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Converts 240dp to pixels for the current density; for example, a density of 1.5 gives
		// 360.0, which is truncated to 360 px.
		float subLayoutWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 240, metrics);
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParam.width = (int) subLayoutWidth;
		view.setLayoutParams(layoutParam);

		final ImageButton btnOnOff = (ImageButton) view
				.findViewById(R.id.btnOnOff);
		final SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The switch image starts from the stored flag, which counts as off when it has never been
		// saved.
		boolean isChecked = settings.getBoolean(USE_MY_NARRATION, false);
		btnOnOff.setBackgroundResource(isChecked ? R.drawable.switch_on
				: R.drawable.switch_off);

		btnOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the stored value again on each click instead of using the one read at
				// build time, so the toggle follows whatever was last committed.
				boolean isChecked = settings.getBoolean(USE_MY_NARRATION, false);
				isChecked = (!isChecked) ? true : false;
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(USE_MY_NARRATION, isChecked);
				// commit writes the change synchronously, so the stored flag is already updated
				// when the switch image changes.
				editor.commit();
				btnOnOff.setBackgroundResource(isChecked ? R.drawable.switch_on
						: R.drawable.switch_off);

			}
		});

		Button btnReset = (Button) view.findViewById(R.id.btnReset);
		btnReset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final RecordingResetDialog cdd = new RecordingResetDialog(activity);
				cdd.show();
			}
		});

	}
	/**
	 * Builds the info panel with tutorial, credits, owner-reset and support-mail actions, then
	 * fixes the panel width at 260dp.
	 */
	public static void buildInfoView(final Activity activity) {

		LinearLayout subMenuLayout = (LinearLayout) activity
				.findViewById(R.id.left_drawer_2);
		subMenuLayout.removeAllViews();

		LayoutInflater inflater = activity.getLayoutInflater();

		final View view = inflater.inflate(R.layout.drawer_info_layout, null);

		ImageView dialogButton = (ImageView) view
				.findViewById(R.id.imageTutorial);

		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoDialogLayoutBuilder.showTutorial(activity);
			}
		});

		Log.d("Robin", "Here it comes for info view");

		Button creditButton = (Button) view.findViewById(R.id.info_legals);

		creditButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads credit.txt from assets line by line and adds a '\n' after each line. On an
				// IOException, whatever has been read so far, possibly nothing, is still shown in
				// the credits dialog.
				java.io.InputStream is;
				StringBuffer buffer = new StringBuffer();
				try {
					is = activity.getApplicationContext().getAssets()
							.open("credit.txt");
					java.io.InputStreamReader inputStreamReader = new java.io.InputStreamReader(
							is);
					BufferedReader f = new BufferedReader(inputStreamReader);
					String line = f.readLine();
					while (line != null) {
						buffer.append(line).append('\n');
						line = f.readLine();
					}
					f.close();
				} catch (IOException e) {
				}
				InfoDialogLayoutBuilder.showCreditsDialog(activity,
						buffer.toString());
			}

		});

		Button ownerButton = (Button) view.findViewById(R.id.info_reset);

		ownerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final OwnerResetDialog cdd = new OwnerResetDialog(activity);
				cdd.show();
			}
		});
		// The owner-reset button is hidden only when book options exist and report no owner; null
		// options, or a host that is not QbookMainActivity, leave it visible.
		if (activity instanceof QbookMainActivity) {
			BookOptions bookOptions = ((QbookMainActivity) activity).bookOptions;
			if (bookOptions != null && !bookOptions.getHasBookOwner()) {
				ownerButton.setVisibility(View.GONE);
			}
		}

		Button supportButton = (Button) view.findViewById(R.id.info_support);

		supportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message/rfc822 type asks for mail-capable apps in the chooser. If the system
				// finds no app to handle it, startActivity throws ActivityNotFoundException, which
				// is caught and shown as a toast.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL,
						new String[] { activity.getString(R.string.support_email) });
				i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.support_subject));
				i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.support_body));

				try {
					activity.startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(activity,
							"There are no email clients installed.", Toast.LENGTH_SHORT)
							.show();
				}
			}

		});

		// Added before the width is set, for the same reason as in the recording panel: the params
		// only exist once the parent has assigned them.
		subMenuLayout.addView(view);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float subLayoutWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 260, metrics);
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParam.width = (int) subLayoutWidth;
		view.setLayoutParams(layoutParam);

	}

	/**
	 * Fills the panel with a centred "GAME VIEW" text label and no controls.
	 */
	public static void buildGameView(Activity activity) {
		LinearLayout subMenuLayout = (LinearLayout) activity
				.findViewById(R.id.left_drawer_2);
		subMenuLayout.removeAllViews();
		TextView view = debugView(activity, "GAME");
		subMenuLayout.addView(view);

	}

	public static LanguageArrayAdapter languageAdapter;
	RadioButton radio1;

	RadioButton radio2;

	/**
	 * Builds the paint panel: 260dp wide and as tall as the screen in pixels, with paint and
	 * eraser toggles, a colour list and a brush-size seek bar. The paint and eraser listeners cast
	 * the activity to PaintActivity, so any other host throws ClassCastException when they are
	 * clicked.
	 */
	public static void buildPaintView(final Activity activity) {
		LayoutInflater inflater = activity.getLayoutInflater();

		final View view = inflater.inflate(R.layout.drawer_paint_layout, null);

		LinearLayout subMenuLayout = (LinearLayout) activity
				.findViewById(R.id.left_drawer_2);
		subMenuLayout.removeAllViews();
		subMenuLayout.addView(view);

		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		float subLayoutWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 260, metrics);

		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParam.width = (int) subLayoutWidth;
		layoutParam.height = metrics.heightPixels;
		view.setLayoutParams(layoutParam);

		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarDistance);
		ImageView minImage = (ImageView) view.findViewById(R.id.imageMinBrushSize);
		ImageView maxImage = (ImageView) view.findViewById(R.id.imageMaxBrushSize);
		final ImageButton imageEraser = (ImageButton) view.findViewById(R.id.imageEraserNew);
		final ImageView imagePaint = (ImageView) view.findViewById(R.id.imagePaingBtn);

		final ListView listColorSelector = (ListView) view.findViewById(R.id.listColorSelector);
		// The 43 colours are hex strings in display order; a list position, as saved in
		// selectedColorPos, is an index into this list.
		ArrayList<String> colorList = new ArrayList<String>();
		colorList.add("#FFFFFF");
		colorList.add("#EAEAEA");
		colorList.add("#CDCBCB");
		colorList.add("#B0AEAE");
		colorList.add("#858585");
		colorList.add("#4E4C4C");
		colorList.add("#000000");
		colorList.add("#FF0000");
		colorList.add("#FF0040");
		colorList.add("#FF0066");
		colorList.add("#FF0080");
		colorList.add("#FF00A6");
		colorList.add("#FF00D1");
		colorList.add("#FF00FC");
		colorList.add("#DA00FF");
		colorList.add("#B700FF");
		colorList.add("#8900FF");
		colorList.add("#5E00FF");
		colorList.add("#3C00FF");
		colorList.add("#0000FF");
		colorList.add("#002FFF");
		colorList.add("#0066FF");
		colorList.add("#009EFF");
		colorList.add("#00C9FF");
		colorList.add("#00F3FF");
		colorList.add("#00FFDA");
		colorList.add("#00FFA2");
		colorList.add("#00FF73");
		colorList.add("#00FF40");
		colorList.add("#00FF0D");
		colorList.add("#2BFF00");
		colorList.add("#6FFF00");
		colorList.add("#A6FF00");
		colorList.add("#CDFF00");
		colorList.add("#E6FF00");
		colorList.add("#FFF700");
		colorList.add("#FFDE00");
		colorList.add("#FFC000");
		colorList.add("#FF9A00");
		colorList.add("#FF7C00");
		colorList.add("#FF5100");
		colorList.add("#FF3300");
		colorList.add("#FF1A00");


		final ColorSelectorAdapter adaptor = new ColorSelectorAdapter(activity, colorList);
		listColorSelector.setAdapter(adaptor);
		
		// Restores the panel from the static state: the paint tool with its saved colour
		// highlighted, or the eraser with no colour highlighted.
		if(paintSelected){
			imagePaint.setSelected(true);
			imageEraser.setSelected(false);
			adaptor.setSelection(selectedColorPos);
		}else{
			imagePaint.setSelected(false);
			imageEraser.setSelected(true);
			adaptor.setSelection(ColorSelectorAdapter.NOT_SELECTED);
		}

		imagePaint.setBackgroundDrawable(null);
		// Choosing paint sets the surface brush to white, marks paint as the active tool, and
		// highlights the saved colour position again.
		imagePaint.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((PaintActivity)activity).paintSurfaceView.setBrushColor(Color.WHITE);
				imagePaint.setSelected(true);
				imageEraser.setSelected(false);
				paintSelected = true;
				adaptor.setSelection(selectedColorPos);
			}
		});

		imageEraser.setBackgroundDrawable(null);
		// Choosing the eraser also sets the brush to white, records the eraser as active, and
		// clears the colour highlight with NOT_SELECTED while leaving selectedColorPos unchanged.
		imageEraser.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((PaintActivity)activity).paintSurfaceView.setBrushColor(Color.WHITE);
				imageEraser.setSelected(true);
				imagePaint.setSelected(false);
				paintSelected = false;
				adaptor.setSelection(ColorSelectorAdapter.NOT_SELECTED);
			}
		});

		// A colour tap only moves the adapter highlight and saves the position for later rebuilds;
		// nothing in this listener changes the brush colour.
		listColorSelector.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				adaptor.setSelection(position);
				selectedColorPos= position;
			}
		});	
		// The seek bar is handed to PaintActivity for setup only when the layout contains it and
		// the host is a PaintActivity, so other hosts skip this step.
		if(seekBar != null && activity instanceof PaintActivity){
			((PaintActivity)activity).setupSeekBar(seekBar, minImage, maxImage);
		}
	}

	/**
	 * Makes a centred white label that reads the given string plus " VIEW", for example "GAME
	 * VIEW".
	 */
	private static TextView debugView(Activity activity, String string) {
		TextView view = new TextView(activity);
		view.setText(string + " VIEW");
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setTextSize(20);
		// The 80 top padding is in raw pixels, not dp, so the gap looks smaller on denser screens.
		view.setPadding(0, 80, 0, 0);
		return view;
	}

	@Override
	public void onClick(View v) {
	}


}
