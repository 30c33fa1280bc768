/*
 * Runs a full-screen painting screen over a book's sketch images. onCreate reads the brush size,
 * colour and last sketch index from the default shared preferences and the book path and asset
 * flag from the launching intent, then waits for the first global layout to size the page and
 * build a PaintView. The field sketchPos ties the steps together: showSketchImage, loadPainting
 * and savePainting all use it to pick the sketch and the painting_<n>.png file kept beside the
 * book file. Choosing a drawer thumbnail saves the current painting before switching, and
 * onDestroy saves it again and writes the preferences back. paintSurfaceView is only created
 * inside the layout callback, so the methods that use it depend on that first layout having run.
 */
package com.welbebex.android.qbook.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.kiwadigital.android.qbook.R;
import com.welbebex.android.qbook.Constants;
import com.welbebex.android.qbook.QBookApplication;
import com.welbebex.android.qbook.QBookNotifications;
import com.welbebex.android.qbook.content.Book;
import com.welbebex.android.qbook.content.SketchImage;
import com.welbebex.android.qbook.popovers.OptionsPopover;
import com.welbebex.android.qbook.views.PageThumbsAdapter;
import com.welbebex.android.qbook.views.PaintModeSupport;
import com.welbebex.android.qbook.views.PaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PaintActivity extends BaseActivity implements QBookNotifications, Constants, AdapterView.OnItemClickListener {

    private static final String TAG = "PaintActivity";

    private static final boolean USE_SURFACE_VIEW = false; // Use SurfaceView as the Sketch container
    /**
     * Index into sketchImages of the sketch being painted; it also names the painting file, so
     * sketch 2 is saved to and loaded from painting_2.png.
     */
    private int sketchPos = 0;
    List<SketchImage> sketchImages = null;
    public PaintModeSupport paintSurfaceView = null;
    /**
     * Defaults apply only when the preferences hold no stored value for the brush.
     */
    private int brushSize = 25;
    private int brushColor = Color.MAGENTA;
    String bookPath = null;
    /**
     * The intent value is read in onCreate but replaced in the layout callback before any sketch
     * is loaded.
     */
    double scaleFactor = 1.0;

    RelativeLayout pageContainer;
    ViewGroup rootView;



    private ViewGroup uiMenu = null;
    /**
     * Records which end position showOrHideExtras last animated uiMenu to, so the next call moves
     * it the other way.
     */
    private int uiMenuVisibility = View.GONE; // Hide extra menus by default
    private int uiMenuGonePos;
    private int uiMenuVisiblePos;

    private Book book = null;

    public Drawer drawer;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        setContentView(R.layout.activity_paint);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // These keys are shared with setupSeekBar and onDestroy, which write them back.
        brushSize = settings.getInt("PaintActivity.BRUSH_SIZE", brushSize);
        brushColor = settings.getInt("PaintActivity.BRUSH_COLOR", brushColor);
        sketchPos = settings.getInt("PaintActivity.SKETCH_POS", sketchPos);
        final Intent intent = getIntent();
        bookPath = intent.getStringExtra("bookPath");
        scaleFactor = intent.getDoubleExtra("scaleFactor", 1.0);
        // The application attribute "Book" must be set before this activity starts, because the
        // Drawer built below calls book.getBookPath() straight away.
        book = (Book) ((QBookApplication)getApplication()).getAttribute("Book");
        final boolean loadFromAssets = intent.getBooleanExtra("loadFromAssets", false);

        pageContainer = (RelativeLayout) findViewById(R.id.pageContainer);
        rootView = (ViewGroup) pageContainer.getRootView();

        drawer = new Drawer(this, book.getBookPath());
        drawer.getThumbNailListView().setOnItemClickListener(this);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mainRoot = findViewById(R.id.mainRoot);

        final LinearLayout leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        final ImageView leftHamburger = (ImageView) findViewById(R.id.Drawer_Hamburger);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                R.drawable.paint_hamburger,
                R.string.toggletest,
                R.string.toggletest
        )  {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // when Drawer slides to open position
                final float extraPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                // Moves mainRoot in step with the drawer; with a 300 px drawer, a 60 px hamburger
                // and 10 dp equal to 20 px, half open (0.5) gives (300 - 60 - 20) * 0.5 = 110 px,
                // and fully open gives 220 px.
                final float offset = (leftDrawer.getWidth() - leftHamburger.getWidth() - extraPad) * slideOffset;
                mainRoot.setTranslationX(offset);
            }
        };

        drawer.getDrawerLayout().setDrawerListener(mDrawerToggle);

        final PaintActivity activity = this;
        // pageContainer has no size until layout has run, so sizing the page, loading sketches and
        // creating the PaintView all wait for this callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Acquire current Display Metrics
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(dm);
                Boolean isLandscape = dm.widthPixels > dm.heightPixels;
                // The listener is removed on its first call so the PaintView is built and added
                // once; left in place, each later layout pass would add another view.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if(isLandscape) {
                    // The scale follows the shorter screen side; a landscape pageContainer 1152 px
                    // high gives 1152 / 768 = 1.5.
                    scaleFactor = (double) pageContainer.getHeight() /768.0;
                } else {
                    scaleFactor = (double) pageContainer.getWidth() /768.0;
                }

                Log.d("PAINT", "Load Assets: " + loadFromAssets);
                Log.d("PAINT", "book path: " + bookPath);

                if (loadFromAssets) {
                    // The default sketch size swaps with orientation, and the defaults apply only
                    // when the intent carries no sketchWidth or sketchHeight extra.
                    double sketchW = intent.getDoubleExtra("sketchWidth", 1024);
                    double sketchH = intent.getDoubleExtra("sketchHeight", 768);
                    if(!isLandscape) {
                        sketchW = intent.getDoubleExtra("sketchWidth", 768);
                        sketchH = intent.getDoubleExtra("sketchHeight", 1024);
                    }

                    sketchImages = SketchImage.getSketchImages(activity, scaleFactor, sketchW, sketchH);
                } else {
                    sketchImages = SketchImage.getSketchImages(bookPath, scaleFactor);
                }

                // sketchPos comes from preferences, where it may have been saved for a book with
                // more sketches; past this book's sketches it starts at the first.
                if (sketchPos >= sketchImages.size()) sketchPos = 0;
                SketchImage sketchImage = sketchImages.get(sketchPos);
                // The page keeps the container height and takes its width from the sketch's aspect
                // ratio; a 1000 px high container and a 1024 x 768 sketch give round(1000 * 1024 /
                // 768) = 1333 px wide.
                RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams((int) Math.round(pageContainer.getHeight() * sketchImage.getWidth() / sketchImage.getHeight()), pageContainer.getHeight());
                pageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); // Center Paint in pageContainer

                // The sketch and any saved painting are put into the view before it is added to
                // pageContainer, so it is first drawn with both.
                paintSurfaceView = new PaintView(activity, pageParams.width, pageParams.height, brushSize, brushColor);
                showSketchImage();
                loadPainting();
                pageContainer.addView((View) paintSurfaceView, pageParams);
            }
        });


        Log.d("KIWA_D", "OnCreate!");

    }


    public void undo() {
        paintSurfaceView.undo();
    }

    /**
     * Maps SeekBar progress 0 to 100 onto brush widths between the widths of the minSize and
     * maxSize images; maxSize must be wider than minSize, because totalWidth is the divisor when
     * turning the stored size into a percent.
     */
    public void setupSeekBar(final SeekBar seekBar, final ImageView minSize, final ImageView maxSize) {
        final int minWidth = minSize.getLayoutParams().width;
        final int maxWidth = maxSize.getLayoutParams().width;
        final int totalWidth = maxWidth - minWidth;
        final int middleBrushsize = (maxSize.getLayoutParams().width - minSize.getLayoutParams().width) / 2;

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no stored size the brush starts halfway; for widths 10 and 60 that gives 10 + 25 =
        // 35, which sets progress to (35 - 10) * 100 / 50 = 50.
        brushSize = settings.getInt("PaintActivity.BRUSH_SIZE", minWidth + middleBrushsize);
        paintSurfaceView.setBrushWidth(brushSize);
        final int mBrushInPercent = (brushSize - minWidth) * 100 / totalWidth;
        seekBar.setProgress(mBrushInPercent);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Multiplying before dividing keeps integer precision; progress 40 with widths 10
                // and 60 gives 10 + 40 * 50 / 100 = 30.
                brushSize = minWidth + seekBar.getProgress() * totalWidth/100;
                paintSurfaceView.setBrushWidth(brushSize);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("PaintActivity.BRUSH_SIZE", brushSize);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the same value as onProgressChanged did, plus a log of the inputs, once
                // the drag ends.
                brushSize = minWidth + seekBar.getProgress() * totalWidth/100;
                Log.i("KIWA_I", minWidth + "-" + maxWidth + "- " + totalWidth + "-" + seekBar.getProgress() + "-" + brushSize);
                paintSurfaceView.setBrushWidth(brushSize);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("PaintActivity.BRUSH_SIZE", brushSize);
                editor.commit();
            }
        });

    }

    public void showHidePaintPanel(boolean showPanel) {
        drawer.showHidePaintPanel(showPanel);
    }


    /**
     * Asks for confirmation first; only the positive button clears the painting in the view, and
     * the file on disk is not touched until the next savePainting.
     */
    public void deletePaintings() {
        AlertDialog.Builder mainPopover = new AlertDialog.Builder(this);

        mainPopover.setTitle(R.string.remove_painting_title);
        mainPopover.setMessage(R.string.remove_painting_message);

        mainPopover.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface popover, int id) {
                popover.dismiss();
                paintSurfaceView.deletePainting();
            }
        } );

        mainPopover.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface popover, int id) {
                popover.dismiss();
            }
        } );

        AlertDialog mainPopoverObject = mainPopover.create();
        mainPopoverObject.show();
    }


    /**
     * Flattens white, then the sketch, then the painting into one bitmap the size of the sketch
     * bitmap, writes it as a JPEG at quality 65 named after the app label beside the book file,
     * and sends it with ACTION_SEND.
     */
    public void sharePaint() {
        QBookApplication app = (QBookApplication)getApplication();
        CharSequence applicationName = app.getPackageManager().getApplicationLabel(app.getApplicationInfo());
        // Put the painting beside the sketch book
        File book = new File(bookPath);
        File dir = book.getParentFile();
        File paintingToSend = new File(dir, applicationName +".jpg");
        Bitmap resultingImage = Bitmap.createBitmap(paintSurfaceView.getSketchBitmap().getWidth(), paintSurfaceView.getSketchBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultingImage);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(paintSurfaceView.getSketchBitmap(), 0f, 0f, null);
        canvas.drawBitmap(paintSurfaceView.getPaintBitmap(), 0f, 0f, null);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/html");
        share.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.painting_mail_subject), applicationName));
        // The body string gets the app name as an HTML anchor inside a heading, and Html.fromHtml
        // turns it into a Spanned for EXTRA_TEXT.
        Spanned mailBody = Html.fromHtml("<h1>" + String.format(getString(R.string.painting_mail_body), "<a href=\"https://play.google.com/store/apps/details?id=" + app.getPackageName() + "\">" + applicationName + "</a>") + "</h1>");
        share.putExtra(Intent.EXTRA_TEXT, mailBody);
        try {
            try (FileOutputStream out = new FileOutputStream(paintingToSend)) {
                resultingImage.compress(Bitmap.CompressFormat.JPEG, 65, out);
            }
            // The stream extra is only added once the file has been written; if writing throws,
            // the share intent is still sent, carrying just the subject and text.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + paintingToSend.getAbsolutePath()));
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

        // The bitmap is recycled before the share starts; only the written file is handed on
        // through the intent.
        resultingImage.recycle();
        startActivity(share);
    }

    /**
     * Leaving goes through the drawer rather than calling finish here.
     */
    public void returnToMainActivity() {
        drawer.finishPaintMode();
    }

    @Override
    public void drawerDidClose(String reason) {
        // Only this reason saves and finishes; any other reason leaves the activity open.
        if("FINISH_PAINT_MODE".equals(reason)) {
            savePainting();
            finish();
        }
    }

    /**
     * Inflates the menu layout into rootView and wires its buttons; the home and story buttons
     * both save the painting before the activity finishes.
     */
    private void initQBookMenu(final Context context, final ViewGroup rootView) {

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.menu, rootView);


        uiMenu = ((ViewGroup) findViewById(R.id.uiMenu));
        uiMenuVisibility = View.GONE; // Hide extra menus by default

        // The hidden position is 90 dp above the top, converted to pixels for the current density,
        // and the shown position is y = 0.
        uiMenuGonePos   = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -90, getResources().getDisplayMetrics());
        uiMenuVisiblePos = 0;

        Button handleButton = (Button)findViewById(R.id.handleButton);
            handleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOrHideExtras();
                }
            });

        Button homeBtn = (Button)findViewById(R.id.homeBtn);
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePainting();
                    // The go-home broadcast is sent through LocalBroadcastManager before this
                    // activity finishes, 250 ms later on the main thread.
                    Intent i = new Intent("QBookNotification.action.MainActivityGoHome");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 250);

                }
            });

        Button storyBtn = (Button)rootView.findViewById(R.id.storyBtn);
            storyBtn.setEnabled(true);
            if(storyBtn != null) {
                storyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePainting();
                        finish();
                    }
                });
            }

        Button startStopPlayBtn = (Button)findViewById(R.id.startStopBtn);
            // Playback and recording are switched off on this screen.
            startStopPlayBtn.setEnabled(false);

        Button recordBtn = (Button)findViewById(R.id.recordBtn);
            recordBtn.setEnabled(false);

        final Button settingsBtn = (Button)findViewById(R.id.settingsBtn);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final OptionsPopover popoverView = new OptionsPopover(context, R.layout.options);
                    // The popover size is given in dp and converted to pixels, here 320 x 360 dp.
                    final float w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics());;
                    final float h = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360 , getResources().getDisplayMetrics());;
                    popoverView.setContentSizeForViewInPopover(new Point( (int) w, (int) h));
                    popoverView.showPopoverFromRectInViewGroup(rootView, OptionsPopover.getFrameForView(settingsBtn), 1, true);
                    // The options text reads as app version, then the book version in brackets,
                    // then the target device string.
                    popoverView.init(getVersion() + "(" + book.getVersionName() + ") " + getString(R.string.target_device));
                }
            });
    }

    /**
     * Returns the installed versionName, or "unknown" when the package lookup throws
     * NameNotFoundException.
     */
    String getVersion() {
        String v = "unknown";
        try {
            v = (getPackageManager().getPackageInfo(getPackageName(), 0)).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return v;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Low-profile mode is set again on each resume, since returning to the activity does not
        // keep it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void showOrHideExtras() {
        ObjectAnimator positionAnim;
        if(uiMenuVisibility == View.VISIBLE) {
            uiMenuVisibility = View.GONE;
            // Each animation starts from the menu's current y, so toggling during a running
            // animation continues from where the menu is.
            positionAnim = ObjectAnimator.ofFloat(uiMenu, "y", uiMenu.getY(), uiMenuGonePos);
        } else {
            uiMenuVisibility = View.VISIBLE;
            positionAnim = ObjectAnimator.ofFloat(uiMenu, "y", uiMenu.getY(), uiMenuVisiblePos);

        }

        positionAnim.setDuration(250);
        positionAnim.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The painting is saved before paintSurfaceView is recycled below, because savePainting
        // reads its paint bitmap; if layout never created the view, savePainting's catch logs the
        // failure.
        if (drawer != null) drawer.destroyBroadcastReceiver();
        savePainting();

        // Save Preferences
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("PaintActivity.BRUSH_SIZE", brushSize);
        editor.putInt("PaintActivity.BRUSH_COLOR", brushColor);
        // sketchPos is stored so the next start opens on the same sketch; onCreate's layout
        // callback resets it to 0 if the next book has fewer sketches.
        editor.putInt("PaintActivity.SKETCH_POS", sketchPos);
        editor.commit();

        // Recycling is the last step, after every use of the view's bitmaps in this method.
        if( paintSurfaceView != null) paintSurfaceView.recycle();
    }


    private void showSketchImage() {
        SketchImage sketchImage = sketchImages.get(sketchPos);
        paintSurfaceView.setSketchImage(sketchImage);
    }

    /**
     * Writes the paint layer alone as PNG, which keeps transparency so it can be laid over the
     * sketch again; PNG is lossless, so the quality value 100 does not reduce it. Any failure,
     * including a missing view or book path, is only logged.
     */
    public void savePainting() {
        try {
            Bitmap resultingImage = paintSurfaceView.getPaintBitmap();
            File book = new File(bookPath);
            File dir = book.getParentFile();
            File paintingFile =  new File(dir, "painting_" + sketchPos + ".png");
            try (FileOutputStream out = new FileOutputStream(paintingFile)) {
                resultingImage.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

    }

    /**
     * When no painting file exists for this sketch, the view's painting is cleared so strokes from
     * the previous sketch do not carry over.
     */
    private void loadPainting() {
        try {
            File book = new File(bookPath);
            File dir = book.getParentFile();
            File paintingFile =  new File(dir, "painting_" + sketchPos + ".png");
            if(paintingFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(paintingFile.getAbsolutePath());
                paintSurfaceView.paintBitmap(bitmap);
            } else {
                paintSurfaceView.deletePainting();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Saving must come before sketchPos changes, because the file name comes from sketchPos;
        // in the other order the old painting would be written under the new sketch's name.
        savePainting();
        sketchPos = position;
        showSketchImage();
        loadPainting();
        // The list selection and the adapter's highlighted item are both moved to the clicked
        // position, and the adapter is told to redraw so the highlight shows.
        drawer.getThumbNailListView().setSelection(position);
        ((PageThumbsAdapter) drawer.getThumbNailListView().getAdapter()).setSelectedItem(position);
        ((PageThumbsAdapter) drawer.getThumbNailListView().getAdapter()).notifyDataSetChanged();

    }
}
